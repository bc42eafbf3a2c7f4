package com.bralerix.inputmethod.keyboard.dango;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The Dango button: shows the emoji Dango predicts for the text typed (or its own face when it has
 * none) and opens the Dango popup when tapped.
 */
public class DangoIconView extends TextView implements View.OnClickListener {
    private static final String DEFAULT_ICON = "\uD83D\uDE42";

    /** Default: nothing predicted; AfterSendActive: a message was sent; AfterSendEmoji: an emoji panel pick waits. */
    public enum IconMode {
        Default, AfterSendActive, AfterSendEmoji
    }

    private IconMode mode = IconMode.Default;
    private String emoji;

    public DangoIconView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        setOnClickListener(this);
        refresh();
    }

    public IconMode getMode() {
        return mode;
    }

    public void setMode(IconMode mode) {
        this.mode = mode;
        if (mode == IconMode.Default) {
            emoji = null;
        }
        refresh();
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
        refresh();
    }

    public void reset() {
        emoji = null;
        mode = IconMode.Default;
        refresh();
    }

    private void refresh() {
        setText(TextUtils.isEmpty(emoji) ? DEFAULT_ICON : emoji);
        setAlpha(mode == IconMode.Default && TextUtils.isEmpty(emoji) ? 0.6f : 1f);
    }

    @Override
    public void onClick(View v) {
        DangoManager.getInstance().reportState();
    }
}
