package com.android.inputmethod.latin.utils;

import android.view.inputmethod.EditorInfo;

/**
 * Reads the action the editor wants for the enter key.
 */
public final class EditorActionExtractor {
    /** The editor gave its own action label and id. */
    public static final int IME_ACTION_CUSTOM_LABEL = EditorInfo.IME_MASK_ACTION + 1;

    private EditorActionExtractor() {
    }

    /**
     * IME_ACTION_NONE when the editor asks for no enter action, IME_ACTION_CUSTOM_LABEL (256) when
     * it names its own, else its action.
     */
    public static int getImeOptionsActionId(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return EditorInfo.IME_ACTION_NONE;
        }
        if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return EditorInfo.IME_ACTION_NONE;
        }
        if (editorInfo.actionLabel != null) {
            return IME_ACTION_CUSTOM_LABEL;
        }
        return editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
    }
}
