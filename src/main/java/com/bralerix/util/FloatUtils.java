package com.bralerix.util;

import android.graphics.Typeface;

/**
 * Small helpers for float settings and for the text drawn over a custom theme's picture.
 */
public class FloatUtils {

    private static final float EPSILON = 0.0001f;

    /** Whether two floats are equal up to rounding. */
    public static boolean isEqual(float a, float b) {
        return Math.abs(a - b) < EPSILON;
    }

    /**
     * The typeface for key labels drawn over a picture: the bold style of the given one, which
     * stays readable on any background.
     */
    public static Typeface convertTypeface(Typeface typeface) {
        return Typeface.create(typeface, Typeface.BOLD);
    }
}
