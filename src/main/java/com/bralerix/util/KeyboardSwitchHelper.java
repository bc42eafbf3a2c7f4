package com.bralerix.util;

import com.bralerix.application.IMEApplication;

/**
 * Notes that the user keeps more than one keyboard language, so the keyboard offers switching
 * between them.
 */
public final class KeyboardSwitchHelper {
    public static final String PREF_MULTIPLE_SUBTYPES = "pref_multiple_subtypes_active";

    private KeyboardSwitchHelper() {
    }

    public static void onMultipleSubtypesActive() {
        if (IMEApplication.getInstance() != null) {
            PrefUtils.putBoolean(IMEApplication.getInstance(), PREF_MULTIPLE_SUBTYPES, true);
        }
    }

}
