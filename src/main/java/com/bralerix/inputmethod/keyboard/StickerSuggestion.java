package com.bralerix.inputmethod.keyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * Stickers offered for the word just typed, with the word they match.
 */
public class StickerSuggestion {
    public final String word;
    public final List<Object> stickers = new ArrayList<>();

    public StickerSuggestion(String word) {
        this.word = word;
    }
}
