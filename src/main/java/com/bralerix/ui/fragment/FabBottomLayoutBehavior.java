/*
 * Slides a floating action button below its resting place when nested content scrolls down, and
 * slides it back when the content scrolls up. CoordinatorLayout first calls onStartNestedScroll to
 * ask whether this behavior follows a scroll, then calls onNestedScroll for each step. Both
 * overrides cast the child to FloatingActionButton and delegate to the public handle methods. The
 * hiding flag is written by the hide animation's listener and read by the scroll handler.
 */
package com.bralerix.ui.fragment;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;
import android.view.animation.Interpolator;

import com.bralerix.application.IMEApplication;
import com.bralerix.util.DensityUtils;

public class FabBottomLayoutBehavior extends CoordinatorLayout.Behavior  {
    private boolean hiding = false;
    /**
     * One interpolator object is shared by both animations of every instance of this behavior.
     */
    private static final Interpolator interpolator = new android.support.v4.view.animation.FastOutSlowInInterpolator();

    public FabBottomLayoutBehavior() {
        super();
    }

    private void showButton(FloatingActionButton fab) {
        fab.setVisibility(View.VISIBLE);
        // Visibility is restored first because a finished hide leaves the button INVISIBLE.
        // Passing a null listener removes the one the hide set, so its end callback cannot make
        // the button INVISIBLE again after this show.
        ViewCompat.animate(fab).translationY(0.0F).setInterpolator(interpolator)
                .withLayer().setListener((ViewPropertyAnimatorListener) null).start();
    }

    private void hideButton(final FloatingActionButton fab) {
        // The button moves down by its own height plus 64 dp, so it ends fully below its resting
        // place; e.g. a 112 px button on a density-2 screen moves 112 + 128 = 240 px.
        ViewCompat.animate(fab).translationY(fab.getHeight() + DensityUtils.dpToPx(IMEApplication.getInstance(), 64.0F))
                .setInterpolator(interpolator).withLayer().setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                // This flag, set here and cleared in onAnimationEnd and onAnimationCancel, stops a second hide from being
                // started while one is running.
                hiding = true;
            }
            @Override
            public void onAnimationEnd(View view) {
                hiding = false;
                // INVISIBLE keeps the button's layout space, and it is what handleNestedScroll
                // tests to decide that the button is hidden.
                view.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationCancel(View view) {
                // A cancelled hide leaves the button VISIBLE wherever it stopped, so a later
                // downward scroll can hide it again.
                hiding = false;
            }
        }).start();
    }

    public void handleNestedScroll(CoordinatorLayout coordinatorLayout,
            FloatingActionButton child, View target, int dxConsumed, int dyConsumed,
            int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Only dyConsumed, the distance the target actually scrolled, is checked. While a hide
        // runs the button is still VISIBLE, so an upward scroll cannot start a show until
        // onAnimationEnd has set it INVISIBLE.
        if (dyConsumed > 0 && !hiding && child.getVisibility() == View.VISIBLE) {
            // User scrolled down and the FAB is currently visible -> hide the FAB
            hideButton(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            // User scrolled up and the FAB is currently not visible -> show the FAB
            showButton(child);
        }
    }

    public boolean handleStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Ensure we react to vertical scrolling.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout,
            View child, View target, int dxConsumed, int dyConsumed,
            int dxUnconsumed, int dyUnconsumed) {
        // Because of this cast, attaching the behavior to any view other than a
        // FloatingActionButton throws ClassCastException.
        handleNestedScroll(coordinatorLayout, (FloatingActionButton) child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        return handleStartNestedScroll(coordinatorLayout, (FloatingActionButton) child, directTargetChild, target, nestedScrollAxes);
    }

}
