/*
 * Holds the colours and text ratio used to draw keys, and loads key icons by resource id, keeping
 * each one loaded so the same resource is read at most once.
 */
package com.bralerix.inputmethod.keyboard.internal;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

/**
 * How keys are drawn: text size and colors, and the icons looked up by resource id.
 */
public final class KeyDrawParams {
    public int textColor = 0xFFFFFFFF;
    public int hintLabelColor = 0xFFB0B0B0;
    public int keyColor = 0xFF3A3A3A;
    public int functionalKeyColor = 0xFF2A2A2A;
    public int pressedKeyColor = 0xFF5A5A5A;
    public int backgroundColor = 0xFF1E1E1E;
    public float labelTextRatio = 0.45f;
    private final Resources resources;
    private final SparseArray<Drawable> icons = new SparseArray<>();

    public KeyDrawParams(Resources resources) {
        this.resources = resources;
    }

    /**
     * Gives null for id 0 or when built without resources; otherwise the first call loads the
     * drawable and caches it, and later calls return that same Drawable object, so any change made
     * to it shows up for every later caller.
     */
    public Drawable getIcon(int iconId) {
        if (iconId == 0 || resources == null) {
            return null;
        }
        Drawable icon = icons.get(iconId);
        if (icon == null) {
            icon = resources.getDrawable(iconId);
            icons.put(iconId, icon);
        }
        return icon;
    }
}
