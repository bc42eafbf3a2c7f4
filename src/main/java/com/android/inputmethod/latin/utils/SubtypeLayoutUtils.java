package com.android.inputmethod.latin.utils;

import android.view.inputmethod.InputMethodSubtype;

/**
 * The keyboard layout a subtype names in its extra value ("KeyboardLayoutSet=qwerty,...").
 */
public final class SubtypeLayoutUtils {
    public static final String KEYBOARD_LAYOUT_SET = "KeyboardLayoutSet";
    private static final String ASCII_CAPABLE = "AsciiCapable";
    private static final String DEFAULT_LAYOUT = "qwerty";

    private SubtypeLayoutUtils() {
    }

    /** The layout name, or qwerty when the subtype names none. */
    public static String getKeyboardLayoutName(InputMethodSubtype subtype) {
        String layout = subtype.getExtraValueOf(KEYBOARD_LAYOUT_SET);
        return layout == null || layout.isEmpty() ? DEFAULT_LAYOUT : layout;
    }

    /** The extra value of a subtype for locale typed with layout. */
    public static String createExtraValue(String locale, String layout) {
        return KEYBOARD_LAYOUT_SET + "=" + layout + "," + ASCII_CAPABLE;
    }
}
