package com.android.inputmethod.latin;

/**
 * Told after each change of the editor's text or cursor, with the visible area of the input view
 * and how far it moved.
 */
public interface InputUpdateListener {
    void onInputUpdate(int visibleLeft, int visibleTop, int visibleRight, int visibleBottom,
                       int offsetLeftAndRight, int offsetTopAndBottom);
}
