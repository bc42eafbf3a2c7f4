package com.bralerix.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Questions about other apps on the device.
 */
public class AppUtils {

    /**
     * Whether the keyboard may offer the app packageName (the emoji panel's new-emoji offer): the
     * keyboard is the full keyboard (type 1), the app is missing or older than minVersion, and the
     * offer has been shown fewer than two times (EmojiPopupPrefs).
     */
    public static boolean isAppAvailable(int keyboardType, Context context, String packageName, int minVersion) {
        if (keyboardType != 1 || context == null) {
            return false;
        }
        if (!EmojiPopupPrefs.isFirstTime() && EmojiPopupPrefs.isShownAgain()) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info == null || info.versionCode < minVersion;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
