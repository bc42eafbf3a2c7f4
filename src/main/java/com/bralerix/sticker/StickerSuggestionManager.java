package com.bralerix.sticker;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.bralerix.inputmethod.keyboard.StickerPack;
import com.bralerix.inputmethod.keyboard.StickerSuggestion;
import com.bralerix.inputmethod.keyboard.popup.PopupManager;
import com.bralerix.inputmethod.keyboard.popup.StickerPopup;
import com.bralerix.launch.Sticker2Manager;
import com.bralerix.model.Sticker2;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticker suggestions while typing: finds the saved stickers tagged with the word just typed
 * (Sticker2Manager) and shows the first one in the sticker popup over the keyboard.
 */
public class StickerSuggestionManager {
    private static StickerSuggestionManager instance;

    public static synchronized StickerSuggestionManager getInstance() {
        if (instance == null) {
            instance = new StickerSuggestionManager();
        }
        return instance;
    }

    /** Checks the editor and the user's setting when the keyboard starts on an editor. */
    public void onStartInput(Context context, EditorInfo editorInfo, int keyboardState) {
        if (editorInfo != null) {
            Sticker2Manager.getInstance().updateSuggestionState(context, editorInfo, keyboardState);
        }
    }

    /** Whether suggestions are on for the current editor. */
    public boolean isEnabled() {
        return Sticker2Manager.getInstance().isSuggestionActive();
    }

    /**
     * The stickers tagged with the last word of text, or null when there are none (or the word's
     * suggestion was sent or passed over too often).
     */
    public StickerSuggestion suggest(Context context, CharSequence text) {
        if (!isEnabled() || TextUtils.isEmpty(text)) {
            return null;
        }
        String[] words = text.toString().trim().split("\\s+");
        String word = words[words.length - 1];
        if (TextUtils.isEmpty(word)) {
            return null;
        }
        List<Sticker2> stickers = Sticker2Manager.getInstance().queryStickersByTag(context, word);
        if (stickers == null || stickers.isEmpty()) {
            return null;
        }
        StickerSuggestion suggestion = new StickerSuggestion(word);
        suggestion.stickers.addAll(stickers);
        return suggestion;
    }

    /** Shows the suggestion's first sticker in the popup. */
    public void show(StickerSuggestion suggestion, EditorInfo editorInfo) {
        StickerPack pack = new StickerPack();
        pack.label = suggestion.word;
        pack.stickers = new ArrayList<>();
        for (Object sticker : suggestion.stickers) {
            if (sticker instanceof Sticker2) {
                pack.stickers.add((Sticker2) sticker);
            }
        }
        if (!pack.stickers.isEmpty() && editorInfo != null) {
            Sticker2Manager.getInstance().showSuggestionPop(pack, editorInfo);
        }
    }

    /** Closes the popup when it is up. */
    public void hide() {
        if (PopupManager.getInstance().isShowing(StickerPopup.class)) {
            PopupManager.getInstance().dismissCurrent();
        }
    }
}
