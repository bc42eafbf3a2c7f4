package com.bralerix.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Opens the resources of another installed package (a theme plugin or a companion app).
 */
public class ThemeContextUtils {

    /**
     * A context on the package's resources, or null when the package is not installed.
     */
    public static Context getPackageContext(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
