package com.bralerix.model.app;

import java.util.List;

/**
 * Sticker packs of the companion app store.
 */
public class StickerList {
    public List<Sticker> stickerList;

    public StickerList() {
    }
}
