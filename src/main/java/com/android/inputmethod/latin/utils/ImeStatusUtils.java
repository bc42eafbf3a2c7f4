/*
 * Answers two status questions by package name: isImeEnabled scans the enabled input method list
 * for an entry from this app's package, and isImeCurrent reads the default input method from the
 * secure settings.
 */
package com.android.inputmethod.latin.utils;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

/**
 * Whether this keyboard is enabled in the system's input method list, and whether it is the
 * current (default) input method.
 */
public final class ImeStatusUtils {

    private ImeStatusUtils() {
    }

    public static boolean isImeEnabled(Context context, InputMethodManager imm) {
        if (imm == null) {
            return false;
        }
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (context.getPackageName().equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImeCurrent(Context context, InputMethodManager imm) {
        String current = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        if (TextUtils.isEmpty(current)) {
            return false;
        }
        // The setting holds a flattened component name, "package/class"; unflattenFromString
        // returns null for text without a slash, which counts as not current.
        ComponentName component = ComponentName.unflattenFromString(current);
        return component != null && context.getPackageName().equals(component.getPackageName());
    }
}
