package com.android.inputmethod.latin;

import com.bralerix.inputmethod.keyboard.StickerSuggestion;

/**
 * Hands the results of the keyboard's background queries back to whoever asked: suggestion
 * results and sticker suggestions. It serves the dictionaries of one DictionaryFacilitator.
 */
public class DictionaryUpdater {
    /** Receives a computed suggestion result. */
    public interface ResultCallback {
        void onResult(SuggestionResult result);
    }

    /** Receives the sticker suggestion for the typed word, or its absence. */
    public interface WordCallback {
        void onCancelSuggestedSticker();

        void onGetSuggestedSticker(StickerSuggestion sticker);
    }

    private final DictionaryFacilitator dictionaries;

    public DictionaryUpdater(DictionaryFacilitator dictionaries) {
        this.dictionaries = dictionaries;
    }

    public DictionaryFacilitator getDictionaries() {
        return dictionaries;
    }
}
