/*
 * Collects the sizes read from a layout and the keys created from it, shared between the builder
 * that fills it and the Keyboard that is made from it.
 */
package com.bralerix.inputmethod.keyboard.internal;

import com.bralerix.inputmethod.keyboard.Key2;
import com.bralerix.inputmethod.keyboard.KeyboardId;

import java.util.ArrayList;

/**
 * The sizes a keyboard is built with (keyboard size, paddings, gaps, default key size) and the
 * keys added so far.
 */
public class KeyboardParams {
    public KeyboardId id;
    public int occupiedWidth;
    public int occupiedHeight;
    public int baseWidth;
    public int baseHeight;
    public int topPadding;
    public int bottomPadding;
    public int leftPadding;
    public int rightPadding;
    public int defaultRowHeight;
    public int defaultKeyWidth;
    public int horizontalGap;
    public int verticalGap;
    public int moreKeysTemplate;
    public int labelFlags;
    public KeyDrawParams keyVisualAttributes;
    public int mostCommonKeyHeight;
    /**
     * Keys are kept in the order they are added, which for the builder is row by row, left to
     * right.
     */
    public final ArrayList<Key2> keys = new ArrayList<>();

    public KeyboardParams() {
    }

    /**
     * The first key with a positive height sets mostCommonKeyHeight, and later keys never change
     * it; keys of zero height are still added to the list.
     */
    public void onAddKey(Key2 key) {
        keys.add(key);
        if (key.getHeight() > 0 && mostCommonKeyHeight == 0) {
            mostCommonKeyHeight = key.getHeight();
        }
    }
}
