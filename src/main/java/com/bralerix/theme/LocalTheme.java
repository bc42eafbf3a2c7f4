package com.bralerix.theme;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * A theme listed on the device: a theme package (with a package name) or the keyboard's own
 * built-in theme (without one, which can't be removed).
 */
public class LocalTheme {

    private final String name;
    private final String packageName;

    public LocalTheme(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The theme's preview: the package's drawable "keyboard_preview", else its icon. Null for the
     * built-in theme or a package that is gone.
     */
    public Drawable getPreview(Context context) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        Context themeContext = ThemeContextUtils.getPackageContext(context, packageName);
        if (themeContext != null) {
            Drawable preview = new ThemeHolder(themeContext).getDrawable("keyboard_preview");
            if (preview != null) {
                return preview;
            }
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return pm.getApplicationIcon(info);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocalTheme
                && TextUtils.equals(packageName, ((LocalTheme) o).packageName)
                && TextUtils.equals(name, ((LocalTheme) o).name);
    }

    @Override
    public int hashCode() {
        return packageName == null ? (name == null ? 0 : name.hashCode()) : packageName.hashCode();
    }
}
