package com.bralerix.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Runtime permission checks.
 */
public class PermissionUtils {

    public static final String TAG = "Permission";

    /**
     * False once the permission was granted to a request of the app: it is then not asked for
     * again.
     */
    public static boolean shouldRequest(Context context, String permission) {
        return !PrefUtils.getBoolean(context, "permission_granted_" + permission, false);
    }

    /**
     * Remembers that the user granted the permission.
     */
    public static void markGranted(Context context, String permission) {
        PrefUtils.putBoolean(context, "permission_granted_" + permission, true);
    }

    /**
     * @return true when this app holds the permission
     */
    public static boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
