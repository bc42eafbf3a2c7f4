/*
 * Drives one expandable panel in the suggestion area. It picks an ExpandItem class for the current
 * editor, creates an instance reflectively, inflates its view into the container, and shows or
 * hides that view with animations while reporting an ExpandState to a listener. Touches arrive two
 * ways: onTouch handles upward swipes, and the container's SlideListener callbacks handle header
 * drags, releases and clicks. The flags itemShown and animating and the two posted runnables are
 * shared state. An animated hide defers the real removal to hideRunnable until the animation ends,
 * and showView cancels that pending removal.
 */
package com.android.inputmethod.latin.suggestions.expand;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.LatinIME;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;

public class ExpandController implements View.OnTouchListener, TouchDownView.SlideListener, ExpandHost {

    private ExpandItem item;

    /**
     * True while the item's view is attached to the container; it prevents a second add and makes
     * hideItem do nothing when false.
     */
    private boolean itemShown = false;

    private Animation showAnimation;
    private Animation hideAnimation;

    protected ViewGroup container;

    /**
     * Set while a show or hide animation runs and cleared by the matching runnable; a second
     * animated call made meanwhile skips its own animation.
     */
    private boolean animating = false;

    private StateListener stateListener;

    public View header;

    /**
     * The container must hold the header view, because hideItem and showView use header without a
     * null check.
     */
    public ExpandController(TouchDownView container) {
        this.container = container;
        container.setOnSlideListener(this);
        header = container.findViewById(R.id.t8);
        this.container.setOnTouchListener(this);
        showAnimation = AnimationUtils.loadAnimation(container.getContext(), R.anim.a_);
        hideAnimation = AnimationUtils.loadAnimation(container.getContext(), R.anim.aa);
    }

    /**
     * Finishes an animated collapse after hideAnimation's duration by removing the view as a
     * non-click hide, which also sets the state to close.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            animating = false;
            hideItem(false);
        }
    };

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            animating = false;
        }
    };

    public enum ExpandState {
        expand,
        active,
        unActive,
        close
    }

    private ExpandState state;

    private void setState(ExpandState state) {
        this.state = state;
        if (stateListener != null) {
            stateListener.onStateChanged(this.state);
        }
    }

    /**
     * A null type dismisses the panel and drops the item. If newInstance throws, item keeps its
     * previous value and is dismissed only if that value is null. A new item that reports expanded
     * while not enabled is shown at once without animation; otherwise it is prepared and kept
     * collapsed.
     */
    private void activateItem(Class itemType) {
        if (itemType == null) {
            dismiss(true);
            item = null;
            return;
        } else {
            // Hides the current view while item still points at the old instance, so the old
            // item's hide hook runs before it is replaced.
            collapse(false, true);
        }
        try {
            item = (ExpandItem) itemType.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (item == null) {
            dismiss(true);
        } else {
            setState(ExpandState.active);
            if (item.isExpanded() && !isItemEnabled()) {
                showView(true, true);
            } else {
                item.prepare();
                collapse(false, true);
            }
        }
    }

    /**
     * With fromClick false the state becomes close. With fromClick true a close state stays close
     * and any other state becomes active. Example: a header click on an expanded panel passes
     * fromClick true, so the state goes from expand to active.
     */
    private void hideItem(boolean fromClick) {
        if (itemShown) {
            container.setVisibility(View.GONE);
            for (int i = 0; i < container.getChildCount(); i++) {
                View view = container.getChildAt(i);
                Object tag = view.getTag();
                if ("tag_item".equals(tag)) {
                    container.removeView(view);
                    // Steps back because removeView shifts later children down one slot; without
                    // this the child after a removed one would be skipped.
                    i--;
                }
            }
            if (item != null) {
                item.hide();
                if (!fromClick) {
                    setState(ExpandState.close);
                }
                if (state != ExpandState.close) {
                    setState(ExpandState.active);
                }
            }
            itemShown = false;
            header.setVisibility(View.GONE);
        }
    }

    /**
     * Reopens a closed panel as active and always reports the state to the listener, even when it
     * did not change.
     */
    @Override
    public void reset() {
        if (state == ExpandState.close) {
            state = ExpandState.active;
        }
        setState(state);
    }

    @Override
    public void bindEditor(EditorInfo editorInfo) {
        activateItem(ExpandTypeProvider.getInstance().resolveType(editorInfo));
    }

    @Override
    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * With no item yet, a non-null update tries to resolve one from the current editor; if nothing
     * resolves, the update is dropped.
     */
    @Override
    public void update(ExpandInfo update) {
        if (item == null) {
            if (update != null) {
                activateItem(ExpandTypeProvider.getInstance().resolveType(LatinIME.instance.getCurrentEditorInfo()));
            }
            if (item == null) {
                return;
            }
        }
        item.updateData(update);
    }

    @Override
    public void expand(boolean animate) {
        showView(animate, false);
    }

    /**
     * Does nothing before an item is active. Otherwise it expands only if the item allows that
     * trigger, then lets the item react.
     */
    @Override
    public void handleTrigger(boolean animate, ExpandTrigger trigger) {
        if (item == null) {
            return;
        }
        switch (trigger) {
            case slide:
                if (item.canSlide()) {
                    expand(animate);
                    item.onSlide();
                }
                break;
            case click:
                if (item.canClick()) {
                    expand(animate);
                    item.onClick();
                }
                break;
        }
    }

    /**
     * When nothing is shown, only a non-click call changes the state, to close. An animated call
     * with no running animation starts hideAnimation and posts hideRunnable; any other call
     * removes the view at once.
     */
    @Override
    public void collapse(boolean animate, boolean fromClick) {
        if (!itemShown) {
            if (!fromClick) {
                setState(ExpandState.close);
            }
            return;
        }
        container.clearAnimation();
        if (animate && !animating) {
            animating = true;
            container.startAnimation(hideAnimation);
            container.postDelayed(hideRunnable, hideAnimation.getDuration());
        } else {
            hideItem(fromClick);
        }
    }

    @Override
    public ExpandState getState() {
        return state;
    }

    /**
     * The state is set to close first, and the collapse runs as a non-click hide, so the state
     * stays close.
     */
    @Override
    public void dismiss(boolean animate) {
        setState(ExpandState.close);
        collapse(animate, false);
    }

    /**
     * Always makes the container visible. If the view is not attached, it creates, tags and adds
     * it, cancels a pending hide, marks the item not enabled, shows it and sets state expand. If
     * it is already attached, it cancels a pending hide and clears any animation other than the
     * show animation, which stops a running hide.
     */
    public void showView(boolean animate, boolean fromResume) {
        container.setVisibility(View.VISIBLE);

        if (item != null && !itemShown) {
            View view = item.createView(this.container, fromResume);
            view.setTag("tag_item");
            this.container.addView(view);
            itemShown = true;
            container.removeCallbacks(hideRunnable);
            container.clearAnimation();
            if (animate && !animating) {
                animating = true;
                container.startAnimation(showAnimation);
                container.postDelayed(showRunnable, showAnimation.getDuration());
            }
            item.setEnabled(false);
            item.show();
            header.setVisibility(View.VISIBLE);
            setState(ExpandState.expand);
        } else if (itemShown) {
            container.removeCallbacks(hideRunnable);
            if (container.getAnimation() != showAnimation) {
                container.clearAnimation();
                animating = false;
            }
            setState(ExpandState.expand);
        }
    }

    /**
     * Hides at once without animation, marks the item enabled, and logs a slide_to_hide event with
     * the input start time and item class.
     */
    @Override
    public void onSwipeDown() {
        this.collapse(false, true);
        if (item != null) {
            item.setEnabled(true);
            item.onSwipeHide();
        }
        Analytics.Extra extra = Analytics.newExtra();
        extra.putExtra("start_time", String.valueOf(LatinIME.instance.getStartInputTime()));
        if (item != null) {
            extra.putExtra("item", item.getClass().getName());
        }
        Analytics.trackEvent(IMEApplication.getInstance(), "keyboard_expand", "slide_to_hide", "item", extra);
    }

    /**
     * A release that is neither a swipe-down nor a header click marks the item not enabled.
     */
    @Override
    public void onTouchRelease() {
        if (item != null) {
            item.setEnabled(false);
            item.onReleaseHide();
        }
    }

    /**
     * Works like onSwipeDown, but the hide is animated and the event is logged as click_to_hide.
     */
    @Override
    public void onHeaderClick() {
        this.collapse(true, true);
        if (item != null) {
            item.setEnabled(true);
            item.onClickHide();
        }
        Analytics.Extra extra = Analytics.newExtra();
        extra.putExtra("start_time", String.valueOf(LatinIME.instance.getStartInputTime()));
        if (item != null) {
            extra.putExtra("item", item.getClass().getName());
        }
        Analytics.trackEvent(IMEApplication.getInstance(), "keyboard_expand", "click_to_hide", "item", extra);
    }

    /**
     * False when no item is active.
     */
    public boolean isItemEnabled() {
        return item != null ? item.isEnabled() : false;
    }

    private float downX;
    private float downY;

    /**
     * Returns true only when it consumes an upward swipe. Example: the finger goes down at y=100
     * and up at y=80 after moving 5 on x; offsetY is -20, which is below -10, and 20 > 5, so the
     * panel collapses with animation.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            downX = motionEvent.getX();
            downY = motionEvent.getY();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            float offsetX = motionEvent.getX() - downX;
            float offsetY = motionEvent.getY() - downY;
            // a mostly vertical upward swipe collapses the panel
            if (Math.abs(offsetY) > Math.abs(offsetX) && offsetY < -10) {
                this.collapse(true, true);
                return true;
            }
        }
        return false;
    }

    public interface StateListener {
        void onStateChanged(ExpandState state);
    }
}
