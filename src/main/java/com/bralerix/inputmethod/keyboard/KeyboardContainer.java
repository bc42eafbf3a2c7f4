package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the panels shown in place of the keys (emoji, stickers, GIFs...): they are told when
 * they are shown and hidden, keep their state across switches in a Bundle, and send keys to the
 * keyboard's action listener.
 */
public class KeyboardContainer extends FrameLayout {
    protected KeyboardActionListener actionListener = KeyboardActionListener.EMPTY_LISTENER;

    public KeyboardContainer(Context context) {
        super(context);
    }

    public KeyboardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        actionListener = listener == null ? KeyboardActionListener.EMPTY_LISTENER : listener;
    }

    /** Called once after the panel is created. */
    public void setup() {
    }

    /** Called when the panel is dropped. */
    public void release() {
    }

    public void showView() {
        setVisibility(VISIBLE);
        onShow();
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void saveState(Bundle state) {
    }

    public void restoreState(Bundle state) {
    }

    public void setTabLabelColor(int color) {
    }
}
