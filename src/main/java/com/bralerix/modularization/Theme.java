package com.bralerix.modularization;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

/**
 * Abstract entry point for the theme module: the typeface a theme brings with it. The concrete
 * instance comes from the provider passed to setGetInstanceCallback.
 */
public abstract class Theme extends ModuleBase {
    public static String MODULE_NAME = "Theme";
    private static volatile Theme sInstance = null;
    private static InstanceProvider sGetInstanceCallback = null;

    public static Theme getInstance() {
        if (sInstance == null) {
            synchronized (Theme.class) {
                if (sInstance == null) {
                    Theme instance = (Theme) sGetInstanceCallback.createInstance();
                    instance.init();
                    sInstance = instance;
                }
            }
        }
        return sInstance;
    }

    public static boolean isSupport() {
        return ModuleRegistry.isSupported(MODULE_NAME);
    }

    public static void setGetInstanceCallback(InstanceProvider callback) {
        sGetInstanceCallback = callback;
    }

    /**
     * The label of the application whose context this is (a theme or font package), or its
     * package name when it has no label.
     */
    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = null;
        if (info != null && pm != null) {
            label = pm.getApplicationLabel(info);
        }
        return label != null ? label.toString() : context.getPackageName();
    }

    /**
     * The typeface of the applied theme, or null when the theme has none.
     */
    public abstract Typeface getThemeFontType();

    public abstract void setThemeFontType(Typeface typeface);
}
