package com.bralerix.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Small feedback animations for tapped items.
 */
public class ViewAnimations {
    private static final long PULSE_DURATION = 150;

    /** Shrinks the view a little and lets it spring back. */
    public static void pulse(View view) {
        pulseWithListener(view, null);
    }

    /** pulse, telling listener when it starts and ends. */
    public static void pulseWithListener(View view, Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0.85f, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0.85f, 1f));
        set.setDuration(PULSE_DURATION);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }
}
