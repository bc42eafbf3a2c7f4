/*
 * Microphone image button whose background is a CircleDrawable. activate and deactivate swap the
 * tints of the icon and the background. Level changes reach the circle's pulse only between
 * activate and deactivate.
 */
package com.bralerix.inputmethod.keyboard.voice;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.kikatech.ime.indian.R;

public class VoiceButton extends AppCompatImageView {

    protected CircleDrawable circleDrawable;
    protected boolean listening = false;

    public VoiceButton(Context context) {
        super(context);
        init(context);
    }

    public VoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        circleDrawable = new CircleDrawable(context,
                context.getResources().getDimensionPixelOffset(R.dimen.i5));
        // The radius comes from a dimension resource, and the drawable centres itself in the
        // canvas clip bounds when drawn.
        setBackground(circleDrawable);
    }

    public void activate() {
        listening = true;
        // The icon turns white and the circle takes a resource color, which deactivate reverses.
        getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        getBackground().setColorFilter(getContext().getResources().getColor(R.color.ik), PorterDuff.Mode.SRC_IN);
    }

    public void onLevelChanged(float level) {
        if (!listening) {
            return;
        }
        // startAnimation itself drops negative levels and acts on every third call.
        circleDrawable.startAnimation(level);
    }

    public void deactivate() {
        listening = false;
        getDrawable().setColorFilter(getContext().getResources().getColor(R.color.jc), PorterDuff.Mode.SRC_IN);
        getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    }
}
