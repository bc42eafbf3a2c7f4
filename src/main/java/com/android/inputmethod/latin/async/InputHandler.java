package com.android.inputmethod.latin.async;

import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.text.style.SuggestionSpan;
import android.util.Log;
import android.util.Pair;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.events.InputEvent;
import com.android.inputmethod.events.InputTransaction;
import com.android.inputmethod.latin.BatchInputPoints;
import com.android.inputmethod.latin.CodeUtils;
import com.android.inputmethod.latin.CorrectionState;
import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.DictionaryFacilitator;
import com.android.inputmethod.latin.DictionaryUpdater;
import com.android.inputmethod.latin.InputAttributes;
import com.android.inputmethod.latin.InputSettings;
import com.android.inputmethod.latin.InputUpdateListener;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.StatisticsLogger;
import com.android.inputmethod.latin.SuggestionResult;
import com.android.inputmethod.latin.UserBinaryDictionary;
import com.android.inputmethod.latin.WordComposer;
import com.android.inputmethod.latin.navigation.NavigationManager;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.suggest.SuggestionDispatcher;
import com.android.inputmethod.latin.suggestions.expand.ExpandInfo;
import com.android.inputmethod.latin.userdict.UserHistoryDictionary;
import com.android.inputmethod.latin.utils.AutoCorrectionUtils;
import com.android.inputmethod.latin.utils.CollectionUtils;
import com.android.inputmethod.latin.utils.ComposingRange;
import com.android.inputmethod.latin.utils.EditorActionExtractor;
import com.android.inputmethod.latin.utils.KeyUtils;
import com.android.inputmethod.latin.utils.ResultHolder;
import com.android.inputmethod.latin.utils.WordSpanInfo;
import com.bralerix.download.log.DownloadLog;
import com.bralerix.inputmethod.keyboard.KeyDetector;
import com.bralerix.inputmethod.keyboard.Keyboard;
import com.bralerix.inputmethod.keyboard.KeyboardStateTracker;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.MainKeyboardView;
import com.bralerix.inputmethod.keyboard.StickerSuggestion;
import com.bralerix.inputmethod.keyboard.dango.DangoManager;
import com.bralerix.inputmethod.keyboard.popup.PopupManager;
import com.bralerix.inputmethod.keyboard.voice.VoiceInputStats;
import com.bralerix.inputmethod.keyboard.voice.VoicePanel;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.inputmethod.util.AutoCorrectSpans;
import com.bralerix.sticker.StickerSuggestionManager;
import com.bralerix.util.LogUtils;

import java.util.ArrayList;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class InputHandler {
    final LatinIME ime;
    public final WordComposer wordComposer;
    public final RichInputConnection connection;
    /**
     * Rebuilt by setDictionaries; handleSuggestionInput and requestSuggestions check it for null
     * before relying on it.
     */
    public DictionaryUpdater suggester;
    /**
     * Stays NO_OP_DISPATCHER until startSuggestionWorker creates a real worker, and returns to it
     * in release; most callers compare against NO_OP_DISPATCHER before posting work.
     */
    private AsyncDispatcher suggestionWorker = AsyncDispatcher.NO_OP_DISPATCHER;
    /**
     * Result of the last commitWord; backspace reverts the commit while canRevertCommit holds, and
     * handleKeyInput deactivates it after any key that did not auto-correct, except key codes -1,
     * -2 and -3.
     */
    public CorrectionState currentCorrection = CorrectionState.NONE;
    /**
     * Holds the selected text while applyComposition cycles its capitalisation; deactivated on
     * reset and on every selection change handled in onSelectionChanged.
     */
    private final ComposingRange composingRange = new ComposingRange();
    /**
     * -1 means the position is unknown; updateCursorPosition also falls back to -1 when the editor
     * returns no text.
     */
    public int selectionStart = -1;
    public int selectionEnd = -1;
    /**
     * Carries the previous key's outcome into the next key: 1 after a double-space period, 2 or 3
     * after a space/punctuation swap or a space, 4 when a space should be inserted before the next
     * word; reset to 0 by most handlers.
     */
    private int composingState;
    /**
     * Set after every edit made here so that the next onSelectionChanged treats the editor's
     * report as an echo of that edit and only records the new positions.
     */
    private boolean inputDirty;
    /**
     * Cleared in reset together with the rest of the per-session state.
     */
    public final TreeSet<Long> pendingKeyTimes = CollectionUtils.newTreeSet();
    /**
     * Current suggestion list; compared by identity with the settings' punctuation list in
     * isComposingSameWord.
     */
    public SuggestionResult suggestedWords = SuggestionResult.EMPTY;
    /**
     * Counts backspaces that follow each other within 200 ms (see handleKeyInput); above 20 each
     * press deletes one extra code point.
     */
    private int backspaceCount;
    /**
     * Timestamp of the last space, used by isWithinTimeWindow; resetTimestamp sets it to 0 so the
     * next space cannot form a double-space period.
     */
    private long lastKeyTime;
    /**
     * Timestamp of the previous key handled by handleKeyInput, used to decide whether a backspace
     * continues a run.
     */
    private long lastBatchTime;
    /**
     * Number of repeated backspaces that deleted one unit each; after 20 the repeat deletes two
     * characters per event. resetRepeat sets it back to 0.
     */
    private int repeatCount = 0;
    /**
     * Wall-clock time until which a repeated backspace will not delete a special code point in
     * front of the cursor.
     */
    private long backspaceDeadline;
    /**
     * Grace period in milliseconds added to backspaceDeadline; shrinks by 20 per deletion down to
     * 10 and returns to 200 in resetRepeat.
     */
    private long repeatDelay = 200;
    /**
     * Incremented on every requestSuggestions call; a callback carries the value it saw and drops
     * its result when the number has moved on.
     */
    public int batchSequence = 0;
    private DictionaryFacilitator dictionaries;
    /**
     * Text committed by the last handleTypedKey; a following backspace deletes it whole if it is
     * still right before the cursor, and any other key clears it.
     */
    private String pendingText;
    /**
     * When true the composing word is shown with an auto-correction span; applySuggestions turns
     * it off and setDisplayingText re-renders the word when it changes.
     */
    private boolean displayingText;
    /**
     * Set once a letter key has been handled and reported to StatisticsLogger with each key.
     */
    private boolean hasTypedSinceCommit = false;

    /**
     * Sequence number for gesture batches: updateBatchInput compares it with the suggestions'
     * sequenceNumber and both batch methods advance it.
     */
    private int batchIndex = 1;

    /**
     * Wraps the composing word in an auto-correction span only while displayingText is set;
     * otherwise the plain string is used.
     */
    private CharSequence toDisplayText(String text) {
        return displayingText
                ? AutoCorrectSpans.withAutoCorrectionSpan(ime, text)
                : text;
    }

    /**
     * Deletes backwards: shrinks the composing word, or reverts the last commit, or removes
     * text before the cursor.
     */
    private void handleBackspace(int keyCode, final InputEvent event, LatinIME.UIHandler imeHandler,
                                 final InputTransaction transaction) {
        // The caller already captured composingState as keyCode, so clearing it here does not
        // affect the double-space and swap checks below.
        composingState = 0;
        backspaceCount += 1;
        inputDirty = true;
        // A held backspace with the cursor past the start requests shift update 2, any other press
        // requests 1.
        transaction.requireShiftUpdate((event.isKeyRepeat() && (selectionStart > 0)) ? 2 : 1);
        // With the cursor in front of or inside the composing word the composition is finished
        // first, so the backspace then acts on the editor text instead of the word's tail.
        if (wordComposer.isCursorFrontOrMiddleOfComposingWord()) {
            finishComposing(selectionStart);
        }
        if (wordComposer.isComposingWord()) {
            // A gesture-typed word is dropped whole by one backspace and remembered as a rejected
            // batch suggestion.
            if (wordComposer.isBatchMode()) {
                final String typedWord = wordComposer.getTypedWord();
                wordComposer.reset();
                wordComposer.setRejectedBatchModeSuggestion(typedWord);
            } else {
                // A single press removes one unit from the word and is reported to the keyboard
                // state tracker and voice statistics.
                if (!event.isKeyRepeat()) {
                    wordComposer.deleteLast();
                    KeyboardStateTracker.onDelete();
                    VoiceInputStats.getInstance().onBackspace();
                } else {
                    // A held key deletes faster after a number of repeats
                    boolean isDel = false;
                    // For the first 20 repeat events one unit is removed per event; from the 21st
                    // on, two characters go per event, the second only if the first deletion
                    // succeeded.
                    if (repeatCount < 20) {
                        repeatCount++;
                        isDel = wordComposer.deleteLast();
                    } else {
                        isDel = wordComposer.deleteLastChar();
                        if (isDel) {
                            isDel = wordComposer.deleteLastChar();
                        }
                    }
                    // Each successful repeat deletion opens a grace window of repeatDelay ms, then
                    // shrinks the delay: 200, 180, ... 20, and the next step clamps 0 to 10, where
                    // it stays.
                    if (isDel) {
                        backspaceDeadline = (System.currentTimeMillis() + repeatDelay);
                        if (repeatDelay > 10) {
                            repeatDelay -= 20;
                            if (10 > repeatDelay) {
                                repeatDelay = 10;
                            }
                        }
                    }
                }
            }
            // The shortened word is written back as composing text so the editor matches
            // wordComposer.
            connection.setComposingText(toDisplayText(wordComposer.getTypedWord()), 1);
            transaction.setRequiresUpdateSuggestions();
            // When the last character is gone there is no word any more, so shift state, the dango
            // button and the voice/sticker state are refreshed as for an empty field.
            if (!wordComposer.isComposingWord()) {
                KeyboardSwitcher.getInstance().updateShiftState();
                updateDangoButton(true, imeHandler);
                updateVoiceState(false);
            } else {
                updateVoiceState(true);
            }
        } else {
            final SettingsValues current = SettingsManager.getInstance().getKeyboardSettings();
            // Right after a commit that can be reverted, backspace restores the typed word instead
            // of deleting anything.
            if (currentCorrection.canRevertCommit()) {
                commitAutoCorrect(transaction);
                return;
            }

            // Text committed by handleTypedKey is removed in one step if it still sits immediately
            // before the cursor.
            if (pendingText != null && connection.sameAsTextBeforeCursor(pendingText)) {
                connection.deleteSurroundingText(pendingText.length(), 0);
                pendingText = null;
                return;
            }
            // Undo a double-space period or a swapped punctuation
            if (1 == keyCode) {
                resetTimestamp();
                if (connection.revertDoubleSpacePeriod()) {
                    return;
                }
            } else if (2 == keyCode) {
                if (connection.revertSwapPunctuation()) {
                    return;
                }
            }

            // A non-empty selection is deleted by moving the cursor to its end and deleting the
            // selection's length before it, e.g. selection 5..9 puts the cursor at 9 and deletes 4
            // characters.
            if (selectionStart != selectionEnd) {
                final int selectionDelta = selectionEnd - selectionStart;
                connection.setSelection(selectionEnd, selectionEnd);
                // The stored range is collapsed at once so later steps see an empty selection
                // without waiting for the editor's report.
                selectionEnd = selectionStart;
                connection.deleteSurroundingText(selectionDelta, 0);
                VoiceInputStats.getInstance().onDelete(selectionDelta);
            } else {
                if (-1 == selectionEnd) {
                    DownloadLog.warn("Backspace when we don't know the selection position");
                }
                int codePointBeforeCursor = connection.getCodePointBeforeCursor();
                CharSequence charSequenceBeforeCursor = connection.getTextBeforeCursor(1, 0);
                // Nothing before the cursor means nothing to delete, so the run counter and dirty
                // flag are undone to keep the next selection update from being taken as an echo.
                if ((codePointBeforeCursor == -1) && TextUtils.isEmpty(charSequenceBeforeCursor)) {
                    backspaceCount -= 1;
                    inputDirty = false;
                    return;
                }
                // During a repeat's grace window a special code point before the cursor is kept,
                // so a held key stops there instead of running through it.
                if (KeyUtils.isSpecialCodePoint(codePointBeforeCursor)
                        && System.currentTimeMillis() < backspaceDeadline) {
                    backspaceCount -= 1;
                    inputDirty = false;
                    return;
                }
                // A supplementary code point occupies two chars, so two are deleted to avoid
                // leaving half a surrogate pair.
                int lengthToDelete =
                        Character.isSupplementaryCodePoint(codePointBeforeCursor) ? 2 : 1;
                // Editors with a null input type get a real DEL key event rather than a text
                // deletion.
                if (current.inputAttributes.isTypeNull()) {
                    sendKeyPress(KeyEvent.KEYCODE_DEL);
                } else {
                    connection.deleteSurroundingText(lengthToDelete, 0);
                    VoiceInputStats.getInstance().onDelete(lengthToDelete);
                }
                // After more than 20 quick backspaces in a row, one more code point is deleted per
                // press, again counting two chars for a surrogate pair.
                if (backspaceCount > 20) {
                    codePointBeforeCursor = connection.getCodePointBeforeCursor();
                    if (codePointBeforeCursor != -1) {
                        lengthToDelete =
                                Character.isSupplementaryCodePoint(codePointBeforeCursor) ? 2 : 1;
                        connection.deleteSurroundingText(lengthToDelete, 0);
                        VoiceInputStats.getInstance().onDelete(lengthToDelete);
                    }
                }
            }
            // Where suggestions are wanted and the language uses spaces, the word now before the
            // cursor is picked up again as the composing word.
            if (current.isSuggestionsRequested(ime.getDisplayOrientation())) {
                if (current.currentLanguageHasSpaces) commitCurrentSequence(transaction);
            }
            KeyboardSwitcher.getInstance().updateShiftState();
            updateDangoButton(true, imeHandler);
            updateVoiceState(false);
        }
        // Notifies the IME once per backspace, whichever branch deleted text.
        ime.onInputHandled(false);
    }

    /**
     * process move actionKey
     */
    private void handleArrowKey(int keyCode, InputTransaction transaction,
                                LatinIME.UIHandler imeHandler) {
        // Left and right first commit the composing word with auto-correction and collapse the
        // selection at the cursor, so the word is not dragged along; up and down just send their
        // key.
        switch (keyCode) {
        case -27:
            if (wordComposer.isComposingWord()) {
                // commit the composing word before moving the cursor
                commitAutoCorrection(transaction.settingsValues, "", imeHandler);
                // The cursor position is read after the commit and the selection collapsed there
                // before the arrow key event is sent.
                final int cursor = connection.getCursorPosition();
                connection.setSelection(cursor, cursor);
            }
            sendKeyPress(KeyEvent.KEYCODE_DPAD_LEFT);
            break;
        case -28:
            if (wordComposer.isComposingWord()) {
                // commit the composing word before moving the cursor
                commitAutoCorrection(transaction.settingsValues, "", imeHandler);
                final int cursor = connection.getCursorPosition();
                connection.setSelection(cursor, cursor);
            }
            sendKeyPress(KeyEvent.KEYCODE_DPAD_RIGHT);
            break;
        case -25:
            sendKeyPress(KeyEvent.KEYCODE_DPAD_UP);
            break;
        case -26:
            sendKeyPress(KeyEvent.KEYCODE_DPAD_DOWN);
            break;
        }
    }

    /**
     * process normal input text
     */
    private void handleTypedCharacter(final InputEvent event, final InputTransaction transaction) {
        // A word character either extends the composing word or starts a new one;
        // anything else is committed right away.
        final int code = event.codePoint;
        final String text = event.text;
        boolean isComposing = wordComposer.isComposingWord();

        final SettingsValues current = SettingsManager.getInstance().getKeyboardSettings();
        // Space state 4 asks for a space before the next non-connector character; a word cannot be
        // in composition then, and the handler throws if one is.
        if (4 == transaction.spaceState && !current.isWordConnector(code)) {
            if (isComposing) throw new RuntimeException("Should not be composing here");
            handleSpaceAfterWord(current);
        }

        // Typing inside or in front of a composing word ends that composition; the character is
        // then treated as the start of a new word.
        if (wordComposer.isCursorFrontOrMiddleOfComposingWord()) {
            finishComposing(selectionStart);
            isComposing = false;
        }
        // start composing a new word when suggestions are wanted here
        if (!isComposing
                && (current.isWordCodePoint(code)
                || !TextUtils.isEmpty(text))
                && (current.isSuggestionsRequested(ime.getDisplayOrientation()) || ime.shouldShowSuggestions())
                && (!connection.isCursorTouchingWord(current) || !current.currentLanguageHasSpaces)) {
            // A new word starts only for a word code point or event text, when suggestions are
            // shown, and when the cursor is not touching a word (or the language has no spaces);
            // an apostrophe or hyphen never starts one.
            isComposing = ('\'' != code && '-' != code);
            // false keeps currentCorrection, so a revertible commit survives the start of the next
            // word.
            resetComposer(false);
        }

        if (isComposing) {
            int tx = event.x;
            int ty = event.y;
            // Valid touch coordinates are converted by the main keyboard view's key detector
            // before being stored with the character for proximity correction.
            if (CodeUtils.isValidCoordinate(tx) && CodeUtils.isValidCoordinate(ty)) {
                KeyDetector keyDetector = KeyboardSwitcher.getInstance().getMainKeyboardView().getKeyDetector();
                tx = keyDetector.getTouchX(tx);
                ty = keyDetector.getTouchY(ty);
            }

            // Code -4 carries a text: each of its chars is added to the word with the same
            // coordinates.
            if (code == -4) {
                if (!TextUtils.isEmpty(text)) {
                    for (int i = 0; i < text.length(); i++) {
                        wordComposer.add(text.charAt(i), tx, ty);
                    }
                }
            } else {
                wordComposer.add(code, tx, ty);
            }

            // The caps mode is captured when the first character arrives, using getKeyboardMode
            // for the shift state at that moment.
            if (wordComposer.size() == 1) {
                wordComposer.setCapsModeAtStart(getKeyboardMode(current));
            }
            connection.setComposingText(toDisplayText(wordComposer.getTypedWord()), 1);
        } else {
            // Outside composition the character is committed directly; handleSpecialCode may first
            // adjust the space before it, and swapping is only allowed when the event's x is -2.
            boolean swapWeakSpace = handleSpecialCode(
                    code, transaction.spaceState, (-2 == event.x));
            if (code == -4) {
                if (!TextUtils.isEmpty(text)) {
                    connection.commitText(text, 1);
                }
            } else {
                insertSymbol(code);
            }

            // A swap turns " ," into ", " and records state 3 for the next key.
            if (swapWeakSpace) {
                swapSpaceAndChar();
                composingState = 3;
            }
        }
        // Every typed character schedules a suggestion update and refreshes the sticker/voice
        // indicator.
        transaction.setRequiresUpdateSuggestions();
        updateVoiceIndicator(false);
        StatisticsLogger.onCharacterTyped(code);
    }

    /**
     * Handles a non-functional key event; the enter key triggers the editor action.
     */
    private void handleActionKey(final InputEvent event, final InputTransaction transaction,
                                 LatinIME.UIHandler imeHandler) {
        // Any non-functional key counts as changing the text, even if it only triggers an editor
        // action.
        transaction.setDidAffectContents();

        switch (event.codePoint) {
        // Every code point except newline goes through the letter/separator path.
        default:
            handleLetterKey(event, transaction, imeHandler);
            hasTypedSinceCommit = true;
            break;
        // Enter performs the editor's action when it defines one; only IME_ACTION_NONE inserts a
        // newline like an ordinary key.
        case '\n':
            final EditorInfo editorInfo = getEditorInfo();
            final int imeOptionsActionId = EditorActionExtractor.getImeOptionsActionId(editorInfo);
            // Action id 256 means the editor supplied its own action, whose id is taken from
            // editorInfo.actionId.
            if (256 == imeOptionsActionId) {
                // custom action label: use the editor's own action id
                triggerImeAction(editorInfo.actionId);
            } else if (EditorInfo.IME_ACTION_NONE != imeOptionsActionId) {
                triggerImeAction(imeOptionsActionId);
                // After a search action, the last search text is queued on the IME as a pending
                // search starting at index 0, if search is enabled and the text is not empty.
                if (EditorInfo.IME_ACTION_SEARCH == imeOptionsActionId && ime.isSearchEnabled()
                        && !TextUtils.isEmpty(ime.lastSearchText)) {
                    ime.pendingSearchText = ime.lastSearchText;
                    ime.pendingSearchIndex = 0;
                    ime.hasPendingSearch = true;
                }
            } else {
                handleLetterKey(event, transaction, imeHandler);
            }
            // Any open popup is dismissed after enter, whichever branch ran.
            if (ime.getActivePopup() != null) ime.dismissActivePopup();
            break;
        }
    }

    /**
     * Showing a fresh suggestion list drops the auto-correction look of the composing word before
     * the strip is updated.
     */
    private void applySuggestions(SuggestionResult result, final String dontTouch,
                                  LatinIME.UIHandler imeHandler) {
        displayingText = false;
        imeHandler.showSuggestionStrip(result, dontTouch);
    }

    /**
     * Commits the typed word as it stands, without auto-correction; nothing happens when no word
     * is composed or it is empty.
     */
    private void commitCurrentWord(SettingsValues current, String separator) {
        if (wordComposer.isComposingWord()) {
            String s = wordComposer.getTypedWord();
            if (s != null && s.length() > 0) {
                commitWord(current, s, 0, separator);
            }
        }
    }

    /**
     * Commits text, logs it against both the typed word and any auto-correction, adds it to the
     * user history and stores the outcome in currentCorrection for a later revert.
     */
    private void commitWord(SettingsValues current, String text, int triggerType, String separator) {
        final String replaced = wordComposer.getAutoCorrectionOrNull();
        final String typed = wordComposer.getTypedWord();

        StatisticsLogger.onWordCommitted(null == replaced ? typed : replaced, typed, text);

        connection.commitText(text, 1);
        // The history step runs after the commit, so the preceding words read from the connection
        // already include the committed text.
        String history = addToHistory(current, text);
        currentCorrection = wordComposer.commitWord(triggerType, text, separator, history);
    }

    /**
     * Only the latest request for a given message type is kept: pending ones are removed before
     * the new message is posted, and the worker's answer lands in holder.
     */
    private void postSuggestionCallback(final ResultHolder<SuggestionResult> holder,
                                        final int what) {
        if (suggestionWorker != AsyncDispatcher.NO_OP_DISPATCHER && suggestionWorker.handler != null) {
            suggestionWorker.handler.removeMessages(what);
            suggestionWorker.handler.obtainMessage(what,
                    new DictionaryUpdater.ResultCallback() {
                        @Override
                        public void onResult(SuggestionResult result) {
                            holder.set(result);
                        }
                    })
                    .sendToTarget();
        }
    }


    /**
     * Takes a word already in the editor before the cursor, deletes it and writes it back as
     * composing text, so suggestions can work on it again.
     */
    private void handleTextInput(String text, InputTransaction transaction) {
        wordComposer.setComposingWord(text, KeyboardSwitcher.getInstance().getKeyboard());
        final int len = text.length();
        connection.deleteSurroundingText(len, 0);
        connection.setComposingText(text, 1);
        transaction.setRequiresUpdateSuggestions();
    }

    /**
     * type is the transaction's space state; returns true when the character should be swapped
     * with the space before it.
     */
    private boolean handleSpecialCode(int code, int type, boolean canSwap) {
        boolean swapWeakSpace = false;
        // A newline after space state 2 removes the trailing space first.
        if ('\n' == code && 2 == type) {
            connection.removeTrailingSpace();
        } else if ((3 == type || 2 == type) && canSwap) {
            final SettingsValues current = SettingsManager.getInstance().getKeyboardSettings();
            if (current.isUsuallyPrecededBySpace(code)) {
            } else if (current.isUsuallyFollowedBySpace(code)) swapWeakSpace = true;
            else connection.removeTrailingSpace();
        }
        return swapWeakSpace;
    }

    /**
     * handle two space action
     */
    private boolean handleDoubleSpace(InputTransaction transaction) {
        // A double-space period needs correction and the option enabled, and the second space must
        // come within doubleSpacePeriodTimeout of the first.
        final SettingsValues current = transaction.settingsValues;
        if (!current.correctionEnabled) return false;
        if (!current.useDoubleSpacePeriod) return false;
        if (!this.isWithinTimeWindow(transaction)) return false;

        // Up to four chars are read so a supplementary code point before the two spaces can be
        // recognised.
        final CharSequence lastOne = connection.getTextBeforeCursor(4, 0);
        if (null == lastOne) return false;

        int len = lastOne.length();
        // At least three chars are needed and the last two must both be spaces, e.g. "ok  ".
        if (len < 3) return false;
        if (' ' != lastOne.charAt(len - 1)) return false;
        if (' ' != lastOne.charAt(len - 2)) return false;

        // We know len >= 3.
        final int firstCodePoint;
        // With four chars starting with a surrogate pair, the code point at 0 is the one before
        // the spaces; otherwise the char at len-3 is, e.g. 'k' in "ok  ".
        if (Character.isSurrogatePair(lastOne.charAt(0), lastOne.charAt(1))) {
            firstCodePoint = Character.codePointAt(lastOne, 0);
        } else {
            firstCodePoint = lastOne.charAt(len - 3);
        }
        // Only a word-like character (letters, digits, closing brackets, quotes, '+', symbols)
        // before the spaces turns them into a period.
        if (!isWordCharacter(firstCodePoint)) return false;

        // Clearing the timestamp keeps a third space from forming another period.
        resetTimestamp();

        // The two spaces become the sentence separator plus a space, so "ok  " turns into "ok. "
        // when the separator is a period.
        connection.deleteSurroundingText(2, 0);
        String doubleSpaceReplaceStr = new String(new int[]{current.sentenceSeparator, ' '}, 0, 2);
        connection.commitText(doubleSpaceReplaceStr, 1);
        KeyboardSwitcher.getInstance().updateShiftState();

        return true;
    }

    /**
     * Decides whether a word at the cursor can be resumed: its first code point must be a word
     * code point other than an apostrophe or hyphen.
     */
    private boolean isWordStartChar(String text, SettingsValues settingsValues) {
        final int cursorChar = text.codePointAt(0);
        return settingsValues.isWordCodePoint(cursorChar)
                && '\'' != cursorChar
                && '-' != cursorChar;
    }

    /**
     * Returns the preceding word used as context, or null when nothing is recorded; empty text,
     * missing dictionaries, disabled correction or a missing history dictionary all skip the
     * update.
     */
    private String addToHistory(SettingsValues current, String text) {
        String context = null;
        if (TextUtils.isEmpty(text)) return context;
        if (null == dictionaries) return context;
        if (!current.correctionEnabled) return context;

        UserHistoryDictionary historyDictionary = (UserHistoryDictionary) dictionaries.getDictionary("history");
        if (null == historyDictionary) return context;

        // The context is the second previous word, which after the commit is the word before the
        // one just committed.
        context =  connection.getNthPreviousWord(current.wordSeparators, 2);
        // An auto-capitalized word that is not mostly caps is learned in lower case, e.g. "The" at
        // the start of a sentence is stored as "the".
        String textLowerCase = (!wordComposer.wasAutoCapitalized()
                || wordComposer.isMostlyCaps()) ? text : text.toLowerCase(InputSettings.getInstance().getCurrentLocale());
        // A frequency of 0 stops learning and returns null; a positive one marks the word as
        // present in the dictionaries.
        int freqModifier = AutoCorrectionUtils.getMaxFrequency(dictionaries.getDictionaries(), text);
        if (0 == freqModifier) return null;
        boolean entryInWholeDict = freqModifier > 0;

        final String contextComputed = context;
        historyDictionary.addWord(contextComputed, textLowerCase, entryInWholeDict);
        return context;
    }

    private String stripLeadingDot(String text) {
        if (text.length() > 1 && text.charAt(0) == '.' && Character.isLetter(text.charAt(1))) {
            composingState = 0;
            final CharSequence previousChar = connection.getTextBeforeCursor(1, 0);
            if (null == previousChar) return text;

            if (1 == previousChar.length() && '.' == previousChar.charAt(0)) return text.substring(1);
        }
        return text;
    }

    /**
     * Consumed events pass through here and change nothing.
     */
    private void handleNoOp(final InputEvent event, final InputTransaction transaction) {
    }

    private void handleControlKey(final InputEvent event, final InputTransaction transaction,
                                  LatinIME.UIHandler imeHandler) {
        switch (event.keyCode) {
            case -5: {
                // composingState is captured before handleBackspace resets it, and passed as its
                // keyCode argument.
                int rippleComposeStatus = composingState;
                final SettingsValues current = SettingsManager.getInstance().getKeyboardSettings();

                // Without a composing word, a shown prediction list is replaced by the neutral
                // strip before deleting.
                if (!wordComposer.isComposingWord() &&
                    current.bigramPredictionEnabled && suggestedWords != SuggestionResult.EMPTY) {
                    ime.setNeutralSuggestionStrip();
                }
                handleBackspace(rippleComposeStatus, event, imeHandler, transaction);

                transaction.setDidAffectContents();
                StatisticsLogger.onBackspace(wordComposer, current,
                        suggestedWords, event.keyCode);
                break;
            }
            case -3:
                ime.onSymbolKey();
                break;
            case -10:
                handleSwitchKey();
                break;
            case -9:
                triggerImeAction(7);
                break;
            case -8:
                triggerImeAction(5);
                break;
            case -7:
                InputSettings.getInstance().switchToShortcutIme(ime);
                break;
            case -6:
                ime.onSettingsKey();
                break;
            case -19:
                // The cycle keys pass +1 or -1 to the IME's onCycleKey.
                notifyIme(1);
                break;
            case -18:
                notifyIme(-1);
                break;
            case -11:
                if (ime.getActivePopup() != null) ime.dismissActivePopup();
                break;
            case -1:
                Keyboard keyboard = KeyboardSwitcher.getInstance().getKeyboard();
                // Only on an alphabet keyboard does the key cycle the capitalisation of the
                // selection.
                if (keyboard != null && keyboard.id.isAlphabetKeyboard()) applyComposition();
                break;
            // These control codes are accepted and ignored.
            case -20:
            case -17:
            case -15:
            case -14:
            case -2:
                break;
            case -12:
                // handled like an enter key press
                handleLetterKey(InputEvent.createSoftwareKeypressEvent('\n', event.keyCode, null, event.x,
                        event.y, event.isKeyRepeat()), transaction, imeHandler);
                // Key -12 is rerouted as a software newline keeping the original key code,
                // coordinates and repeat flag.
                transaction.setDidAffectContents();
                break;
            case -25:
            case -26:
            case -27:
            case -28:
                handleArrowKey(event.keyCode, transaction, imeHandler);
                break;
            // Any other functional key code is rejected with an exception.
            default:
                throw new RuntimeException("Unknown key code : " + event.keyCode);
        }
    }

    // Reverts the last commit back to the originally typed word
    private void commitAutoCorrect(final InputTransaction transaction) {
        // Reads the last commit from currentCorrection: typedWord is what the user typed and
        // committedWord what replaced it.
        final String token = currentCorrection.previousWord;
        final String autoCorrection = currentCorrection.typedWord;
        final String lastComposedWord = currentCorrection.committedWord;
        // The committed word plus its separator are deleted, e.g. "the" with separator " " removes
        // 4 chars.
        final int separatorLength = lastComposedWord.length();
        final int deleteLength = separatorLength + currentCorrection.separatorString.length();
        StatisticsLogger.onRevertCommit(
                wordComposer, connection, lastComposedWord,
                deleteLength, separatorLength, token, autoCorrection);
        connection.deleteSurroundingText(deleteLength, 0);

        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(lastComposedWord)) {
        }
        // The typed word becomes the composing word again and the correction state is cleared, so
        // a second backspace edits the word instead of reverting once more.
        wordComposer.setComposingWord(autoCorrection, KeyboardSwitcher.getInstance().getKeyboard());
        connection.setComposingText(autoCorrection, 1);
        currentCorrection = CorrectionState.NONE;
        transaction.setRequiresUpdateSuggestions();
    }

    /**
     * Dispatches a character to the separator or the word character handling.
     */
    private void handleLetterKey(final InputEvent event, final InputTransaction transaction,
                                 LatinIME.UIHandler imeHandler) {
        // Splits characters: separators and OTHER_SYMBOL characters take the regular-key path,
        // everything else the word-character path.
        final int code = event.codePoint;
        composingState = 0;
        final SettingsValues current = SettingsManager.getInstance().getKeyboardSettings();

        boolean isSeparator = current.isWordSeparator(code);
        if (!isSeparator && Character.getType(code) != Character.OTHER_SYMBOL) {

            // In space state 4 the word before a new letter is finished (cursor inside it) or
            // committed unchanged.
            if (4 == transaction.spaceState) {
                if (wordComposer.isCursorFrontOrMiddleOfComposingWord()) {
                    finishComposing(selectionStart);
                } else {
                    commitCurrentWord(current, "");
                }
            }

            Keyboard keyboard = KeyboardSwitcher.getInstance().getKeyboard();
            // A code point the current keyboard has no key for is re-created with coordinates -1,
            // so no touch point is stored with it.
            if (keyboard == null || !keyboard.hasKey(code)) {
                handleTypedCharacter(InputEvent.createCodePointEvent(event.codePoint, -1, -1), transaction);
            } else {
                handleTypedCharacter(event, transaction);
            }
        } else {
            handleRegularKey(event, transaction, imeHandler);
        }
        // Marks the edit as ours before the editor reports the new selection.
        inputDirty = true;

        ime.onInputHandled(false);
    }

    // Resumes composing on the word before the cursor, if any
    private void commitCurrentSequence(InputTransaction transaction) {
        // Finds the word touching the cursor unless a separator precedes it, and makes it the
        // composing word again.
        final CharSequence committedText = connection.getWordBeforeCursorIfNotAfterSeparator(
                SettingsManager.getInstance().getKeyboardSettings());
        if (committedText != null) {
            handleTextInput(committedText.toString(), transaction);
        }
    }

    /**
     * Commits a key's whole text in one batch edit; the text also serves as the separator for the
     * word being committed.
     */
    public InputTransaction handleTypedKey(SettingsValues current, InputEvent event, LatinIME.UIHandler imeHandler) {
        String separators = event.getTextToCommit().toString();
        InputTransaction transaction = new InputTransaction(current, event,
                SystemClock.uptimeMillis(), composingState, getKeyboardMode(current));

        connection.beginBatchEdit();
        if (wordComposer.isComposingWord()) {
            // A composing word is auto-corrected and committed with the key's text as separator;
            // otherwise the composer is reset together with currentCorrection.
            SuggestionDispatcher.getInstance().updateSuggestions(false, wordComposer, suggestedWords, 6);
            commitAutoCorrection(current, separators, imeHandler);
        } else {
            resetComposer(true/* updatePrevCorrection */);
        }
        // The suggestion strip update is posted rather than run, so it follows this batch edit.
        imeHandler.postUpdateSuggestionStrip();
        separators = stripLeadingDot(separators);
        // A pending automatic space (state 4) is inserted before the text.
        if (4 == composingState) {
            handleSpaceAfterWord(current);
        }

        connection.commitText(separators, 1);
        connection.endBatchEdit();
        composingState = 0;
        // The committed text is remembered so an immediate backspace can delete it whole.
        pendingText = separators;

        transaction.setDidAffectContents();
        transaction.requireShiftUpdate(1);
        return transaction;
    }

    /**
     * Characters after which two spaces may turn into a period: letters, digits, quotes, closing
     * brackets, '>', '+' and OTHER_SYMBOL characters.
     */
    private static boolean isWordCharacter(int codePoint) {
        return Character.isLetterOrDigit(codePoint)
                || '\'' == codePoint || '"' == codePoint
                || ')' == codePoint || ']' == codePoint || '}' == codePoint || '>' == codePoint
                || '+' == codePoint || Character.getType(codePoint) == Character.OTHER_SYMBOL;
    }

    /**
     * Shift mode 5 is resolved from the editor's caps flags: CAP_MODE_CHARACTERS gives 7, any
     * other nonzero flags keep 5, no flags give 0; other modes pass through.
     */
    private int getKeyboardMode(SettingsValues current) {
        int keyboardMode = KeyboardSwitcher.getInstance().getKeyboardShiftMode();
        // automatic shift: derive the mode from the editor's caps state
        if (keyboardMode == 5) {
            int flags = getInputFlags(current);
            if ((flags & TextUtils.CAP_MODE_CHARACTERS) != 0) {
                keyboardMode = 7;
            } else if (flags != 0) {
                keyboardMode = 5;
            } else {
                keyboardMode = 0;
            }
        }
        return keyboardMode;
    }

    private void notifyIme(int key) {
        ime.onCycleKey(key);
    }

    private void handleRegularKey(final InputEvent event, final InputTransaction transaction,
                                  final LatinIME.UIHandler imeHandler) {
        // Handles separators: commits the composing word, inserts the separator and updates space
        // state, double-space period and shift.
        final SettingsValues current = transaction.settingsValues;
        final int code = event.codePoint;

        final boolean isComposingWord = wordComposer.isComposingWord();

        final boolean isSpaceKey = (' ' == code);

        // A space typed while composing in a language without spaces only commits the word; no
        // space is inserted.
        final boolean scls = isSpaceKey && (!current.currentLanguageHasSpaces) && isComposingWord;
        if (wordComposer.isCursorFrontOrMiddleOfComposingWord()) {
            finishComposing(selectionStart);
        }

        // The check runs again because finishComposing above may have ended the word.
        if (wordComposer.isComposingWord()) {
            if (current.correctionEnabled) {
                String separator;
                // With correction on, the word is auto-corrected and committed with the separator
                // as a one-code-point string; the suggestion update is tagged 4 for a space
                // separator and 6 otherwise.
                if (scls) {
                    separator = "";
                } else {
                    separator = KeyUtils.newSingleCodePointString(code);
                }
                if (TextUtils.equals(separator, " ")) {
                    SuggestionDispatcher.getInstance().updateSuggestions(false, wordComposer, suggestedWords, 4);
                    StatisticsLogger.onSpaceAfterWord();
                } else {
                    SuggestionDispatcher.getInstance().updateSuggestions(false, wordComposer, suggestedWords, 6);
                }
                commitAutoCorrection(current, separator, imeHandler);
                transaction.setDidAutoCorrect();
            } else {
                // With correction off, the typed word is committed unchanged with the same tagging
                // of the suggestion update.
                String separator = KeyUtils.newSingleCodePointString(code);
                if (TextUtils.equals(separator, " ")) {
                    SuggestionDispatcher.getInstance().updateSuggestions(false, wordComposer, suggestedWords, 4);
                } else {
                    SuggestionDispatcher.getInstance().updateSuggestions(false, wordComposer, suggestedWords, 6);
                }

                commitCurrentWord(current, separator);
            }
        }

        // Space adjustment must use the state from before this key, which the transaction captured
        // at its start.
        final boolean swapWeakSpace = handleSpecialCode(code, transaction.spaceState,
                -2 == event.x);

        // A pending automatic space is inserted before a character usually preceded by a space,
        // such as an opening bracket.
        if (4 == transaction.spaceState && current.isUsuallyPrecededBySpace(code)) {
            handleSpaceAfterWord(current);
        }

        // The separator itself is inserted unless the space only served to commit a word.
        if (!scls) {
            insertSymbol(code);
        }

        // After a space, state 1 marks a double-space period for a later backspace, and state 3 is
        // set unless the shown list is the punctuation list.
        if (' ' == code) {
            if (current.isSuggestionsRequested(ime.getDisplayOrientation())) {
                if (handleDoubleSpace(transaction)) {
                    composingState = 1;
                } else if (!isComposingSameWord()) {
                    composingState = 3;
                }
            }
            // The space's time is recorded so the next space can be checked against the
            // double-space timeout.
            recordTime(transaction);
            transaction.setRequiresUpdateSuggestions();
        } else {
            // A swapped punctuation is recorded as state 2, which lets the next backspace undo the
            // swap; punctuation usually followed by a space keeps state 4 alive.
            if (swapWeakSpace) {
                swapSpaceAndChar();
                composingState = 2;
            } else if (4 == transaction.spaceState && current.isUsuallyFollowedBySpace(code)) {
                composingState = 4;
            }
            // Any non-space separator switches the strip to punctuation suggestions.
            ime.setPunctuationSuggestions();
        }
        // Shift is updated once now and again after the key is released.
        KeyboardSwitcher.getInstance().updateShiftState();
        // Again once the key has released a shift: a new line or sentence starts with a capital.
        transaction.requireShiftUpdate(1);

        // Separators end the word, so the dango button and voice/sticker state are refreshed.
        if (SettingsManager.getInstance().getKeyboardSettings().isWordSeparator(code)) {
            updateDangoButton(false, imeHandler);
            updateVoiceState(false);
        }
    }

    private void recordTime(InputTransaction transaction) {
        lastKeyTime = transaction.timestamp;
    }

    /**
     * Ends the composition at offset: the composer and currentCorrection are reset, the strip goes
     * neutral and the connection's caches are rebuilt for that position.
     */
    private void finishComposing(int offset) {
        final boolean wasComposing = wordComposer.isComposingWord();
        resetComposer(true);
        ime.setNeutralSuggestionStrip();
        connection.resetCachesUponCursorMove(offset, wasComposing);
    }

    /**
     * True when the gap since the last recorded space is below doubleSpacePeriodTimeout; after
     * resetTimestamp the gap is the whole uptime.
     */
    private boolean isWithinTimeWindow(InputTransaction transaction) {
        return ((transaction.timestamp
                - lastKeyTime) < transaction.settingsValues.doubleSpacePeriodTimeout);
    }

    /**
     * Commits one code point as text; supplementary code points become a two-char string.
     */
    private void insertSymbol(int code) {
        StatisticsLogger.onSymbolInserted();
        connection.commitText(KeyUtils.newSingleCodePointString(code), 1);
    }

    /**
     * Turns " x" before the cursor into "x ", e.g. "hi ," becomes "hi, "; nothing happens unless
     * the first of the last two chars is a space.
     */
    private void swapSpaceAndChar() {
        final CharSequence lastTwo = connection.getTextBeforeCursor(2, 0);
        if (lastTwo != null && lastTwo.length() == 2 && ' ' == lastTwo.charAt(0)) {
            connection.deleteSurroundingText(2, 0);
            connection.commitText(lastTwo.charAt(1) + " ", 1);
            KeyboardSwitcher.getInstance().updateShiftState();
        }
    }

    private void handleSwitchKey() {
        ime.onSwitchKey();
    }

    /**
     * Cycles the capitalisation of the selected text; nothing happens for an empty selection or
     * when the selected text cannot be read.
     */
    private void applyComposition() {
        if (selectionStart != selectionEnd) {
            // The composing range is rebuilt only when it is inactive or set at other positions;
            // repeated presses on the same selection keep cycling it.
            if (!composingRange.isActive() || !composingRange.isSetAt(selectionStart, selectionEnd)) {
                CharSequence text = connection.getSelectedText(0);
                if (!TextUtils.isEmpty(text)) {
                    SettingsValues values = SettingsManager.getInstance().getKeyboardSettings();
                    composingRange.initialize(selectionStart, selectionEnd, text.toString(),
                            values.locale, values.wordSeparators);
                    // Trimming may shrink the range, and the editor's selection is moved to match
                    // before rotating.
                    composingRange.trim();
                    if (!composingRange.isSetAt(selectionStart, selectionEnd)) {
                        selectionStart = composingRange.getNewCursorStart();
                        selectionEnd = composingRange.getNewCursorEnd();
                        connection.setSelection(selectionStart, selectionEnd);
                    }
                } else {
                    return;
                }
            }
            // The selection is replaced by the next capitalisation: cursor to the end, delete the
            // length, commit the new string, then reselect it from the range's new positions.
            composingRange.rotate();
            int length = selectionEnd - selectionStart;
            connection.setSelection(selectionEnd, selectionEnd);
            connection.deleteSurroundingText(length, 0);
            connection.commitText(composingRange.getRecapitalizedString(), 0);
            selectionStart = composingRange.getNewCursorStart();
            selectionEnd = composingRange.getNewCursorEnd();
            connection.setSelection(selectionStart, selectionEnd);
            KeyboardSwitcher.getInstance().updateShiftState();
        }
    }

    private EditorInfo getEditorInfo() {
        return ime.getCurrentEditorInfo();
    }

    /**
     * 0 makes the next space's gap equal to the whole uptime, so it cannot fall inside the
     * double-space window.
     */
    private void resetTimestamp() {
        lastKeyTime = 0;
    }

    /**
     * The worker starts as NO_OP_DISPATCHER; startSuggestionWorker must be called before
     * suggestions are computed.
     */
    public InputHandler(LatinIME ime, DictionaryFacilitator dictionaries) {
        super();
        this.ime = ime;
        wordComposer = new WordComposer();
        connection = new RichInputConnection(this.ime);
        suggestionWorker = AsyncDispatcher.NO_OP_DISPATCHER;
        suggester = new DictionaryUpdater(dictionaries);
        this.dictionaries = dictionaries;
    }

    private boolean isVoiceActive() {
        return LatinIME.inputState.isVoiceActive();
    }

    private boolean isSecondModeActive() {
        return LatinIME.inputState.isSecondModeActive();
    }

    private boolean isThirdModeActive() {
        return LatinIME.inputState.isThirdModeActive();
    }

    //called when users press on the suggestions
    public InputTransaction handleSuggestionInput(final int index, final SuggestionResult.Suggestion suggestion,
                                              final CompletionInfo[] applicationSpecifiedCompletions, LatinIME.UIHandler imeHandler) {
        // Commits a picked suggestion, or passes a one-char pick from the punctuation list on as a
        // key event.
        final String suggesionStr = suggestion.word;
        final SettingsValues current = SettingsManager.getInstance().getKeyboardSettings();

        InputTransaction transaction;

        // A single-char suggestion while the punctuation list is shown is handled like typing that
        // character.
        if (suggesionStr.length() == 1
                && isComposingSameWord()) {
            transaction = handleKeyInput(current,
                    InputEvent.createPunctuationSuggestionPickedEvent(suggestion), imeHandler);
        } else {
            // Other picks build their own transaction with a suggestion-picked event and do their
            // edits in one batch edit.
            transaction = new InputTransaction(current,
                    InputEvent.createSuggestionPickedEvent(suggestion), SystemClock.uptimeMillis(), composingState,
                    KeyboardSwitcher.getInstance().getKeyboardShiftMode());
            transaction.setDidAffectContents();
            connection.beginBatchEdit();
            // A pending automatic space is inserted first unless the pick starts with a separator
            // that is not usually preceded by a space.
            if (4 == composingState
                    && suggesionStr.length() > 0 && !wordComposer.isBatchMode()) {
                final int codePoint = Character.codePointAt(suggesionStr, 0);
                if (!current.isWordSeparator(codePoint) || current.isUsuallyPrecededBySpace(codePoint)) {
                    handleSpaceAfterWord(current);
                }
            }
            // An application completion is used only when index is a valid index into the array.
            if (current.isApplicationSpecifiedCompletionsOn()
                    && applicationSpecifiedCompletions != null && index >= 0
                    && index < applicationSpecifiedCompletions.length) {
                // An application completion replaces everything: suggestions are cleared, the
                // composer and correction state are reset and the editor commits the completion
                // itself.
                suggestedWords = SuggestionResult.EMPTY;
                if (ime.suggestionStripView != null) ime.suggestionStripView.clear();
                transaction.requireShiftUpdate(1);
                resetComposer(true/* updatePrevCorrection */);
                CompletionInfo tempCompletionInfo =
                        applicationSpecifiedCompletions[index];
                connection.commitCompletion(tempCompletionInfo);
                connection.endBatchEdit();
            } else {
                // The pick is committed with trigger type 1 and no separator, and state 4 asks for
                // a space before the next word.
                inputDirty = true;
                commitWord(current, suggesionStr, 1, "");
                connection.endBatchEdit();
                composingState = 4;
                transaction.requireShiftUpdate(1);
                // Kinds 0 and 10 are offered for the user dictionary when the word is not valid in
                // the dictionaries.
                boolean rejectPrompt = (0 == suggestion.kind
                        || 10 == suggestion.kind);
                boolean commit = null != suggester
                        && rejectPrompt
                        && !AutoCorrectionUtils.isValidWord(dictionaries, suggesionStr, true);
                // The add-to-dictionary hint is shown only if the user dictionary exists and is
                // enabled; otherwise a strip update is posted.
                UserBinaryDictionary store = (UserBinaryDictionary) dictionaries.getDictionary("user");
                if (commit && null != store && store.isEnabled()) {
                    ime.suggestionStripView.showAddToDictionaryHint(suggesionStr, current.hintToSaveText);
                } else {
                    imeHandler.postUpdateSuggestionStrip();
                }
                updateDangoButton(false, imeHandler);
                updateVoiceState(false);
            }
        }
        return transaction;
    }

    /**
     * The first call creates the worker; later calls keep it and only cancel its pending work.
     */
    public void startSuggestionWorker() {
        if (AsyncDispatcher.NO_OP_DISPATCHER == suggestionWorker) {
            suggestionWorker = new AsyncDispatcher(ime, this);
        } else {
            suggestionWorker.cancelPending();
        }
    }

    public void triggerImeAction(int actionId) {
        connection.performEditorAction(actionId);
    }

    public void setSelection(final int start, final int end) {
        selectionStart = start;
        selectionEnd = end;
    }

    public void requestSuggestions(LatinIME.UIHandler imeHandler) {
        // Each request gets a new sequence number, and earlier strip updates, pending writes,
        // links and stickers are cancelled first.
        batchSequence++;
        imeHandler.cancelUpdateSuggestionStrip();
        if (suggestionWorker != AsyncDispatcher.NO_OP_DISPATCHER) {
            suggestionWorker.cancelPendingWrites();
        }
        final SettingsValues current = SettingsManager.getInstance().getKeyboardSettings();

        imeHandler.cancelPendingLinks();
        imeHandler.cancelPendingStickers();
        if (suggester != null && current.isSuggestionsRequested(ime.getDisplayOrientation())) {
            // Suggestions are computed while a word is composed or when next-word prediction is
            // on; otherwise the punctuation list is shown.
            if (wordComposer.isComposingWord() || current.bigramPredictionEnabled) {
                // The callback keeps its own copy of the sequence number and ignores the result
                // once a newer request or release has happened.
                final int token = batchSequence;
                final long startTimeMillis = SystemClock.elapsedRealtime();
                suggestionWorker.fetchSuggestions(0, -1,
                        new DictionaryUpdater.ResultCallback() {
                            @Override
                            public void onResult(SuggestionResult result) {
                                // ignore results of an outdated request
                                if (suggestionWorker != AsyncDispatcher.NO_OP_DISPATCHER && token == batchSequence) {
                                    imeHandler.removeMessages(18);
                                    if (!result.isEmpty()) {
                                        ime.onSuggestionsUpdated(result, result.getWord(0));
                                    }
                                    StatisticsLogger.onSuggestionsComputed(startTimeMillis);
                                    imeHandler.sendMessage(imeHandler.obtainMessage(
                                            17, 0, 0, result));
                                }
                            }
                        });
                // Message 18 is posted 200 ms later; a current result removes it before sending
                // its own message 17 with the result.
                imeHandler.sendMessageDelayed(imeHandler.obtainMessage(18), 200);
            } else {
                ime.setPunctuationSuggestions();
            }
        }
    }

    /**
     * Applies the top result of a gesture: with phrase gestures, complete words up to the last
     * space are committed and the rest stays composing.
     */
    public void onSuggestionsReady(SuggestionResult result) {
        final SettingsValues current = SettingsManager.getInstance().getKeyboardSettings();
        final String rawSuggestion = result.isEmpty() ? null : result.getWord(0);
        if (!TextUtils.isEmpty(rawSuggestion)) {
            connection.beginBatchEdit();
            // A pending automatic space goes in before the gesture text.
            if (4 == composingState) {
                handleSpaceAfterWord(current);
            }

            if (current.phraseGestureEnabled) {
                // commit up to the last space and keep composing the rest
                int stopPos = rawSuggestion.lastIndexOf(' ') + 1;
                // stopPos is one past the last space, e.g. "see you later" gives 8: "see you " is
                // committed and "later" stays composing; with no space it is 0 and the whole text
                // is composed.
                if (0 != stopPos) {
                    connection.commitText(rawSuggestion.substring(0, stopPos), 1);
                    ime.showSuggestionStrip(result.getSuggestionsForLastWord());
                }
                String continueStr = rawSuggestion.substring(stopPos);
                wordComposer.setBatchInputWord(continueStr);
                connection.setComposingText(continueStr, 1);
            } else {
                wordComposer.setBatchInputWord(rawSuggestion);
                connection.setComposingText(rawSuggestion, 1);
            }

            inputDirty = true;
            connection.endBatchEdit();
            // The gesture word is followed by state 4, so the next word gets a space
            // automatically.
            composingState = 4;
            KeyboardSwitcher.getInstance().updateShiftState();
        }
    }

    /**
     * Commits the typed word without auto-correction and finishes the editor's composing text in
     * one batch edit.
     */
    public void commitComposing(SettingsValues current) {
        if (wordComposer.isComposingWord()) {
            connection.beginBatchEdit();
            commitCurrentWord(current, "");
            connection.finishComposingText();
            connection.endBatchEdit();
        }
    }

    /**
     * Prepares for a gesture: the word in progress is finished or committed, and state 4 is set
     * when the gesture will need a space before it.
     */
    public void startBatchInput(SettingsValues current, LatinIME.UIHandler imeHandler) {
        try {
            suggestionWorker.markReady();
            imeHandler.cancelUpdateSuggestionStrip();
            connection.beginBatchEdit();
            if (wordComposer.isComposingWord()) {
                int size = wordComposer.size();
                // A cursor inside the word ends the composition; a word of at most one character
                // is auto-corrected, a longer one takes suggestion 0 and is committed as typed.
                if (wordComposer.isCursorFrontOrMiddleOfComposingWord()) {
                    finishComposing(selectionStart);
                } else if (size <= 1) {
                    SuggestionDispatcher.getInstance().updateSuggestions(false, wordComposer, suggestedWords, 5);
                    commitAutoCorrection(current, "", imeHandler);
                } else {
                    SuggestionDispatcher.getInstance().pickSuggestion(0, false, wordComposer, suggestedWords, 5);
                    commitCurrentWord(current, "");
                }
                inputDirty = true;
            }
            // A letter, digit or a character usually followed by a space before the cursor means
            // the gesture word needs a space first.
            int codePoint = connection.getCodePointBeforeCursor();
            if (Character.isLetterOrDigit(codePoint) || current.isUsuallyFollowedBySpace(codePoint)) {
                composingState = 4;
            }
            connection.endBatchEdit();
            // The caps mode for the gesture word is captured after the commit, when shift reflects
            // the new position.
            wordComposer.setCapsModeAtStart(getKeyboardMode(current));
            StatsReporter.stop();
        } catch (NullPointerException e) {
            LogUtils.error("NPE when onStartBatchInput");
        }
    }

    /**
     * Commits the word's auto-correction if there is one, else the typed word, and reports a
     * replacement to the editor as a correction.
     */
    public void commitAutoCorrection(SettingsValues current,
                                     String separator, LatinIME.UIHandler imeHandler) {
        // A pending suggestion update is requested first, so the auto-correction is computed from
        // the word as it stands.
        if (imeHandler.hasPendingUpdateSuggestions()) {
            requestSuggestions(imeHandler);
        }

        final String replaced = wordComposer.getAutoCorrectionOrNull();
        final String typed = wordComposer.getTypedWord();
        final String replace = (null == replaced) ? typed : replaced;

        if (replace != null) {
            // An auto-correction with an empty typed word is treated as impossible and throws.
            if (TextUtils.isEmpty(typed)) throw new RuntimeException("We have an auto-correction but the typed word is empty? Impossible! I must commit suicide.");

            inputDirty = true;

            commitWord(current, replace, 2, separator);

            if (!typed.equals(replace)) {
                StatisticsLogger.onAutoCorrection();
                // The correction starts where the typed word began, e.g. selectionEnd 10 and "teh"
                // replaced by "the" gives offset 7.
                final CorrectionInfo correctionInfo = new CorrectionInfo(
                        selectionEnd - typed.length(), typed, replace);
                connection.commitCorrection(correctionInfo);
            }
        }
    }

    /**
     * Feeds gesture points to the worker; with phrase gestures on, the first word of an
     * auto-commit candidate is committed during the gesture.
     */
    public void updateBatchInput(BatchInputPoints batchInputPoints) {
        try {
            if (!SettingsManager.getInstance().getKeyboardSettings().phraseGestureEnabled) {
            } else {
                if (connection == null) return;
                final SettingsValues current = SettingsManager.getInstance().getKeyboardSettings();
                final SuggestionResult.Suggestion firstSuggestion = suggestedWords.getAutoCommitCandidate();
                // Only suggestions of the current batch or later, whose dictionary allows
                // auto-commit, commit their first word.
                if (firstSuggestion != null && suggestedWords.sequenceNumber
                        >= batchIndex && firstSuggestion.sourceDictionary.shouldAutoCommit(firstSuggestion)) {
                    // The candidate is split at the first space; the touch points are shifted past
                    // those of the committed word and a space goes in before it.
                    final String[] commitSplits = firstSuggestion.word.split(" ", 2);
                    batchInputPoints.shift(firstSuggestion.indexOfTouchPointOfSecondWord);
                    handleSpaceAfterWord(current);
                    connection.commitText(commitSplits[0], 0);
                    composingState = 4;
                    KeyboardSwitcher.getInstance().updateShiftState();
                    // Later words are composed as new ones: state 4, fresh shift and caps mode,
                    // and the next batch index.
                    wordComposer.setCapsModeAtStart(getKeyboardMode(current));
                    batchIndex++;
                }
            }
            // The worker receives the (possibly shifted) points with the current batch index.
            suggestionWorker.postInput(batchInputPoints, batchIndex);
        } catch (NullPointerException e) {
            LogUtils.error("NPE in onUpdateBatchInput");
        }
    }

    /**
     * With updatePrevCorrection false the last commit stays revertible.
     */
    public void resetComposer(boolean updatePrevCorrection) {
        wordComposer.reset();
        if (updatePrevCorrection) {
            currentCorrection = CorrectionState.NONE;
        }
    }

    /**
     * Rebuilds the connection caches at the cursor, retrying by posting up to subSec more times;
     * when done or out of retries it refreshes the cursor and keyboard and resumes suggestions if
     * doubleSpace is set and no voice or second mode is active.
     */
    public void handleDelayedBackspace(boolean doubleSpace, int subSec, LatinIME.UIHandler imeHandler) {
        if (!connection.resetCachesUponCursorMove(selectionStart, false) && subSec > 0) {
            imeHandler.postResetCaches(doubleSpace, subSec - 1);
        } else {
            updateCursorPosition();
            KeyboardSwitcher.getInstance().loadKeyboard(getEditorInfo(), SettingsManager.getInstance().getKeyboardSettings());
            if (doubleSpace && !isVoiceActive() && !isSecondModeActive()) {
                imeHandler.postResumeSuggestions();
            }
        }
    }

    /**
     * The update is posted only when DangoManager reports it is available.
     */
    public void updateDangoButton(boolean restart, LatinIME.UIHandler imeHandler) {
        if (DangoManager.getInstance().isAvailable()) {
            imeHandler.postUpdateDango(restart);
        }
    }

    /**
     * Returns false when the change was the echo of our own edit or an expected late update;
     * listeners are told in every case.
     */
    public boolean onSelectionChanged(int oneDotOldSelStart, int oneDotOldSelEnd,
                                      int newSelStart, int newSelEnd,
                                      int compositionSpanStart, int compositionSpanEnd) {
        boolean handled = true;
        // Differs when the editor's selection no longer matches what was stored here.
        final boolean selectionChangedOrSafeToReset =
                (selectionStart != newSelStart) || (selectionEnd != newSelEnd);
        // The editor reports no composition span when both ends are -1.
        final boolean durationExpired =
                compositionSpanStart == -1 && compositionSpanEnd == -1;

        // A change not caused here clears the space state and usually ends the composition.
        if (!inputDirty && !connection.isBelatedExpectedUpdate(oneDotOldSelStart, newSelStart)) {
            composingState = 0;
            // Keep the composition only when the cursor moved inside the composing word
            if ((selectionChangedOrSafeToReset || !wordComposer.isComposingWord() || durationExpired)
                    && ((oneDotOldSelStart != oneDotOldSelEnd || newSelStart != newSelEnd)
                    || !wordComposer.moveCursorBy(newSelStart - oneDotOldSelStart))) {
                // The composition is kept only when nothing differs and a composition span exists,
                // or when both old and new selections are collapsed and the word accepts moving
                // its cursor by the difference.
                finishComposing(newSelStart);
            } else {
                connection.resetCachesUponCursorMove(newSelStart, false);
            }
            composingRange.deactivate();
            inputDirty = false;
            selectionStart = newSelStart;
            selectionEnd = newSelEnd;
        } else {
            inputDirty = false;
            selectionStart = newSelStart;
            selectionEnd = newSelEnd;
            handled = false;
        }
        // The CopyOnWriteArrayList allows listeners to be added or removed while they are being
        // called.
        for (InputUpdateListener listener : inputUpdateListeners) {
            listener.onInputUpdate(oneDotOldSelStart, oneDotOldSelEnd, newSelStart, newSelEnd,
                    compositionSpanStart, compositionSpanEnd);
        }
        return handled;
    }

    public boolean isDisplayingText() {
        return displayingText;
    }

    /**
     * Handles one key, following the event's nextEvent chain, within a single batch edit, and
     * deactivates the last commit's revert unless this key auto-corrected.
     */
    public InputTransaction handleKeyInput(SettingsValues current, InputEvent event, LatinIME.UIHandler imeHandler) {
        long startTimeMillis = SystemClock.elapsedRealtime();
        InputTransaction inputTransaction = new InputTransaction(current, event,
                SystemClock.uptimeMillis(), composingState, getKeyboardMode(current));

        // The backspace run ends on any other key or after a gap of more than 200 ms, e.g. presses
        // at 1000 and 1150 continue it, at 1000 and 1300 do not.
        if (event.keyCode != -5
                || inputTransaction.timestamp > lastBatchTime + 200)
            backspaceCount = 0;

        lastBatchTime = inputTransaction.timestamp;
        connection.beginBatchEdit();
        // Without a composing word the auto-correction display is turned off before handling the
        // key.
        if (!wordComposer.isComposingWord()) displayingText = false;

        // Only a space keeps the double-space timer; every other key clears it.
        if (event.codePoint != ' ') {
            resetTimestamp();
        }

        // Each event in the chain goes to the no-op, control-key or action-key handler.
        for (InputEvent chainEvent = event; null != chainEvent;
                chainEvent = chainEvent.nextEvent) {
            if (chainEvent.isConsumed()) handleNoOp(chainEvent, inputTransaction);
            else if (chainEvent.isFunctionalKeyEvent()) handleControlKey(chainEvent, inputTransaction, imeHandler);
            else handleActionKey(chainEvent, inputTransaction, imeHandler);
        }

        // Keys -1, -2 and -3 leave the last commit revertible, as does an auto-correction made by
        // this key.
        if (!inputTransaction.didAutoCorrect()
                && event.keyCode != -1 && event.keyCode != -2
                && event.keyCode != -3) {
            currentCorrection.deactivate();
        }

        // Only a backspace may still use pendingText; every other key drops it.
        if (-5 != event.keyCode) {
            pendingText = null;
        }
        connection.endBatchEdit();
        StatisticsLogger.onKeyHandled(
                hasTypedSinceCommit, event.codePoint, startTimeMillis);
        return inputTransaction;
    }

    /**
     * Clears per-field state: composer, correction, space and backspace state, composing range,
     * suggestions and the double-space timer, and cancels queued worker tasks.
     */
    public void reset() {
        pendingText = null;
        resetComposer(true);
        backspaceCount = 0;
        composingState = 0;
        composingRange.deactivate();
        pendingKeyTimes.clear();
        suggestedWords = SuggestionResult.EMPTY;
        resetTimestamp();
        if (suggestionWorker != AsyncDispatcher.NO_OP_DISPATCHER) {
            suggestionWorker.cancelPending();
        }
    }
    /** Told of every change of the editor's selection (the chat menu bar's item states). */
    private final CopyOnWriteArrayList<InputUpdateListener> inputUpdateListeners =
            new CopyOnWriteArrayList<>();

    /**
     * Null and duplicate listeners are ignored.
     */
    public void addInputUpdateListener(InputUpdateListener listener) {
        if (listener != null && !inputUpdateListeners.contains(listener)) {
            inputUpdateListeners.add(listener);
        }
    }

    public void removeInputUpdateListener(InputUpdateListener listener) {
        inputUpdateListeners.remove(listener);
    }

    /** Ends the word being composed: it stays as shown, and the next letter starts a new word. */
    public void finishComposing() {
        finishComposing(connection.getCursorPosition());
    }

    /**
     * The cursor was put between two "~" (strike-through). "~" is no word separator, so the word
     * typed next would take it in: that word starts afresh at the cursor.
     */
    public void handleStrikeThroughInsert() {
        finishComposing(connection.getCursorPosition());
    }

    /** The keyboard's mode for the editor (KeyboardId.MODE_*; 2 is an e-mail field). */
    public int getInputMode() {
        return KeyboardSwitcher.getInstance().getKeyboardMode();
    }

    /**
     * Builds InputAttributes from the current EditorInfo to read whether it is a password field.
     */
    public boolean isPasswordInput() {
        return new InputAttributes(getEditorInfo(), false).isPasswordField;
    }

    /**
     * True only for an editor whose input class is TYPE_CLASS_NUMBER; without EditorInfo it is
     * false.
     */
    public boolean isNumberInput() {
        final EditorInfo editorInfo = getEditorInfo();
        return editorInfo != null
                && (editorInfo.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER;
    }

    public String getCurrentPackageName() {
        return ime.getCurrentPackageName();
    }

    /**
     * Sends a down and an up event as from a virtual soft keyboard; both share the down time.
     */
    public void sendKeyPress(final int keyCode) {
        final long eventTime = SystemClock.uptimeMillis();
        connection.sendKeyEvent(new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode,
                0/*repeatCount*/, 0/*metaState*/, KeyCharacterMap.VIRTUAL_KEYBOARD, 0/*scanCode*/,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
        connection.sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), eventTime, KeyEvent.ACTION_UP, keyCode,
                0/*repeatCount*/, 0/*metaState*/, KeyCharacterMap.VIRTUAL_KEYBOARD, 0/*scanCode*/,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }

    /**
     * Requests navigation and app link info from the worker and shows each non-null result;
     * nothing happens without a worker or when both kinds are disabled.
     */
    public void showExpandSuggestions(LatinIME.UIHandler imeHandler) {
        boolean navLinksEnabled = NavigationManager.isNavLinkEnabled();
        boolean appLinksEnabled = NavigationManager.isAppLinkEnabled();
        //The suggestion is unavailable.
        if (suggestionWorker == AsyncDispatcher.NO_OP_DISPATCHER) {
            return;
        }
        if (suggestionWorker.handler != null && (navLinksEnabled || appLinksEnabled)) {
            imeHandler.cancelExpandUpdate();
            ExpandInfo expandInfo = new ExpandInfo();
            // An ExpandInfo with key 3 set to true is shown before the link requests are made.
            expandInfo.put(3, Boolean.valueOf(true));
            KeyboardSwitcher.getInstance().showExpandInfo(expandInfo);
            if (navLinksEnabled) {
                final ResultHolder<SuggestionResult> navHolder =
                        new ResultHolder<>();
                // Navigation links use message 5 and app links message 6, each read back through
                // its own holder.
                postSuggestionCallback(navHolder, 5);
                SuggestionResult result = navHolder.get(null, 200);
                if (result != null) {
                    ExpandInfo expandInfoLink = NavigationManager.buildNavLinkInfo(result);
                    if (expandInfoLink != null) {
                        KeyboardSwitcher.getInstance().showExpandInfo(expandInfoLink);
                    }
                }
            }
            if (appLinksEnabled) {
                final ResultHolder<SuggestionResult> appHolder =
                        new ResultHolder<>();
                postSuggestionCallback(appHolder, 6);
                SuggestionResult result = appHolder.get(null, 200);
                if (result != null) {
                    ExpandInfo expandInfoLink = NavigationManager.buildAppLinkInfo(result);
                    if (expandInfoLink != null) {
                        KeyboardSwitcher.getInstance().showExpandInfo(expandInfoLink);
                    }
                }
            }
        }
    }

    public void setSuggestedWords(SuggestionResult result) {
        suggestedWords = result;
    }

    /**
     * A space is inserted only when automatic spaces are on, the language uses spaces and the text
     * before the cursor does not look like a URL.
     */
    public void handleSpaceAfterWord(SettingsValues current) {
        if (current.shouldInsertSpacesAutomatically()) {
            if (current.currentLanguageHasSpaces && !connection.textBeforeCursorLooksLikeUrl()) {
                insertSymbol(' ');
            }
        }
    }

    /**
     * Passes the gesture points with the current batch index to the worker and moves on to the
     * next index.
     */
    public void addBatchPoint(BatchInputPoints batchInputPoints) {
        suggestionWorker.learnWord(batchInputPoints, batchIndex);
        batchIndex += 1;
    }

    /**
     * Skipped while the voice panel is showing; true hides shown sticker suggestions before the
     * predictor is told that composing changed.
     */
    public void updateVoiceState(boolean start) {
        if (StickerSuggestionManager.getInstance().isEnabled()) {
            if (!PopupManager.getInstance().isShowing(VoicePanel.class)) {
                if (start) StickerSuggestionManager.getInstance().hide();
                ime.stickerPredictor.onComposingChanged(start);
            }
        }
    }

    /**
     * Posts message 3 with arg1 1 for a restart, reads the worker's answer from the holder and
     * passes a non-null result to DangoManager.
     */
    public void showDangoSuggestions(boolean restart, LatinIME.UIHandler imeHandler) {
        if (suggestionWorker != AsyncDispatcher.NO_OP_DISPATCHER
                && suggestionWorker.handler != null) {
            imeHandler.cancelDangoUpdate();
            final ResultHolder<SuggestionResult> holder =
                    new ResultHolder<>();
            suggestionWorker.handler.obtainMessage(3,
                    restart ? 1 : 0/*arg1*/,
                    0/*arg2*/,
                    new DictionaryUpdater.ResultCallback() {
                        @Override
                        public void onResult(SuggestionResult result) {
                            holder.set(result);
                        }
                    })
                    .sendToTarget();
            SuggestionResult result = holder.get(null, 200);
            if (result != null) {
                DangoManager.getInstance().onSuggestions(result, restart);
            }
        }
    }

    /**
     * Returns the editor's caps-mode flags at the cursor, or 0 with voice or third mode active,
     * with auto-cap off or without EditorInfo.
     */
    public int getInputFlags(SettingsValues current) {
        int flags = 0;
        if (isVoiceActive() || isThirdModeActive()) {
            return 0;
        }

        if (!current.autoCap) {
            return 0;
        }

        final EditorInfo editorInfo = getEditorInfo();
        if (editorInfo != null) {
            final int inputType = editorInfo.inputType;
            // The last argument is true in space state 4, when a space is still to come before the
            // next word.
            flags = connection.getCursorCapsMode(inputType, current, 4 == composingState);
        }

        return flags;
    }

    /**
     * Clean internal states and stop all async works.
     */
    public void finishInput() {
        // The editor's composing text is finished before the composer is reset, so the word stays
        // in the field.
        if (wordComposer.isComposingWord()) {
            connection.finishComposingText();
        }
        resetComposer(true/* updatePrevCorrection */);
        // Any queued worker task is cancelled; the worker itself stays for the next field.
        suggestionWorker.cancelPending();
    }

    /**
     * With a collapsed cursor touching a word, resumes composing that word and shows its
     * suggestions, taken from the text's suggestion spans or computed by the worker.
     */
    public void offerSpanSuggestions(LatinIME.UIHandler imeHandler) {
        if (!ime.isSuggestionsRequested() || !SettingsManager.getInstance().getKeyboardSettings().currentLanguageHasSpaces) {
            return;
        }
        // Don't handle when user select words.
        if (selectionStart != selectionEnd || selectionStart < 0) {
            return;
        }
        SettingsValues current = SettingsManager.getInstance().getKeyboardSettings();
        if (!connection.isCursorTouchingWord(current)) {
            return;
        }
        // The word around the cursor is split by the current word separators; an empty or missing
        // word stops here.
        WordSpanInfo wordSpanInfo = connection.getWordRangeAtCursor(current.wordSeparators, 0);
        if (wordSpanInfo == null || wordSpanInfo.length() <= 0) {
            return;
        }
        // A word reaching further back than selectionStart cannot be mapped to editor offsets, so
        // it is skipped.
        int wordLen = wordSpanInfo.charsBeforeCursor();
        if (wordLen > selectionStart) {
            return;
        }

        final ArrayList<SuggestionResult.Suggestion> squeezeSuggestions = CollectionUtils.newArrayList();
        final String typed = wordSpanInfo.word.toString();
        if (isWordStartChar(typed, current)) {
            int suggestionIndex = 0;
            // Span suggestions other than the word itself are scored 18 minus their 1-based
            // position across all spans, e.g. two spans with "a","b" and "c" give 17, 16 and 15.
            for (final SuggestionSpan span : wordSpanInfo.getSuggestionSpans()) {
                for (final String suggestion : span.getSuggestions()) {
                    suggestionIndex++;
                    if (!TextUtils.equals(suggestion, typed)) {
                        ((ArrayList<SuggestionResult.Suggestion>) squeezeSuggestions).add(new SuggestionResult.Suggestion(suggestion, (18 - suggestionIndex), 9, Dictionary.DICTIONARY_RESUMED, -1, -1));
                    }
                }
            }

            wordComposer.setComposingWord(typed, KeyboardSwitcher.getInstance().getKeyboard());
            wordComposer.setCursorPositionWithinWord(typed.codePointCount(0, wordLen));
            // The composing region spans the whole word, e.g. cursor 10 with 3 chars before and 2
            // after gives 7..12.
            connection.setComposingRegion(selectionStart - wordLen, selectionEnd + wordSpanInfo.charsAfterCursor());
            StatisticsLogger.onResumeSuggestions(wordComposer.getTypedWord());
            // Without span suggestions the worker computes them; more than one result drops the
            // typed word before showing.
            if (squeezeSuggestions.isEmpty()) {
                suggestionWorker.postRequest(0, -1,
                        new DictionaryUpdater.ResultCallback() {
                            @Override
                            public void onResult(SuggestionResult result) {
                                SuggestionResult showingSuggestions =
                                        result.size() > 1 ? result.getSuggestionsExcludingTypedWord() : result;
                                applySuggestions(showingSuggestions, typed, imeHandler);
                            }
                        });
            } else {
                SuggestionResult squeezeSuggestionSet =
                        new SuggestionResult(squeezeSuggestions, true,
                                false, false,
                                false, false);
                applySuggestions(squeezeSuggestionSet, typed, imeHandler);
            }
        }
    }

    /**
     * Skipped while the voice panel is showing; false hides shown sticker suggestions before the
     * predictor is told of the typed text.
     */
    public void updateVoiceIndicator(boolean active) {
        if (StickerSuggestionManager.getInstance().isEnabled()) {
            if (!PopupManager.getInstance().isShowing(VoicePanel.class)) {
                if (!active) StickerSuggestionManager.getInstance().hide();
                ime.stickerPredictor.onTextTyped(active);
            }
        }
    }

    /**
     * Posts message 4 with arg1 1 for a restart, replacing any pending one, and shows a non-null
     * result when the expand bar is enabled.
     */
    public void showSuggestionPanel(boolean restart, LatinIME.UIHandler imeHandler) {
        imeHandler.cancelExpandBarUpdate();
        if (suggestionWorker != AsyncDispatcher.NO_OP_DISPATCHER
                && suggestionWorker.handler != null) {
            final ResultHolder<SuggestionResult> holder =
                    new ResultHolder<>();
            suggestionWorker.handler.removeMessages(4);
            suggestionWorker.handler.obtainMessage(4,
                    restart ? 1 : 0/*arg1*/,
                    0/*arg2*/,
                    new DictionaryUpdater.ResultCallback() {
                        @Override
                        public void onResult(SuggestionResult result) {
                            holder.set(result);
                        }
                    })
                    .sendToTarget();
            SuggestionResult result = holder.get(null, 200);
            if (result != null && NavigationManager.isExpandBarEnabled()) {
                KeyboardSwitcher.getInstance().showExpandInfo(NavigationManager.buildExpandInfo(result));
            }
        }
    }

    /**
     * Commits the typed word without auto-correction, then hides the IME and tells the main
     * keyboard view it is hidden.
     */
    public void closeKeyboard() {
        SuggestionDispatcher.getInstance().updateSuggestions(false, wordComposer, suggestedWords, 7);
        commitCurrentWord(SettingsManager.getInstance().getKeyboardSettings(), "");
        ime.requestHideSelf(0/* flags */);
        final MainKeyboardView mainKeyboardView = KeyboardSwitcher.getInstance().getMainKeyboardView();
        if (mainKeyboardView != null) {
            mainKeyboardView.onHide();
        }
    }

    /**
     * Requests suggestions only for a collapsed cursor that is not at offset 0, capturing caps
     * mode first.
     */
    public void refreshSuggestions(LatinIME.UIHandler imeHandler) {
        final SettingsValues current = SettingsManager.getInstance().getKeyboardSettings();
        if (selectionStart == selectionEnd) {
            if (selectionStart != 0) {
                wordComposer.setCapsModeAtStart(getKeyboardMode(current));
                requestSuggestions(imeHandler);
            }
        }
    }

    /**
     * Re-renders the composing word only when the flag really changes and a word is composing;
     * otherwise the flag is left as it was.
     */
    public void setDisplayingText(boolean displayingText) {
        final boolean wasAutoCorrect = this.displayingText;
        if (wasAutoCorrect != displayingText
                && wordComposer.isComposingWord()) {
            this.displayingText = displayingText;
            final CharSequence composingText = toDisplayText(wordComposer.getTypedWord());
            connection.setComposingText(composingText, 1);
        }
    }

    /**
     * True when the shown list is the settings' punctuation list, compared by identity.
     */
    boolean isComposingSameWord() {
        return suggestedWords != null
                && SettingsManager.getInstance().getKeyboardSettings().suggestPuncList == suggestedWords;
    }

    /**
     * Estimates the cursor from up to 1024 chars before it: a shorter text gives the exact offset,
     * a full 1024 is only a lower bound and replaces selectionStart only when larger.
     */
    public void updateCursorPosition() {
        CharSequence text = connection.getTextBeforeCursor(1024, 0);
        if (null == text) {
            selectionStart = selectionEnd = -1;
        } else {
            int length = text.length();
            if (length > selectionStart ||
                    (length < 1024 && selectionStart < 1024)) {
                selectionStart = length;
                // selectionEnd is raised so the range never ends before it starts.
                if (selectionStart > selectionEnd) {
                    selectionEnd = selectionStart;
                }
            }
        }
    }

    /**
     * Returns the composing range's current mode while it is active at the current selection, else
     * -1.
     */
    public int getSuggestedIndex() {
        int index = -1;
        if (composingRange.isActive()) {
            if (composingRange.isSetAt(selectionStart, selectionEnd)) {
                index = composingRange.getCurrentMode();
            }
        }
        return index;
    }

    /**
     * Asks the worker for a sticker with message 7; a true pair with a non-empty sticker list
     * shows it, any other answer hides the stickers, and no answer changes nothing.
     */
    public void showStickerSuggestion() {
        if (suggestionWorker != AsyncDispatcher.NO_OP_DISPATCHER && suggestionWorker.handler != null) {
            ime.stickerPredictor.onRequestStickers();
            final ResultHolder<Pair> holder = new ResultHolder<>();
            suggestionWorker.handler.obtainMessage(7,
                    new DictionaryUpdater.WordCallback() {
                        @Override
                        public void onCancelSuggestedSticker() {
                            if (LogUtils.isLoggable("Sticker2")) {
                                Log.v("Sticker2", "onCancelSuggestedSticker2");
                            }
                            holder.set(new Pair(Boolean.valueOf(false), null));
                        }
                        @Override
                        public void onGetSuggestedSticker(StickerSuggestion sticker) {
                            if(LogUtils.isLoggable("Sticker2")){
                                Log.v("Sticker2", "onGetSuggestedSticker2");
                            }
                            holder.set(new Pair(Boolean.valueOf(true),sticker));
                        }
                    }).sendToTarget();
            final Pair result = holder.get(null, 200);
            if(LogUtils.isLoggable("Sticker2")){
                Log.v("Sticker2", "holder.get() " + (result != null ? result.toString() : "null"));
            }
            if (null != result) {
                if ((boolean) result.first) {
                    StickerSuggestion sticker = (StickerSuggestion) result.second;
                    if (sticker != null && sticker.stickers != null && sticker.stickers.size() > 0) {
                        StickerSuggestionManager.getInstance().show(sticker, getEditorInfo());
                    } else {
                        StickerSuggestionManager.getInstance().hide();
                    }
                } else {
                    StickerSuggestionManager.getInstance().hide();
                }
            }
        }
    }

    /**
     * Restores the backspace repeat state: no grace window, 200 ms delay and an empty repeat
     * count.
     */
    public void resetRepeat() {
        backspaceDeadline = 0;
        repeatDelay = 200;
        repeatCount = 0;
    }

    /** Serves the dictionaries of another language from now on; the old ones are closed. */
    public void setDictionaries(DictionaryFacilitator dictionaries) {
        // The old dictionaries are closed before the new ones and a new DictionaryUpdater take
        // their place.
        this.dictionaries.close();
        this.dictionaries = dictionaries;
        suggester = new DictionaryUpdater(dictionaries);
    }

    /**
     * The field switches to NO_OP_DISPATCHER before the old worker shuts down, so callbacks that
     * check it drop late results; the dictionaries are closed afterwards.
     */
    public void release() {
        AsyncDispatcher tmpWorker = suggestionWorker;
        suggestionWorker = AsyncDispatcher.NO_OP_DISPATCHER;
        tmpWorker.shutdown();
        dictionaries.close();
    }
}
