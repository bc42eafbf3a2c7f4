package com.android.inputmethod.latin.suggest;

/**
 * Remembers the suggestion last committed from the strip: the word, whether the space after it
 * was inserted automatically and may be kept, and how many characters the pick replaced.
 */
public class SuggestionTracker {
    private static final SuggestionTracker instance = new SuggestionTracker();

    private int replacedLength;
    private String word;
    private boolean keepAutoSpace;
    private boolean fromStrip;

    private SuggestionTracker() {
    }

    public static SuggestionTracker getInstance() {
        return instance;
    }

    public synchronized void clear() {
        replacedLength = 0;
        word = null;
        keepAutoSpace = false;
        fromStrip = false;
    }

    public synchronized void track(int replacedLength, String word, boolean keepAutoSpace,
                                   boolean fromStrip) {
        this.replacedLength = replacedLength;
        this.word = word;
        this.keepAutoSpace = keepAutoSpace;
        this.fromStrip = fromStrip;
    }
}
