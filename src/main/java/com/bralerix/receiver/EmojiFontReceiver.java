/*
 * Reacts to one custom broadcast action by setting the emoji style package to "1" and reloading
 * emoji resources; other actions are ignored.
 */
package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.inputmethod.latin.settings.SettingsManager;
import com.bralerix.inputmethod.keyboard.emoji.EmojiManager;

public class EmojiFontReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.intent.qisi.action.EMOJI_FONT_SETTING".equals(action)) {
            SettingsManager.setEmojiStylePackage(context, "1");
            EmojiManager.getInstance().reload(context.getResources());
        }
    }
}
