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

    /** Asks the user for permission over the keyboard, with title saying what it is for. */
    public static void requestPermission(String permission, String title) {
        requestPermissions(new String[]{permission}, title);
    }

    /**
     * Shows the keyboard's permission popup; its grant button opens the system request for
     * permissions.
     */
    public static void requestPermissions(String[] permissions, String title) {
        com.bralerix.inputmethod.keyboard.popup.PopupManager.getInstance().show(
                com.bralerix.inputmethod.keyboard.popup.PermissionPopup.class,
                new com.bralerix.inputmethod.keyboard.popup.KeyboardPanelParams().put(0, permissions).put(1, title));
    }
}
