/*
 * Holds the sentence list and input text that DangoManager passes when building its
 * StickerCallback.
 */
package com.bralerix.inputmethod.keyboard.dango;

/**
 * Sticker query
 */

public class StickerQuery {

    public String sentences;
    public String text;

    public StickerQuery(String sentences, String text) {
        this.sentences = sentences;
        this.text = text;
    }

}
