/*
 * Keeps typing counters for the session as public static fields that the synchronized static event
 * methods below increment or extend. Each method holds the class lock, so concurrent events add up
 * without lost updates, but direct reads of the fields do not take that lock. The two timing
 * methods add the time elapsed since a caller-supplied start to a running millisecond total.
 */
package com.android.inputmethod.latin;

import android.os.SystemClock;

/**
 * Counts typing events of the current session (characters, words, corrections, deletions and
 * how long key handling and suggestion computing take).
 */
public final class StatisticsLogger {
    public static int charactersTyped;
    public static int wordsCommitted;
    public static int autoCorrections;
    public static int reverts;
    public static int backspaces;
    public static int symbolsInserted;
    public static int spacesAfterWords;
    public static int resumedSuggestions;
    /**
     * Long totals hold sums past 2^31-1 milliseconds, about 24.8 days, which an int would
     * overflow.
     */
    public static long keyHandlingMillis;
    public static long suggestionMillis;
    /**
     * Overwritten on every commit; null until the first one, or after a commit that passes null.
     */
    public static String lastCommittedWord;

    private StatisticsLogger() {
    }

    public static synchronized void onCharacterTyped(int codePoint) {
        charactersTyped++;
    }

    public static synchronized void onWordCommitted(String autoCorrection, String typedWord,
                                                    String committedWord) {
        wordsCommitted++;
        lastCommittedWord = committedWord;
    }

    public static synchronized void onBackspace(WordComposer composer,
                                                com.android.inputmethod.latin.settings.SettingsValues settingsValues,
                                                SuggestionResult suggestions, int keyCode) {
        backspaces++;
    }

    public static synchronized void onRevertCommit(WordComposer composer, RichInputConnection connection,
                                                   String committedWord, int deleteLength, int wordLength,
                                                   String previousWord, String typedWord) {
        reverts++;
    }

    public static synchronized void onSpaceAfterWord() {
        spacesAfterWords++;
    }

    public static synchronized void onSymbolInserted() {
        symbolsInserted++;
    }

    public static synchronized void onAutoCorrection() {
        autoCorrections++;
    }

    public static synchronized void onSuggestionsComputed(long startTimeMillis) {
        // The start must come from SystemClock.elapsedRealtime or the difference means nothing;
        // start 1000 with the clock now at 1250 adds 250 ms.
        suggestionMillis += SystemClock.elapsedRealtime() - startTimeMillis;
    }

    public static synchronized void onResumeSuggestions(String word) {
        resumedSuggestions++;
    }

    public static synchronized void onKeyHandled(boolean typedSinceCommit, int codePoint,
                                                 long startTimeMillis) {
        keyHandlingMillis += SystemClock.elapsedRealtime() - startTimeMillis;
    }
}
