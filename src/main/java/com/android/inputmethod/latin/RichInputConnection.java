/*
 * Wraps the input method's current InputConnection so that the input handler can edit the text and
 * ask about the text around the cursor. Each call looks up the connection again, except inside a
 * batch edit, where the counted nesting keeps the connection the batch began on. When there is no
 * connection, edits do nothing and queries return null, -1, 0 or false. Text queries read at most
 * LOOKBACK_CHARS on either side of the cursor and walk it by code points, splitting words at
 * whitespace and at the separators that SettingsValues or a separator string gives. Calls to
 * beginBatchEdit and endBatchEdit are meant to come in pairs.
 */
package com.android.inputmethod.latin;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.utils.WordSpanInfo;

/**
 * The keyboard's side of the editor connection: every edit goes to the editor's current
 * InputConnection, with the text questions the input handler asks about what lies around the
 * cursor.
 */
public final class RichInputConnection {
    /**
     * Upper bound for every scan around the cursor, so a word, URL or sentence reaching further
     * back is seen only by its last 1024 chars.
     */
    private static final int LOOKBACK_CHARS = 1024;
    /**
     * Returned by getCodePointBeforeCursor on empty text; -1 is never a valid code point, so a
     * comparison with a real character such as ' ' is simply false.
     */
    private static final int NOT_A_CODE_POINT = -1;

    private final LatinIME ime;
    /**
     * Cached connection, reused only while a batch edit is open.
     */
    private InputConnection connection;
    /**
     * Number of currently open batch edits; it never goes below zero.
     */
    private int nestLevel;

    public RichInputConnection(LatinIME ime) {
        this.ime = ime;
    }

    /**
     * Outside a batch, every call fetches afresh, so a switch of editor is picked up. Inside one,
     * it keeps the same connection so the edits and the closing endBatchEdit reach the editor that
     * opened the batch. A null cache is fetched again even inside a batch.
     */
    private InputConnection ic() {
        if (nestLevel == 0 || connection == null) {
            connection = ime == null ? null : ime.getCurrentInputConnection();
        }
        return connection;
    }

    public boolean isConnected() {
        return ic() != null;
    }

    public void beginBatchEdit() {
        final InputConnection ic = ic();
        // The count goes up only after the lookup, so the outermost begin fetches a fresh
        // connection at level 0.
        nestLevel++;
        if (ic != null) {
            ic.beginBatchEdit();
        }
    }

    public void endBatchEdit() {
        // A call with no matching begin is ignored, so the editor gets no extra endBatchEdit.
        if (nestLevel <= 0) {
            return;
        }
        final InputConnection ic = ic();
        // Decrements after ic(), so the closing call still uses the connection the batch began on.
        nestLevel--;
        if (ic != null) {
            ic.endBatchEdit();
        }
    }

    public void setComposingText(CharSequence text, int newCursorPosition) {
        final InputConnection ic = ic();
        if (ic != null) {
            ic.setComposingText(text, newCursorPosition);
        }
    }

    public void commitText(CharSequence text, int newCursorPosition) {
        final InputConnection ic = ic();
        if (ic != null) {
            ic.commitText(text, newCursorPosition);
        }
    }

    public void deleteSurroundingText(int beforeLength, int afterLength) {
        final InputConnection ic = ic();
        if (ic != null) {
            ic.deleteSurroundingText(beforeLength, afterLength);
        }
    }

    public void setSelection(int start, int end) {
        final InputConnection ic = ic();
        // Negative positions are dropped without calling the editor.
        if (ic != null && start >= 0 && end >= 0) {
            ic.setSelection(start, end);
        }
    }

    public void setComposingRegion(int start, int end) {
        final InputConnection ic = ic();
        if (ic != null) {
            ic.setComposingRegion(start, end);
        }
    }

    public void finishComposingText() {
        final InputConnection ic = ic();
        if (ic != null) {
            ic.finishComposingText();
        }
    }

    public void performEditorAction(int actionId) {
        final InputConnection ic = ic();
        if (ic != null) {
            ic.performEditorAction(actionId);
        }
    }

    public void commitCompletion(CompletionInfo completionInfo) {
        final InputConnection ic = ic();
        if (ic != null) {
            ic.commitCompletion(completionInfo);
        }
    }

    public void commitCorrection(CorrectionInfo correctionInfo) {
        final InputConnection ic = ic();
        if (ic != null) {
            ic.commitCorrection(correctionInfo);
        }
    }

    public void sendKeyEvent(KeyEvent keyEvent) {
        final InputConnection ic = ic();
        if (ic != null) {
            ic.sendKeyEvent(keyEvent);
        }
    }

    public CharSequence getTextBeforeCursor(int length, int flags) {
        final InputConnection ic = ic();
        return ic == null ? null : ic.getTextBeforeCursor(length, flags);
    }

    public CharSequence getTextAfterCursor(int length, int flags) {
        final InputConnection ic = ic();
        return ic == null ? null : ic.getTextAfterCursor(length, flags);
    }

    public CharSequence getSelectedText(int flags) {
        final InputConnection ic = ic();
        return ic == null ? null : ic.getSelectedText(flags);
    }

    /** -1 when nothing is before the cursor. */
    public int getCodePointBeforeCursor() {
        // Asks for two chars so that a surrogate pair right before the cursor comes back as one
        // whole code point.
        final CharSequence text = getTextBeforeCursor(2, 0);
        if (TextUtils.isEmpty(text)) {
            return NOT_A_CODE_POINT;
        }
        return Character.codePointBefore(text, text.length());
    }

    public boolean sameAsTextBeforeCursor(String text) {
        // True only when the editor returns exactly these characters; near the start of the field
        // fewer chars come back, so the answer is false.
        final CharSequence before = getTextBeforeCursor(text.length(), 0);
        return before != null && TextUtils.equals(text, before);
    }

    /** Turns ". " made by a double space back into two spaces. */
    public boolean revertDoubleSpacePeriod() {
        final CharSequence before = getTextBeforeCursor(2, 0);
        // Only an exact period followed by a space qualifies; the two chars are deleted before the
        // two spaces are committed.
        if (before == null || !". ".equals(before.toString())) {
            return false;
        }
        deleteSurroundingText(2, 0);
        commitText("  ", 1);
        return true;
    }

    /** Turns "x " made by swapping a space and a punctuation back into " x". */
    public boolean revertSwapPunctuation() {
        final CharSequence before = getTextBeforeCursor(2, 0);
        // Any character followed by a space qualifies, e.g. "! " becomes " !".
        if (before == null || before.length() != 2 || ' ' != before.charAt(1)) {
            return false;
        }
        deleteSurroundingText(2, 0);
        commitText(" " + before.charAt(0), 1);
        return true;
    }

    public void removeTrailingSpace() {
        // The -1 for empty text never equals ' ', so nothing is deleted then.
        if (' ' == getCodePointBeforeCursor()) {
            deleteSurroundingText(1, 0);
        }
    }

    /** True when a word character, not a separator, sits right before the cursor. */
    public boolean isCursorTouchingWord(SettingsValues settingsValues) {
        final CharSequence before = getTextBeforeCursor(LOOKBACK_CHARS, 0);
        if (TextUtils.isEmpty(before)) {
            return false;
        }
        int index = before.length();
        int cp = Character.codePointBefore(before, index);
        // Skip connectors such as the apostrophe in "don'" to reach the word.
        while (settingsValues.isWordConnector(cp) && index > Character.charCount(cp)) {
            index -= Character.charCount(cp);
            cp = Character.codePointBefore(before, index);
        }
        return !(settingsValues.isWordSeparator(cp) || settingsValues.isWordConnector(cp));
    }

    /** The n-th word back from the cursor (1 is the word right before it), or null. */
    public String getNthPreviousWord(String separators, int n) {
        final CharSequence before = getTextBeforeCursor(LOOKBACK_CHARS, 0);
        if (before == null) {
            return null;
        }
        final String[] words = splitWords(before.toString(), separators);
        // n = 1 gives the last word. n = 0 or n beyond the word count falls out of range and gives
        // null. With "hi big dog" and n = 2, index is 3 - 2 = 1, which is "big".
        final int index = words.length - n;
        return index >= 0 && index < words.length ? words[index] : null;
    }

    private static String[] splitWords(String text, String separators) {
        final java.util.ArrayList<String> words = new java.util.ArrayList<>();
        final StringBuilder current = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            final int cp = text.codePointAt(i);
            // Whitespace always splits, even when it is not in separators. Runs of separators
            // yield no empty words, so a trailing "hi, " still gives "hi" as the last word when
            // ',' is a separator.
            if (separators.indexOf(cp) >= 0 || Character.isWhitespace(cp)) {
                if (current.length() > 0) {
                    words.add(current.toString());
                    current.setLength(0);
                }
            } else {
                current.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        if (current.length() > 0) {
            words.add(current.toString());
        }
        return words.toArray(new String[0]);
    }

    /** The word ending at the cursor, or null when a separator or nothing is before it. */
    public CharSequence getWordBeforeCursorIfNotAfterSeparator(SettingsValues settingsValues) {
        final CharSequence before = getTextBeforeCursor(LOOKBACK_CHARS, 0);
        if (TextUtils.isEmpty(before)) {
            return null;
        }
        // Walks back from the cursor until it meets a separator, whitespace or the start of the
        // lookback.
        int start = before.length();
        while (start > 0) {
            final int cp = Character.codePointBefore(before, start);
            if (settingsValues.isWordSeparator(cp) || Character.isWhitespace(cp)) {
                break;
            }
            start -= Character.charCount(cp);
        }
        // A separator or whitespace right before the cursor leaves start unmoved, so no word is
        // returned.
        if (start == before.length()) {
            return null;
        }
        return before.subSequence(start, before.length());
    }

    /** The word around the cursor with its styles (suggestion spans), or null. */
    public WordSpanInfo getWordRangeAtCursor(String separators, int additionalPrecedingWordsCount) {
        // Styled text is requested so that suggestion spans travel into the returned word; if
        // either side is unavailable, there is no result.
        final CharSequence before = getTextBeforeCursor(LOOKBACK_CHARS, InputConnection.GET_TEXT_WITH_STYLES);
        final CharSequence after = getTextAfterCursor(LOOKBACK_CHARS, InputConnection.GET_TEXT_WITH_STYLES);
        if (before == null || after == null) {
            return null;
        }
        int start = before.length();
        while (start > 0) {
            final int cp = Character.codePointBefore(before, start);
            if (separators.indexOf(cp) >= 0 || Character.isWhitespace(cp)) {
                break;
            }
            start -= Character.charCount(cp);
        }
        int end = 0;
        while (end < after.length()) {
            final int cp = Character.codePointAt(after, end);
            if (separators.indexOf(cp) >= 0 || Character.isWhitespace(cp)) {
                break;
            }
            end += Character.charCount(cp);
        }
        final SpannableStringBuilder word = new SpannableStringBuilder();
        word.append(before.subSequence(start, before.length()));
        word.append(after.subSequence(0, end));
        // For before "say hel" and after "lo there", the word is "hello", with 3 chars before the
        // cursor and 2 after.
        return new WordSpanInfo(word, before.length() - start, end);
    }

    /** This connection keeps no copy of the text, so there is nothing to bring up to date. */
    public boolean resetCachesUponCursorMove(int newCursorPosition, boolean shouldFinishComposition) {
        // newCursorPosition is not read. The result only tells whether a connection exists.
        final InputConnection ic = ic();
        if (ic != null && shouldFinishComposition) {
            ic.finishComposingText();
        }
        return ic != null;
    }

    /**
     * A selection update is belated when the editor's cursor has already moved on from the
     * position it reports, i.e. our later edits are not in it yet.
     */
    public boolean isBelatedExpectedUpdate(int oldSelStart, int newSelStart) {
        // oldSelStart is not read. An unknown cursor (-1) never counts as belated. If the editor
        // reports 5 while the extracted cursor is at 7, the update is belated.
        final int cursor = getCursorPosition();
        return cursor >= 0 && cursor != newSelStart;
    }

    /** The cursor position in the editor, or -1 when unknown. */
    public int getCursorPosition() {
        final InputConnection ic = ic();
        if (ic == null) {
            return -1;
        }
        // A default request with no flags; a null result means the editor gave no extracted text,
        // reported as -1.
        final ExtractedText extracted = ic.getExtractedText(new ExtractedTextRequest(), 0);
        if (extracted == null) {
            return -1;
        }
        // selectionStart is relative to the extracted block, so the block's startOffset is added
        // to get the position in the whole text.
        return extracted.startOffset + extracted.selectionStart;
    }

    public boolean textBeforeCursorLooksLikeUrl() {
        final CharSequence before = getTextBeforeCursor(LOOKBACK_CHARS, 0);
        if (TextUtils.isEmpty(before)) {
            return false;
        }
        final String text = before.toString();
        int start = text.length();
        // Takes the last whitespace-free run before the cursor as the token.
        while (start > 0 && !Character.isWhitespace(text.charAt(start - 1))) {
            start--;
        }
        final String token = text.substring(start);
        // "see foo.bar" matches the pattern ("foo", a dot, then the letters "bar"), while "e.g"
        // does not, because it needs two word chars before the dot and two letters after it.
        return token.contains("://") || token.startsWith("www.")
                || token.matches(".*\\w{2,}\\.[a-zA-Z]{2,}.*");
    }

    /**
     * The capitalization the editor asks for at the cursor (TextUtils.CAP_MODE_* flags of its
     * input type); with a space owed, it is computed as if that space were already there.
     */
    public int getCursorCapsMode(int inputType, SettingsValues settingsValues, boolean hasSpaceBefore) {
        final InputConnection ic = ic();
        // No connection means no capitalization is asked for.
        if (ic == null) {
            return 0;
        }
        // Only the three caps bits of the input type are kept; when none is set, the editor is not
        // asked at all.
        final int reqModes = inputType & (TextUtils.CAP_MODE_CHARACTERS | TextUtils.CAP_MODE_WORDS
                | TextUtils.CAP_MODE_SENTENCES);
        if (reqModes == 0) {
            return 0;
        }
        if (!hasSpaceBefore) {
            return ic.getCursorCapsMode(reqModes);
        }
        final CharSequence before = getTextBeforeCursor(LOOKBACK_CHARS, 0);
        // Appending the owed space lets TextUtils.getCapsMode judge the cursor as if it came after
        // that space, e.g. "Done." followed by the space counts as the start of a sentence.
        final String text = (before == null ? "" : before.toString()) + " ";
        return TextUtils.getCapsMode(text, text.length(), reqModes);
    }
}
