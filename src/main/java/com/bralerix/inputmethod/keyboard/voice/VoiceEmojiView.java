/*
 * Touch handler for the voice panel's root view; it keeps DeleteKeyTouchListener's behaviour
 * unchanged.
 */
package com.bralerix.inputmethod.keyboard.voice;

import android.content.Context;

import com.bralerix.inputmethod.keyboard.emoji.DeleteKeyTouchListener;

public class VoiceEmojiView extends DeleteKeyTouchListener {
    public VoiceEmojiView(Context context) {
        super(context);
    }

    @Override
    public void fireAction() {
        super.fireAction();
    }
}
