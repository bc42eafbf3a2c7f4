package com.bralerix.open;

import android.os.Bundle;
import android.text.Editable;
import android.view.inputmethod.InputContentInfo;

/**
 * Receives the keyboard's edits while a field of a web page in the open platform panel has the
 * focus: the keyboard keeps the field's text in the buffer and hands each change to setText, the
 * editor action to onEditorAction and rich content to commitContent.
 */
public abstract class InputConnectionListener {
    private final Editable buffer = Editable.Factory.getInstance().newEditable("");

    /**
     * @return the keyboard's copy of the focused field's text
     */
    public Editable getBuffer() {
        return buffer;
    }

    public abstract boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts);

    public abstract void onEditorAction(int action);

    /**
     * The field's new text, the cursor position relative to it, and the length of its composing
     * part at the end.
     */
    public abstract void setText(String value, int newCursorPosition, int composingBytes);
}
