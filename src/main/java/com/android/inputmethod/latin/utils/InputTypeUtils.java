package com.android.inputmethod.latin.utils;

import android.text.InputType;

/**
 * Tests on an editor's input type: password fields and address fields, where the keyboard offers
 * no stickers.
 */
public final class InputTypeUtils {
    private InputTypeUtils() {
    }

    private static int variation(int inputType) {
        return inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
    }

    /** A text, web or number password field. */
    public static boolean isPasswordInputType(int inputType) {
        int v = variation(inputType);
        return v == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || v == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || v == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    /** A password field that shows its text. */
    public static boolean isVisiblePasswordInputType(int inputType) {
        return variation(inputType) == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    /** A web address field. */
    public static boolean isUriInputType(int inputType) {
        return variation(inputType) == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
    }
}
