/*
 * Wraps a list of Sticker objects supplied through setStickers, giving bounds-checked reads plus
 * reordering and removal; move and remove pass the whole list to StickerRepository.saveStickers
 * right after each change. A null list counts as size 0.
 */
package com.bralerix.widget.sticker;

import com.bralerix.inputmethod.keyboard.sticker.StickerRepository;
import com.bralerix.model.app.Sticker;

import java.util.List;

public class StickerList {

    private List<Sticker> stickers;

    public int size() {
            return stickers == null ? 0 : stickers.size();
    }

    public Sticker get(int position) {
        if (position < 0 || position >= size()) {
            throw new IndexOutOfBoundsException("index = " + position);
        }

        final Sticker item = stickers.get(position);
        return item;
    }

    public void move(final int from, final int to) {
        if (from != to) {
            // The item is removed first, so later items shift down and to is an index into the
            // shortened list: [A,B,C] with from 0 and to 2 gives [B,C,A].
            Sticker item = stickers.remove(from);
            stickers.add(to, item);
            save();
        }
    }

    public void setStickers(List<Sticker> lists) {
        this.stickers = lists;
    }

    public void save() {
        StickerRepository.getInstance().saveStickers(stickers);
    }

    public void remove(int position) {
        if (position < 0 || position >= size()) {
            throw new IndexOutOfBoundsException("index = " + position);
        }
        stickers.remove(position);
        save();
    }

}
