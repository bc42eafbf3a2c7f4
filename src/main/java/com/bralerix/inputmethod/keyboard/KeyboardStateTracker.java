package com.bralerix.inputmethod.keyboard;

/**
 * Counts deletions inside composing words during the current input session.
 */
public final class KeyboardStateTracker {
    private static int deleteCount;

    private KeyboardStateTracker() {
    }

    public static synchronized void onDelete() {
        deleteCount++;
    }

    public static synchronized int getDeleteCount() {
        return deleteCount;
    }

    public static synchronized void reset() {
        deleteCount = 0;
    }
}
