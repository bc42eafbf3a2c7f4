/*
 * Single callback reporting a tap on a sticker group and its view.
 */
package com.bralerix.inputmethod.keyboard;

import android.view.View;

import com.bralerix.model.Sticker2;

public interface StickerGroupListener {
    void onGroupTapped(View view, Sticker2.StickerGroup group);
}
