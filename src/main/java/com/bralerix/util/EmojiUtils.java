package com.bralerix.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about this app and the apps around it.
 */
public class EmojiUtils {

    /**
     * @return this app's version name, or "" when unknown
     */
    public static String getEmojiVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The device's id (ANDROID_ID), "" when unknown. */
    public static String getDeviceId(Context context) {
        String id = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** True when the user allows this app's notifications. */
    public static boolean isEnabled(Context context) {
        return android.support.v4.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    private static android.net.NetworkInfo getActiveNetwork(Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        android.net.NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * @return 1 on wifi, 0 on mobile data, -1 with no connection or another kind
     */
    public static int getNetworkType(Context context) {
        android.net.NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == android.net.ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return info.getType() == android.net.ConnectivityManager.TYPE_MOBILE ? 0 : -1;
    }
}
