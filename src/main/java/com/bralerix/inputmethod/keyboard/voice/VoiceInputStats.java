/*
 * Singleton that measures how much voice-entered text the user deletes afterwards.
 * snapshotBaseline records the text length before the cursor, and startWord begins tracking a
 * dictated word of a given length. Deletions reported through onDelete and onBackspace are then
 * checked against the cursor position to count how many of the word's characters were removed, and
 * commitWord folds those counts into session totals. reportStats sends the totals at most once an
 * hour and clears them. Every entry point first checks isEnabled, which depends on the two panels'
 * isAvailable.
 */
package com.bralerix.inputmethod.keyboard.voice;

import android.text.TextUtils;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.stats.StatsReporter;

public class VoiceInputStats {

    /**
     * Shared by all callers.
     */
    private static final VoiceInputStats instance = new VoiceInputStats();

    private boolean active;
    private int deleteCount;
    private int deletedCharCount;
    private int pendingCharCount;
    private String currentWord;
    /**
     * Characters of the current word not yet counted as deleted.
     */
    private int remainingChars;
    /**
     * Length of the text before the cursor that marks where the current word begins.
     */
    private int cursorBaseline;
    private int lastCursorPos;
    private int beforeCursorLength;
    private boolean wasDeleted;
    private long sessionStartTime;
    private int charCount;
    private int inputCount;
    private StringBuilder inputIds = new StringBuilder();

    private VoiceInputStats() {
    }

    public static VoiceInputStats getInstance() {
        return instance;
    }

    private void updateFromCursor(final int nChars) {
        // Only the last 1024 characters before the cursor are read. When nothing comes back,
        // beforeCursorLength keeps its previous value.
        CharSequence text = LatinIME.instance.getInputConnection().getTextBeforeCursor(1024, 0);
        if (!TextUtils.isEmpty(text)) {
            beforeCursorLength = text.length();
        }
        // The deletion is counted against the word: pendingCharCount grows by min(nChars,
        // remainingChars). For example, with a five-letter word, deleting 2 leaves pending 2 and
        // remaining 3; deleting 4 more adds only 3, leaving remaining at -1, and the word is
        // committed.
        if (beforeCursorLength >= cursorBaseline) {
            // cursor is still at or after the baseline
            lastCursorPos -= nChars;
            wasDeleted = true;
            if (remainingChars >= nChars) {
                pendingCharCount += nChars;
            } else {
                pendingCharCount += remainingChars;
            }
            remainingChars -= nChars;
            if (remainingChars <= 0 || lastCursorPos <= cursorBaseline) {
                commitWord();
            }
        } else {
            // cursor is before the baseline
            lastCursorPos -= nChars;
            CharSequence textAfterCursor = LatinIME.instance.getInputConnection().getTextAfterCursor(1024, 0);
            if (!TextUtils.isEmpty(textAfterCursor)) {
                int afterLen = textAfterCursor.length();
                // If the text after the cursor is still at least as long as the uncounted part of
                // the word, the word is taken to be intact and only the baseline moves back.
                // Otherwise the shortfall is counted as deleted, and both remainingChars and
                // cursorBaseline are reset to the new cursor state.
                if (afterLen >= remainingChars) {
                    cursorBaseline -= nChars;
                } else {
                    int diff = remainingChars - afterLen;
                    wasDeleted = true;
                    pendingCharCount += diff;
                    remainingChars = afterLen;
                    cursorBaseline = beforeCursorLength;
                }
            } else {
                // With nothing after the cursor, the word is considered finished and committed.
                commitWord();
            }
        }
    }

    private boolean isEnabled() {
        boolean kikaAvailable = KikaVoicePanel.isAvailable(IMEApplication.getInstance());
        boolean talvanoAvailable = VoiceInputView.isAvailable(IMEApplication.getInstance());
        return kikaAvailable || talvanoAvailable;
    }

    private String getVoiceType() {
        boolean kikaAvailable = KikaVoicePanel.isAvailable(IMEApplication.getInstance());
        boolean talvanoAvailable = VoiceInputView.isAvailable(IMEApplication.getInstance());
        // Prefers "kika" when both are available; an empty string means neither is.
        return kikaAvailable
                ? "kika" : talvanoAvailable ? "talvano" : "";
    }

    private void snapshotCursor() {
        CharSequence text = LatinIME.instance.getInputConnection().getTextBeforeCursor(1024, 0);
        if (!TextUtils.isEmpty(text)) {
            lastCursorPos = text.length();
        }
    }

    /**
     * Clears only the per-word state, including the baseline; the session totals are kept.
     */
    private void resetWord() {
        active = false;
        pendingCharCount = 0;
        currentWord = null;
        remainingChars = 0;
        cursorBaseline = 0;
        lastCursorPos = 0;
        beforeCursorLength = 0;
    }

    public void onDelete(final int nChars) {
        if (isEnabled() && active) {
            updateFromCursor(nChars);
        }
    }

    public void startWord(final String word, final String id) {
        // Empty or null words are not tracked.
        if (!isEnabled() || TextUtils.isEmpty(word)) {
            return;
        }
        // A still-active word is committed first, but the baseline is restored afterwards because
        // commitWord resets it to 0.
        if (active) {
            int baseline = cursorBaseline;
            commitWord();
            cursorBaseline = baseline;
        }
        // Records the cursor position after the word is in place as the point from which deletions
        // are measured.
        snapshotCursor();
        active = true;
        currentWord = word;
        remainingChars = currentWord.length();
        charCount += currentWord.length();
        inputCount++;
        inputIds.append(id);
        wasDeleted = false;
    }

    public void snapshotBaseline() {
        isEnabled();
        // Unlike the other readers of the input connection, this checks for a missing IME instance
        // or connection and keeps the old baseline in that case.
        if (LatinIME.instance != null && LatinIME.instance.getInputConnection() != null) {
            CharSequence text = LatinIME.instance.getInputConnection().getTextBeforeCursor(1024, 0);
            if (!TextUtils.isEmpty(text)) {
                cursorBaseline = text.length();
            }
        }
    }

    public void onBackspace() {
        onDelete(1);
    }

    public void commitWord() {
        if (!isEnabled() || !active) {
            return;
        }
        // Characters are added on every commit; deleteCount counts words that lost at least one
        // character, not single key presses.
        deletedCharCount += pendingCharCount;
        if (wasDeleted) {
            deleteCount++;
        }
        resetWord();
    }

    public void reportStats() {
        if (!isEnabled() || inputCount == 0) {
            return;
        }
        long now = System.currentTimeMillis();
        // The first call only starts the clock. Later calls send and reset the totals once more
        // than an hour has passed, and calls within the hour do nothing.
        if (sessionStartTime == 0) {
            sessionStartTime = now;
        } else if (Math.abs(now - sessionStartTime) > 3600 * 1000) {
            sessionStartTime = now;
            if (active) {
                commitWord();
            }
            Analytics.Extra extra = Analytics.newExtra();
            extra.putExtra("input_time", String.valueOf(inputCount));
            extra.putExtra("char_count", String.valueOf(charCount));
            extra.putExtra("del_time", String.valueOf(deleteCount));
            extra.putExtra("del_char_count", String.valueOf(deletedCharCount));
            if (TextUtils.equals(getVoiceType(), "kika")) {
                // Input ids are sent only when the voice type is "kika".
                extra.putExtra("ids", inputIds.toString());
            }
            extra.putExtra("type", getVoiceType());
            StatsReporter.logEvent(IMEApplication.getInstance(), "voice_input", "del_detail", "input", extra);
            resetStats();
        }
    }

    public void resetStats() {
        if (!isEnabled()) {
            return;
        }
        inputCount = 0;
        charCount = 0;
        deleteCount = 0;
        deletedCharCount = 0;
        // Clears the id buffer in place so the same StringBuilder is reused.
        inputIds.delete(0, inputIds.length());
        resetWord();
    }
}
