package com.android.inputmethod.events;

import com.android.inputmethod.latin.SuggestionResult;

/**
 * One input event for the input handler: a key press with its code point or functional key code,
 * its touch position, an optional text to commit and an optional chained event.
 */
public class InputEvent {
    /** No code point: the event is a functional key (its code is in keyCode). */
    public static final int NOT_A_CODE_POINT = -1;
    /** No key code: the event types a code point. */
    public static final int NOT_A_KEY_CODE = 0;
    /** Touch coordinate of an event that does not come from a touch. */
    public static final int NOT_A_COORDINATE = -1;
    /** The code of a key whose output is a text. */
    public static final int CODE_OUTPUT_TEXT = -4;

    private static final int FLAG_REPEAT = 0x1;
    private static final int FLAG_CONSUMED = 0x2;

    private static final int TYPE_KEYPRESS = 1;
    private static final int TYPE_SUGGESTION_PICKED = 2;

    private final int type;
    public final int codePoint;
    public final int keyCode;
    public final int x;
    public final int y;
    public final String text;
    public final InputEvent nextEvent;
    private final int flags;
    public final SuggestionResult.Suggestion suggestion;

    private InputEvent(int type, String text, int codePoint, int keyCode, int x, int y,
                       SuggestionResult.Suggestion suggestion, int flags, InputEvent next) {
        this.type = type;
        this.text = text;
        this.codePoint = codePoint;
        this.keyCode = keyCode;
        this.x = x;
        this.y = y;
        this.suggestion = suggestion;
        this.flags = flags;
        this.nextEvent = next;
    }

    public static InputEvent createSoftwareKeypressEvent(int codePoint, int keyCode, InputEvent next,
                                                         int x, int y, boolean isKeyRepeat) {
        return new InputEvent(TYPE_KEYPRESS, null, codePoint, keyCode, x, y, null,
                isKeyRepeat ? FLAG_REPEAT : 0, next);
    }

    /** A key event whose output is a whole text, typed with the code CODE_OUTPUT_TEXT. */
    public static InputEvent createSoftwareTextEvent(String text, int keyCode, int x, int y) {
        return new InputEvent(TYPE_KEYPRESS, text, CODE_OUTPUT_TEXT, keyCode, x, y, null, 0, null);
    }

    public static InputEvent createCodePointEvent(int codePoint, int x, int y) {
        return new InputEvent(TYPE_KEYPRESS, null, codePoint, NOT_A_KEY_CODE, x, y, null, 0, null);
    }

    /** A punctuation picked in the strip acts like a press of that character's key. */
    public static InputEvent createPunctuationSuggestionPickedEvent(SuggestionResult.Suggestion suggestion) {
        final int cp = suggestion.word.codePointAt(0);
        return new InputEvent(TYPE_SUGGESTION_PICKED, suggestion.word, cp, NOT_A_KEY_CODE,
                -3, -3, suggestion, 0, null);
    }

    public static InputEvent createSuggestionPickedEvent(SuggestionResult.Suggestion suggestion) {
        return new InputEvent(TYPE_SUGGESTION_PICKED, suggestion.word, NOT_A_CODE_POINT,
                NOT_A_KEY_CODE, NOT_A_COORDINATE, NOT_A_COORDINATE, suggestion, 0, null);
    }

    public boolean isKeyRepeat() {
        return 0 != (flags & FLAG_REPEAT);
    }

    public boolean isConsumed() {
        return 0 != (flags & FLAG_CONSUMED);
    }

    /** A functional key (shift, delete, symbols...) has no code point, only its key code. */
    public boolean isFunctionalKeyEvent() {
        return TYPE_KEYPRESS == type && NOT_A_CODE_POINT == codePoint;
    }

    public CharSequence getTextToCommit() {
        if (text != null) {
            return text;
        }
        if (codePoint >= 0) {
            return new String(Character.toChars(codePoint));
        }
        return "";
    }
}
