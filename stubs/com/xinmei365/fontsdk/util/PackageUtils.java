package com.xinmei365.fontsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the font SDK's package helper.
 */
public final class PackageUtils {

    private PackageUtils() {
    }

    /** The installed version code of a package, or 0 when it is not installed. */
    public static int getAppVersion(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return 0;
        }
    }
}
