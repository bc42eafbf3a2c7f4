package com.bralerix.inputmethod.keyboard.popup;

import android.util.SparseArray;

/**
 * Values handed to a keyboard popup or panel when it is shown, each under a small int key that
 * the popup knows.
 */
public class KeyboardPanelParams {
    private final SparseArray<Object> values = new SparseArray<>();

    public KeyboardPanelParams put(int key, Object value) {
        values.put(key, value);
        return this;
    }

    /** The value under key, or null. */
    public Object get(int key) {
        return values.get(key);
    }

    public boolean contains(int key) {
        return values.indexOfKey(key) >= 0;
    }
}
