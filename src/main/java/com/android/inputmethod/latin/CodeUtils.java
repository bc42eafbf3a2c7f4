package com.android.inputmethod.latin;

/**
 * Key code and coordinate helpers.
 */
public final class CodeUtils {
    private CodeUtils() {
    }

    /** Negative values are the markers for "no touch" (-1), "from a suggestion" (-2, -3). */
    public static boolean isValidCoordinate(int coordinate) {
        return coordinate >= 0;
    }
}
