/*
 * Bridges the input method framework to a listener-owned Editable. getEditable returns the
 * listener's buffer, so the base class's default commit, compose and delete logic edits that
 * buffer directly. Each editing override runs the superclass first and then notifyChanged, which
 * sends the whole text, the cursor and the composing length to the listener. Key events are turned
 * here into the same buffer edits, while editor actions and rich content go to the listener
 * unchanged.
 */
package com.bralerix.open;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputContentInfo;

/**
 * The keyboard's input connection while a field of a web page in the open platform panel has the
 * focus. Edits change the listener's buffer, and every change is handed to the listener, which
 * writes it into the page's field.
 */
public class WebInputConnection extends BaseInputConnection {
    private final InputConnectionListener listener;
    /**
     * Comes from the EditorInfo when one is given, else IME_ACTION_GO; it is the action the enter
     * key triggers in sendKeyEvent.
     */
    private final int editorAction;

    public WebInputConnection(View view, InputConnectionListener listener, EditorInfo editorInfo) {
        // true selects full-editor mode, so the base class edits the Editable from getEditable
        // instead of turning committed text into key events.
        super(view, true);
        this.listener = listener;
        this.editorAction = editorInfo != null ? editorInfo.actionId : EditorInfo.IME_ACTION_GO;
    }

    @Override
    public Editable getEditable() {
        // The base class's editing methods all go through this, so they change the listener's
        // buffer in place.
        return listener.getBuffer();
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        // The superclass edit must finish before notifyChanged so the listener receives the text
        // after the change.
        boolean result = super.commitText(text, newCursorPosition);
        notifyChanged();
        return result;
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        boolean result = super.setComposingText(text, newCursorPosition);
        notifyChanged();
        return result;
    }

    @Override
    public boolean finishComposingText() {
        boolean result = super.finishComposingText();
        notifyChanged();
        return result;
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        boolean result = super.deleteSurroundingText(beforeLength, afterLength);
        notifyChanged();
        return result;
    }

    /**
     * Delete removes the selection or the character before the cursor, enter runs the field's
     * action, and any other key types its character.
     */
    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        // Key-up events are swallowed yet reported as handled, so each press acts only on its down
        // event.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        Editable buffer = getEditable();
        int start = Selection.getSelectionStart(buffer);
        int end = Selection.getSelectionEnd(buffer);
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            if (start != end) {
                // Selection ends may come in either order, so min and max order them; e.g. start
                // 5, end 2 deletes characters 2 to 4.
                buffer.delete(Math.min(start, end), Math.max(start, end));
                notifyChanged();
            } else if (start > 0) {
                // Nothing happens at position 0; otherwise one character before the cursor goes
                // through deleteSurroundingText, which notifies the listener itself.
                deleteSurroundingText(1, 0);
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            performEditorAction(editorAction);
        } else if (event.getUnicodeChar() != 0) {
            // Keys with no Unicode character, such as arrows, give 0 and are ignored; the rest
            // commit their character, which also notifies the listener.
            commitText(String.valueOf((char) event.getUnicodeChar()), 1);
        }
        return true;
    }

    @Override
    public boolean performEditorAction(int actionCode) {
        listener.onEditorAction(actionCode);
        // Reports success whatever the listener does with the action.
        return true;
    }

    @Override
    public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        return listener.commitContent(inputContentInfo, flags, opts);
    }

    private void notifyChanged() {
        Editable buffer = getEditable();
        int composingStart = getComposingSpanStart(buffer);
        int composingEnd = getComposingSpanEnd(buffer);
        // Composing span ends are -1 when nothing is composing, giving 0; Math.abs covers reversed
        // ends, e.g. start 7, end 4 gives 3.
        int composing = composingStart >= 0 && composingEnd >= 0 ? Math.abs(composingEnd - composingStart) : 0;
        // The cursor sent is the selection end, so with a selection the listener learns where it
        // ends, not where it starts.
        listener.setText(buffer.toString(), Selection.getSelectionEnd(buffer), composing);
    }
}
