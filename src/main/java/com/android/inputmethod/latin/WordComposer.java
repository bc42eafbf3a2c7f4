package com.android.inputmethod.latin;

import com.bralerix.inputmethod.keyboard.Key2;
import com.bralerix.inputmethod.keyboard.Keyboard;

import java.util.Arrays;

/**
 * The word being composed: its code points with their touch positions, the cursor position
 * inside it, its capitalization at start, the auto-correction offered for it and, for a gesture,
 * the gesture's points.
 */
public final class WordComposer {
    /** Caps modes, as the keyboard reports its shift state. */
    public static final int CAPS_MODE_OFF = 0;
    public static final int CAPS_MODE_MANUAL_SHIFTED = 1;
    public static final int CAPS_MODE_MANUAL_SHIFT_LOCKED = 3;
    public static final int CAPS_MODE_AUTO_SHIFTED = 5;
    public static final int CAPS_MODE_AUTO_SHIFT_LOCKED = 7;

    private int[] codePoints = new int[48];
    private int[] xCoordinates = new int[48];
    private int[] yCoordinates = new int[48];
    private int codePointSize;
    private int cursorPositionWithinWord;
    private final StringBuilder typedWord = new StringBuilder();
    private String autoCorrection;
    private String rejectedBatchModeSuggestion;
    private boolean isBatchMode;
    private BatchInputPoints batchInputPoints;
    private int capsCount;
    private int capitalizedMode = CAPS_MODE_OFF;

    public WordComposer() {
        reset();
    }

    public void reset() {
        typedWord.setLength(0);
        codePointSize = 0;
        cursorPositionWithinWord = 0;
        autoCorrection = null;
        isBatchMode = false;
        batchInputPoints = null;
        capsCount = 0;
        capitalizedMode = CAPS_MODE_OFF;
        rejectedBatchModeSuggestion = null;
    }

    /** Number of code points in the word. */
    public int size() {
        return codePointSize;
    }

    public boolean isComposingWord() {
        return codePointSize > 0;
    }

    public String getTypedWord() {
        return typedWord.toString();
    }

    /** The word as it would be committed now: the auto-correction if there is one, else as typed. */
    public String getCorrectedWord() {
        return autoCorrection != null ? autoCorrection : getTypedWord();
    }

    public String getAutoCorrectionOrNull() {
        return autoCorrection;
    }

    public void setAutoCorrection(String correction) {
        autoCorrection = correction;
    }

    public void add(int codePoint, int x, int y) {
        if (codePointSize == codePoints.length) {
            final int capacity = codePointSize * 2;
            codePoints = Arrays.copyOf(codePoints, capacity);
            xCoordinates = Arrays.copyOf(xCoordinates, capacity);
            yCoordinates = Arrays.copyOf(yCoordinates, capacity);
        }
        codePoints[codePointSize] = codePoint;
        xCoordinates[codePointSize] = x;
        yCoordinates[codePointSize] = y;
        codePointSize++;
        cursorPositionWithinWord = codePointSize;
        typedWord.appendCodePoint(codePoint);
        if (Character.isUpperCase(codePoint)) {
            capsCount++;
        }
        autoCorrection = null;
    }

    /** Removes the last code point; false when the word was already empty. */
    public boolean deleteLast() {
        if (codePointSize == 0) {
            return false;
        }
        final int last = codePoints[codePointSize - 1];
        codePointSize--;
        typedWord.setLength(typedWord.length() - Character.charCount(last));
        if (Character.isUpperCase(last)) {
            capsCount--;
        }
        cursorPositionWithinWord = codePointSize;
        autoCorrection = null;
        if (codePointSize == 0) {
            isBatchMode = false;
        }
        return true;
    }

    /** Same as deleteLast; used by the fast repeat of a held backspace. */
    public boolean deleteLastChar() {
        return deleteLast();
    }

    public boolean isCursorFrontOrMiddleOfComposingWord() {
        return cursorPositionWithinWord != codePointSize;
    }

    /** Moves the cursor inside the word by offset code points; false when it would leave it. */
    public boolean moveCursorBy(int offset) {
        final int newPosition = cursorPositionWithinWord + offset;
        if (newPosition < 0 || newPosition > codePointSize) {
            return false;
        }
        cursorPositionWithinWord = newPosition;
        return true;
    }

    public void setCursorPositionWithinWord(int position) {
        cursorPositionWithinWord = Math.max(0, Math.min(position, codePointSize));
    }

    public boolean isBatchMode() {
        return isBatchMode;
    }

    public void setRejectedBatchModeSuggestion(String word) {
        rejectedBatchModeSuggestion = word;
    }

    public String getRejectedBatchModeSuggestion() {
        return rejectedBatchModeSuggestion;
    }

    public void setCapsModeAtStart(int mode) {
        capitalizedMode = mode;
    }

    public boolean wasAutoCapitalized() {
        return capitalizedMode == CAPS_MODE_AUTO_SHIFTED
                || capitalizedMode == CAPS_MODE_AUTO_SHIFT_LOCKED;
    }

    public boolean isMostlyCaps() {
        return capsCount > 1;
    }

    /** Puts an existing word back into composition, with each letter at its key on the keyboard. */
    public void setComposingWord(CharSequence word, Keyboard keyboard) {
        reset();
        final String text = word.toString();
        for (int i = 0; i < text.length(); ) {
            final int cp = text.codePointAt(i);
            final Key2 key = keyboard == null ? null : keyboard.getKey(cp);
            if (key != null) {
                add(cp, key.getX() + key.getWidth() / 2, key.getY() + key.getHeight() / 2);
            } else {
                add(cp, -1, -1);
            }
            i += Character.charCount(cp);
        }
    }

    public void setBatchInputPoints(BatchInputPoints points) {
        batchInputPoints = points;
        isBatchMode = true;
    }

    public BatchInputPoints getBatchInputPoints() {
        return batchInputPoints;
    }

    /** The letters of the keys the gesture's points pass over, in order, each run of a key once. */
    public String getBatchInputKeys(Keyboard keyboard) {
        final StringBuilder keys = new StringBuilder();
        final BatchInputPoints points = batchInputPoints;
        if (points == null || keyboard == null) return "";
        final int[] xs = points.getXCoordinates();
        final int[] ys = points.getYCoordinates();
        for (int i = 0; i < Math.min(xs.length, ys.length); i++) {
            final Key2 key = keyboard.getKeyAt(xs[i], ys[i]);
            if (key == null || !Character.isLetter(key.getCode())) continue;
            final char letter = Character.toLowerCase((char) key.getCode());
            if (keys.length() == 0 || keys.charAt(keys.length() - 1) != letter) keys.append(letter);
        }
        return keys.toString();
    }

    /** The word a gesture produced becomes the composing word. */
    public void setBatchInputWord(String word) {
        final BatchInputPoints points = batchInputPoints;
        final int capsMode = capitalizedMode;
        reset();
        for (int i = 0; i < word.length(); ) {
            final int cp = word.codePointAt(i);
            add(cp, -1, -1);
            i += Character.charCount(cp);
        }
        isBatchMode = true;
        batchInputPoints = points;
        capitalizedMode = capsMode;
    }

    /**
     * Ends the word: the returned state remembers what was typed and what was committed, so a
     * backspace can revert it.
     */
    public CorrectionState commitWord(int commitType, String committedWord, String separator,
                                     String previousWord) {
        final String typed = getTypedWord();
        final CorrectionState state = new CorrectionState(typed, committedWord, separator, previousWord);
        if (commitType == CorrectionState.COMMIT_TYPE_USER_TYPED_WORD) {
            state.deactivate();
        }
        reset();
        return state;
    }
}
