package com.android.inputmethod.latin.utils;

import android.text.Spanned;
import android.text.style.SuggestionSpan;

/**
 * The word around the cursor: its text and how far it reaches before and after the cursor, with
 * the suggestion spans the editor keeps on it.
 */
public final class WordSpanInfo {
    public final CharSequence word;
    private final int charsBefore;
    private final int charsAfter;

    public WordSpanInfo(CharSequence word, int charsBefore, int charsAfter) {
        this.word = word;
        this.charsBefore = charsBefore;
        this.charsAfter = charsAfter;
    }

    public int length() {
        return word.length();
    }

    public int charsBeforeCursor() {
        return charsBefore;
    }

    public int charsAfterCursor() {
        return charsAfter;
    }

    public SuggestionSpan[] getSuggestionSpans() {
        if (word instanceof Spanned) {
            final Spanned spanned = (Spanned) word;
            return spanned.getSpans(0, spanned.length(), SuggestionSpan.class);
        }
        return new SuggestionSpan[0];
    }
}
