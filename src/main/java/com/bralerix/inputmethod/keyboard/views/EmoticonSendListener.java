package com.bralerix.inputmethod.keyboard.views;

/**
 * Told when the user taps an emoticon to send it into the editor.
 */
public interface EmoticonSendListener {
    void onSend(String text);
}
