package com.bralerix.ui;

import android.view.View;

import com.bralerix.model.Sticker2;

/**
 * Actions on a sticker group shown by the sticker screens: its add button, and its
 * downloaded/not-downloaded toggle.
 */
public interface StickerGroupListener {

    void onGroupAction(View view, Sticker2.StickerGroup group);

    void onGroupToggle(View view, Sticker2.StickerGroup group, boolean isDownloaded);
}
