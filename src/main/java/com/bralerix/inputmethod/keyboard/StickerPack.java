/*
 * Plain holder pairing a text label with a list of stickers.
 */
package com.bralerix.inputmethod.keyboard;

import com.bralerix.model.Sticker2;

import java.util.List;

public class StickerPack {
    public String label;
    public List<Sticker2> stickers;
}
