/*
 * Holds one built keyboard. The constructor copies the id, size, gaps and padding out of
 * KeyboardParams and keeps its own fixed copy of the key list, and the lookups scan that list in
 * order, passing over keys whose code is 0.
 */
package com.bralerix.inputmethod.keyboard;

import com.bralerix.inputmethod.keyboard.internal.KeyboardParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A built keyboard: its id, its size and its keys.
 */
public class Keyboard {
    public final KeyboardId id;
    public final int occupiedWidth;
    public final int occupiedHeight;
    public final int verticalGap;
    public final int mostCommonKeyHeight;
    public final int moreKeysTemplate;
    public final int topPadding;
    private final List<Key2> keys;

    public Keyboard(KeyboardParams params) {
        id = params.id;
        occupiedWidth = params.occupiedWidth;
        occupiedHeight = params.occupiedHeight;
        verticalGap = params.verticalGap;
        mostCommonKeyHeight = params.mostCommonKeyHeight;
        moreKeysTemplate = params.moreKeysTemplate;
        topPadding = params.topPadding;
        // The list is copied and then wrapped, so later changes to params.keys do not reach it and
        // callers of getKeys cannot change it.
        keys = Collections.unmodifiableList(new ArrayList<>(params.keys));
    }

    public List<Key2> getKeys() {
        return keys;
    }

    /** The key typing code, or null. */
    public Key2 getKey(int code) {
        // No key with code 0 is ever returned, so asking for 0 gives null at once.
        if (code == 0) {
            return null;
        }
        for (Key2 key : keys) {
            if (key.getCode() == code) {
                return key;
            }
        }
        return null;
    }

    public boolean hasKey(int code) {
        return getKey(code) != null;
    }

    /** The key under (x, y), or null. */
    public Key2 getKeyAt(int x, int y) {
        // Keys are checked in list order, so where keys overlap the first one listed wins.
        for (Key2 key : keys) {
            if (key.getCode() != 0 && key.isOnKey(x, y)) {
                return key;
            }
        }
        return null;
    }
}
