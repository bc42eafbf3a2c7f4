/*
 * Describes one cell of the emoji keyboard as a Key2 carrying extra emoji data: a kind marker, a
 * resource id, a separate drawable name and a pinned flag. EmojiManager fills most of these in
 * when it builds keys from resource arrays. Drawing uses the superclass icon except under style
 * package "1".
 */
package com.bralerix.inputmethod.keyboard.emoji;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.inputmethod.latin.settings.SettingsManager;
import com.bralerix.inputmethod.keyboard.Key2;
import com.bralerix.inputmethod.keyboard.internal.KeyDrawParams;
import com.bralerix.inputmethod.keyboard.internal.KeyboardParams;

public class EmojiKey extends Key2 {
    private int emojiCode;
    /**
     * EmojiManager uses 1 for a normal emoji (the default set here), 0 for the spacer after a
     * section, 2 for the installer placeholder and 3 for a sticker, which recordRecentEmoji never
     * records.
     */
    public int kind;
    /**
     * Separate from the label passed to the superclass; it stays null until setLabel, where
     * EmojiManager stores the drawable or asset name it resolved.
     */
    private String label;
    private int iconId;
    private boolean pinned;

    private Resources resources;

    /**
     * Gives the same result as the last constructor called with iconId -1 and pinned false.
     */
    public EmojiKey(KeyboardParams params, String label, String hintLabel, int emojiCode, int code, String outputText, int x, int y, int width, int height, int popupResId, int mode, Resources resources) {
        super(params, label, hintLabel, 0, code, outputText, x, y, width, height, popupResId, mode, null);
        this.resources = null;
        this.iconId = -1;
        this.kind = 1;
        this.emojiCode = emojiCode;
        this.resources = resources;
        this.iconId = -1;
        this.pinned = false;
    }

    public EmojiKey(KeyboardParams params, String label, String hintLabel, int emojiCode, int code, String outputText, int x, int y, int width, int height, int popupResId, int mode, Resources resources, int iconId) {
        this(params, label, hintLabel, emojiCode, code, outputText, x, y, width, height, popupResId, mode, resources, iconId, false);
    }

    public EmojiKey(KeyboardParams params, String label, String hintLabel, int emojiCode, int code, String outputText, int x, int y, int width, int height, int popupResId, int mode, Resources resources, int iconId, boolean pinned) {
        super(params, label, hintLabel, 0, code, outputText, x, y, width, height, popupResId, mode, null);
        this.resources = null;
        this.iconId = -1;
        this.kind = 1;
        // EmojiManager.createEmojiKey passes the drawable resource id it found as emojiCode (0
        // when none) and the popup index from EmojiPopups as iconId.
        this.emojiCode = emojiCode;
        this.resources = resources;
        this.iconId = iconId;
        this.pinned = pinned;
    }

    public int getEmojiCode() {
        return this.emojiCode;
    }

    public int getIconId() {
        return this.iconId;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public Drawable getIcon(KeyDrawParams params, int type) {
        // TextUtils.equals treats a null style package as unequal to "1", so the superclass icon
        // is used in that case.
        if (TextUtils.equals(SettingsManager.emojiStylePackage, "1")) {
            return null;
        }
        return super.getIcon(params, type);
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
