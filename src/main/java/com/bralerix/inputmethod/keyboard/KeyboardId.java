/*
 * Carries the values that tell one keyboard apart: the element (letters in a shift state, symbols,
 * numbers or phone), the editor mode, the size and the editor it is built for. The element checks
 * compare elementId against the ELEMENT_ constants, and imeAction reads the enter action from the
 * stored EditorInfo.
 */
package com.bralerix.inputmethod.keyboard;

import android.view.inputmethod.EditorInfo;

/**
 * Which keyboard this is: its element (letters in a shift state, symbols, numbers, phone), the
 * editor mode it serves and the size it is built for.
 */
public final class KeyboardId {
    public static final int MODE_TEXT = 0;
    public static final int MODE_URL = 1;
    public static final int MODE_EMAIL = 2;
    public static final int MODE_IM = 3;
    public static final int MODE_PHONE = 4;
    public static final int MODE_NUMBER = 5;
    public static final int MODE_DATE = 6;
    public static final int MODE_TIME = 7;
    public static final int MODE_DATETIME = 8;

    /**
     * isAlphabetKeyboard relies on the letter ids 0 to 3 being the lowest, so any element numbered
     * 3 or less counts as letters.
     */
    public static final int ELEMENT_ALPHABET = 0;
    public static final int ELEMENT_ALPHABET_MANUAL_SHIFTED = 1;
    public static final int ELEMENT_ALPHABET_AUTOMATIC_SHIFTED = 2;
    public static final int ELEMENT_ALPHABET_SHIFT_LOCKED = 3;
    public static final int ELEMENT_SYMBOLS = 5;
    public static final int ELEMENT_SYMBOLS_SHIFTED = 6;
    public static final int ELEMENT_PHONE = 7;
    public static final int ELEMENT_PHONE_SYMBOLS = 8;
    public static final int ELEMENT_NUMBER = 9;

    public final int elementId;
    public final int mode;
    public final int width;
    public final int height;
    public final EditorInfo editorInfo;

    public KeyboardId(int elementId, int mode, int width, int height, EditorInfo editorInfo) {
        this.elementId = elementId;
        this.mode = mode;
        this.width = width;
        this.height = height;
        this.editorInfo = editorInfo;
    }

    public boolean isAlphabetKeyboard() {
        // Example: ELEMENT_SYMBOLS is 5, above 3, so this gives false;
        // ELEMENT_ALPHABET_MANUAL_SHIFTED is 1, so it gives true.
        return elementId <= ELEMENT_ALPHABET_SHIFT_LOCKED;
    }

    public boolean isAlphabetShifted() {
        return elementId == ELEMENT_ALPHABET_MANUAL_SHIFTED
                || elementId == ELEMENT_ALPHABET_AUTOMATIC_SHIFTED
                || elementId == ELEMENT_ALPHABET_SHIFT_LOCKED;
    }

    public boolean isShiftLocked() {
        return elementId == ELEMENT_ALPHABET_SHIFT_LOCKED;
    }

    /** The editor's enter action (EditorInfo.IME_ACTION_*), shown on the enter key. */
    public int imeAction() {
        // Without an editor the enter key gets no action.
        if (editorInfo == null) {
            return EditorInfo.IME_ACTION_NONE;
        }
        return com.android.inputmethod.latin.utils.EditorActionExtractor.getImeOptionsActionId(editorInfo);
    }

    @Override
    public String toString() {
        // Example: element 5 in mode 0 at 1080 by 600 prints KeyboardId[element=5 mode=0
        // 1080x600].
        return "KeyboardId[element=" + elementId + " mode=" + mode + " " + width + "x" + height + "]";
    }
}
