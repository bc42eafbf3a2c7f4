/*
 * Slides a view vertically by its own height with a TranslateAnimation and starts it at once.
 * Enter calls go through startShowAnimation and exit calls through startHideAnimation. Both set
 * duration and start offset via applyTiming, attach a listener and call View.startAnimation. One
 * show listener and one hide listener are created lazily per instance and reused for every later
 * animation. setHideListener swaps the listener used by exits that start after it.
 */
package com.bralerix.menu;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class MenuAnimator {

    public final int enterType = 1;
    public final int exitType = 2;
    private Animation.AnimationListener showListener;
    private Animation.AnimationListener hideListener;

    private void startShowAnimation(View view, Animation animation, long durationMills, long startOffsetMills) {
        applyTiming(animation, durationMills, startOffsetMills);
        if (showListener == null) {
            showListener = new ShowAnimationListener();
        }
        animation.setAnimationListener(showListener);
        view.startAnimation(animation);
    }

    /**
     * The start offset delays the start: with duration 300 and offset 200, the slide runs from 200
     * ms to 500 ms after startAnimation.
     */
    private void applyTiming(Animation animation, long durationMills, long startOffsetMills) {
        animation.setDuration(durationMills);
        animation.setStartOffset(startOffsetMills);
    }

    private void startHideAnimation(View view, Animation animation, long durationMills, long startOffsetMills) {
        applyTiming(animation, durationMills, startOffsetMills);

        // A listener set through setHideListener is non-null, so the default HideAnimationListener
        // is never created; passing null brings the default back on the next exit.
        if (hideListener == null) {
            hideListener = new HideAnimationListener();
        }
        animation.setAnimationListener(hideListener);
        view.startAnimation(animation);
    }

    public Animation enterFromBottom(View view, long durationMills, long startOffset) {
        // Y goes from 1 to 0 of the view's own height, so the view starts one full height below
        // its place and ends in it; X never moves.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        startShowAnimation(view, animation, durationMills, startOffset);
        return animation;
    }

    public void setHideListener(Animation.AnimationListener listener) {
        hideListener = listener;
    }

    public Animation exitToBottom(View view, long durationMills, long startOffset) {
        // Mirror of enterFromBottom: Y goes from 0 to 1, ending one full height below.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        startHideAnimation(view, animation, durationMills, startOffset);
        return animation;
    }

    public void enterFromTop(View view, long durationMills, long startOffset) {
        // Y goes from -1 to 0, so the view starts one full height above its place.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        startShowAnimation(view, animation, durationMills, startOffset);
    }

    public void exitToTop(View view, long durationMills, long startOffset) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        startHideAnimation(view, animation, durationMills, startOffset);
    }

    public class HideAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    public class ShowAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

}
