/*
 * Holds one selection range and its recapitalized text for repeated shift presses. initialize
 * records the text and offsets and finds which case form the text is already in. rotate builds the
 * next differing form from the untouched original and moves the end offset to fit it. trim may
 * narrow the range after initialize, and the getters report text, offsets and mode.
 */
package com.android.inputmethod.latin.utils;

import java.util.Locale;

/**
 * The selected text that the shift key re-capitalizes: each rotate moves it to the next of
 * original case, all lower case, each word capitalized and all upper case, skipping forms that
 * give the same text.
 */
public class ComposingRange {
    public static final int NOT_A_RECAPITALIZE_MODE = -1;
    public static final int CAPS_MODE_ORIGINAL_MIXED_CASE = 0;
    public static final int CAPS_MODE_ALL_LOWER = 1;
    public static final int CAPS_MODE_FIRST_WORD_UPPER = 2;
    public static final int CAPS_MODE_ALL_UPPER = 3;

    /**
     * The order matches the mode constants (ROTATION[i] == i), which lets initialize use a mode
     * value directly as rotationIndex.
     */
    private static final int[] ROTATION = {
            CAPS_MODE_ORIGINAL_MIXED_CASE, CAPS_MODE_ALL_LOWER,
            CAPS_MODE_FIRST_WORD_UPPER, CAPS_MODE_ALL_UPPER
    };

    private int cursorStartBefore;
    /**
     * stringBefore is the original text that every form is built from; stringAfter is the form
     * currently shown.
     */
    private String stringBefore;
    private int cursorStart;
    private int cursorEnd;
    private int rotationIndex;
    private String stringAfter;
    /**
     * Set when the original already equals one of the other three forms, so rotate passes over
     * index 0.
     */
    private boolean skipOriginal;
    private Locale locale;
    private String separators;
    private boolean active;

    public ComposingRange() {
        active = false;
    }

    public void initialize(int start, int end, String text, Locale locale, String separators) {
        this.cursorStartBefore = start;
        this.stringBefore = text;
        this.cursorStart = start;
        this.cursorEnd = end;
        this.stringAfter = text;
        this.locale = locale;
        // Locale and separators must be set before getStringMode, which uses both through
        // capitalizeWords; null becomes empty so that indexOf works.
        this.separators = separators == null ? "" : separators;
        final int initialMode = getStringMode(text);
        // Example: "hello" is ALL_LOWER, so rotationIndex starts at 1 and the first rotate gives
        // "Hello"; "hELLo" is mixed case and starts at 0.
        if (initialMode == CAPS_MODE_ORIGINAL_MIXED_CASE) {
            rotationIndex = 0;
            skipOriginal = false;
        } else {
            // The original form is one of the other three, so it is not offered twice.
            rotationIndex = initialMode;
            skipOriginal = true;
        }
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * True only when both offsets equal the current range, which rotate and trim both update.
     */
    public boolean isSetAt(int start, int end) {
        return start == cursorStart && end == cursorEnd;
    }

    private int getStringMode(String text) {
        // Upper case is tested first, so text with no cased letters, such as "123", counts as all
        // upper.
        if (text.equals(text.toUpperCase(locale))) {
            return CAPS_MODE_ALL_UPPER;
        }
        if (text.equals(text.toLowerCase(locale))) {
            return CAPS_MODE_ALL_LOWER;
        }
        if (text.equals(capitalizeWords(text))) {
            return CAPS_MODE_FIRST_WORD_UPPER;
        }
        return CAPS_MODE_ORIGINAL_MIXED_CASE;
    }

    private String capitalizeWords(String text) {
        final StringBuilder builder = new StringBuilder(text.length());
        boolean startOfWord = true;
        // Walks by code point so a surrogate pair is cased as one character; whitespace or any
        // separator starts a new word. Example: "hELLO wORLD" becomes "Hello World".
        for (int i = 0; i < text.length(); ) {
            final int cp = text.codePointAt(i);
            final String s = new String(Character.toChars(cp));
            if (separators.indexOf(cp) >= 0 || Character.isWhitespace(cp)) {
                builder.append(s);
                startOfWord = true;
            } else {
                builder.append(startOfWord ? s.toUpperCase(locale) : s.toLowerCase(locale));
                startOfWord = false;
            }
            i += Character.charCount(cp);
        }
        return builder.toString();
    }

    /** Moves to the next form whose text differs from the current one. */
    public void rotate() {
        final String oldResult = stringAfter;
        int count = 0;
        // Repeats until the text differs from the old result; the cap of five passes ends the loop
        // when every form is equal, as for "123", leaving the text unchanged.
        do {
            rotationIndex = (rotationIndex + 1) % ROTATION.length;
            // Because index 0 is skipped here, "hello" cycles through "Hello", "HELLO", then
            // "hello" again.
            if (CAPS_MODE_ORIGINAL_MIXED_CASE == ROTATION[rotationIndex] && skipOriginal) {
                rotationIndex = (rotationIndex + 1) % ROTATION.length;
            }
            ++count;
            switch (ROTATION[rotationIndex]) {
                case CAPS_MODE_ORIGINAL_MIXED_CASE:
                    stringAfter = stringBefore;
                    break;
                case CAPS_MODE_ALL_LOWER:
                    stringAfter = stringBefore.toLowerCase(locale);
                    break;
                case CAPS_MODE_FIRST_WORD_UPPER:
                    stringAfter = capitalizeWords(stringBefore);
                    break;
                case CAPS_MODE_ALL_UPPER:
                default:
                    stringAfter = stringBefore.toUpperCase(locale);
                    break;
            }
        } while (stringAfter.equals(oldResult) && count < ROTATION.length + 1);
        // Casing can change length (German ß upper-cases to SS), so the end offset is recomputed
        // from the new text.
        cursorEnd = cursorStart + stringAfter.length();
    }

    /** Leaves out whitespace at both ends of the selection. */
    public void trim() {
        final int len = stringBefore.length();
        int nonWhitespaceStart = 0;
        while (nonWhitespaceStart < len && Character.isWhitespace(stringBefore.charAt(nonWhitespaceStart))) {
            nonWhitespaceStart++;
        }
        int nonWhitespaceEnd = len;
        while (nonWhitespaceEnd > nonWhitespaceStart
                && Character.isWhitespace(stringBefore.charAt(nonWhitespaceEnd - 1))) {
            nonWhitespaceEnd--;
        }
        // Whitespace-only text ends as an empty range at its old end.
        if (nonWhitespaceStart != 0 || nonWhitespaceEnd != len) {
            // The end is computed before cursorStart moves, since both offsets are relative to the
            // old start. Example: "  ab " at 10 gives start 12, end 14 and text "ab".
            cursorEnd = cursorStart + nonWhitespaceEnd;
            cursorStart = cursorStartBefore = cursorStart + nonWhitespaceStart;
            stringAfter = stringBefore = stringBefore.substring(nonWhitespaceStart, nonWhitespaceEnd);
        }
    }

    public CharSequence getRecapitalizedString() {
        return stringAfter;
    }

    public int getNewCursorStart() {
        return cursorStart;
    }

    public int getNewCursorEnd() {
        return cursorEnd;
    }

    public int getCurrentMode() {
        return ROTATION[rotationIndex];
    }
}
