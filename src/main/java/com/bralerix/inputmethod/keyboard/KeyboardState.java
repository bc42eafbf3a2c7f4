package com.bralerix.inputmethod.keyboard;

/**
 * Marks of the suggestion worker's progress, kept for diagnostics: whether input and requests
 * were posted to it and whether it has processed them.
 */
public final class KeyboardState {
    public static volatile boolean inputPosted;
    public static volatile boolean requestPosted;
    public static volatile boolean inputProcessing;
    public static volatile boolean requestProcessing;

    private KeyboardState() {
    }

    public static void reset() {
        inputPosted = false;
        requestPosted = false;
        inputProcessing = false;
        requestProcessing = false;
    }
}
