package com.bralerix.inputmethod.keyboard.internal;

/**
 * The visible size of the key preview, used as the size of a single popup key.
 */
public final class KeySizeHint {
    public int visibleWidth;
    public int visibleHeight;

    public KeySizeHint(int visibleWidth, int visibleHeight) {
        this.visibleWidth = visibleWidth;
        this.visibleHeight = visibleHeight;
    }
}
