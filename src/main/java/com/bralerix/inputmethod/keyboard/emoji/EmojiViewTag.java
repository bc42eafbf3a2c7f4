/*
 * Data attached to each skin-tone picker cell: the base code point, the tone value, the drawable
 * id (0 when there is none or in text mode), text mode, and a weak reference to the key view that
 * opened the picker, so the tag does not keep that view alive.
 */
package com.bralerix.inputmethod.keyboard.emoji;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * emoji对象信息
 *
 */
public class EmojiViewTag {

    public int codePoint;
    public int skinTone;
    public int drawableId;
    public boolean textMode;

    public WeakReference<View> viewRef;

    public EmojiViewTag(int codePoint, int skinTone, int drawableId, View viewRef, boolean textMode) {
        this.codePoint = codePoint;
        this.skinTone = skinTone;
        this.viewRef = new WeakReference<>(viewRef);
        this.drawableId = drawableId;
        this.textMode = textMode;
    }

}
