package com.android.inputmethod.latin;

/**
 * Small checks on the typing engine's state for the app's screens.
 */
public final class LatinUtils {

    private LatinUtils() {
    }

    /** True once the engine's data is in place (see {@link LatinEngine#init()}). */
    public static boolean isReady() {
        return LatinEngine.getInstance().isReady();
    }
}
