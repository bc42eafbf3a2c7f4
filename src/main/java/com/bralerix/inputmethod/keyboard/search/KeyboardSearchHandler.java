package com.bralerix.inputmethod.keyboard.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bralerix.inputmethod.keyboard.KeyboardActionListener;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.emoji.EmojiKey;
import com.bralerix.inputmethod.keyboard.emoji.EmojiManager;
import com.bralerix.ui.adapter.EmojiAdapter2;

/**
 * Sends the emoji tapped in an emoji grid (the emoji panel, the search results) into the editor
 * through the keyboard's action listener, and keeps it among the recent emoji. A pick from the
 * search results closes the search bar first.
 */
public class KeyboardSearchHandler implements EmojiAdapter2.OnEmojiClickListener {
    protected final Context context;
    /** The panel the grid belongs to. */
    protected final View searchPanel;
    protected final KeyboardActionListener actionListener;

    public KeyboardSearchHandler(Context context, View searchPanel, KeyboardActionListener actionListener) {
        this.context = context;
        this.searchPanel = searchPanel;
        this.actionListener = actionListener == null ? KeyboardActionListener.EMPTY_LISTENER : actionListener;
    }

    @Override
    public void onItemClick(View view, EmojiKey key) {
        if (key == null) {
            return;
        }
        String text = EmojiManager.getKeyText(key);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // A pick from the search results ends the search, so the emoji goes to the editor's app.
        KeyboardSwitcher.getInstance().hideSearchBar();
        actionListener.onTextInput(text);
        EmojiManager.getInstance().recordRecentEmoji(key);
    }

    @Override
    public void onItemLongClick(View view, EmojiKey key) {
    }
}
