/*
 * Lets a WebView take part in nested scrolling as a child. onTouchEvent turns each vertical finger
 * move into a pre-scroll offer to the parent, then passes the event to WebView's own scrolling,
 * shifted by however far the parent moved this view. Touch state spans events through lastMotionY,
 * nestedOffsetY and the velocity tracker, and each gesture must open with ACTION_DOWN, which
 * starts the nested scroll and clears the offset. On lift or cancel, the velocity decides whether
 * a fling is offered to the parent. An optional listener is told of every pre-scroll and fling
 * before the helper dispatches it.
 */
package com.bralerix.open.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.VelocityTrackerCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.bralerix.open.data.Logger;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NestedScrollWebView extends WebView implements NestedScrollingChild {

    public interface NestedScrollListener {

        void onNestedPreScroll(WebView webView, int dx, int dy, int[] consumed, int[] offsetInWindow);

        void onNestedFling(WebView webView, float velocityX, float velocityY, boolean consumed);
    }

    /**
     * Created on the first touch and reused afterwards; it is cleared, not recycled, at the end of
     * each gesture.
     */
    private VelocityTracker velocityTracker;
    /**
     * Raw y of the previous event minus any shift caused by the parent, so the next move's delta
     * is measured in this view's own coordinates.
     */
    private int lastMotionY;
    private NestedScrollListener listener;

    /**
     * Total distance the parent has moved this view during the current gesture; it is added to
     * every incoming event so WebView sees positions as if the view had stayed put.
     */
    private int nestedOffsetY;
    /**
     * Reused out-arrays for the helper; index 1 carries the vertical value.
     */
    private final int[] scrollOffset;
    private final int[] scrollConsumed;
    private NestedScrollingChildHelper childHelper;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    public NestedScrollWebView(Context context) {
        super(context);
        scrollOffset = new int[2];
        scrollConsumed = new int[2];
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
        // Fling thresholds come scaled to screen density, in pixels per second.
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void resetTouchState() {
        if (velocityTracker != null) {
            velocityTracker.clear();
        }
        stopNestedScroll();
    }

    /**
     * The listener hears of every fling, whether or not there is a nested parent.
     */
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        if (listener != null) {
            listener.onNestedFling(this, velocityX, velocityY, consumed);
        }
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        // The listener runs first, so consumed and offsetInWindow still hold what the previous
        // dispatch left in them.
        if (listener != null) {
            listener.onNestedPreScroll(this, dx, dy, consumed, offsetInWindow);
        }
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    /**
     * Reports true whatever was passed to setNestedScrollingEnabled; the helper keeps its own
     * flag, and that flag is what gates its dispatches.
     */
    @Override
    public boolean isNestedScrollingEnabled() {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean handled;
        final int actionMasked = MotionEventCompat.getActionMasked(motionEvent);
        boolean movementTracked = false;
        int actionIndex = MotionEventCompat.getActionIndex(motionEvent);
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // A copy that ACTION_MOVE shifts further before handing it to WebView; it is recycled at
        // the end of every call.
        final MotionEvent cloneEvent = MotionEvent.obtain(motionEvent);

        if (actionMasked == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }

        // Read before the offset below, so lastMotionY and deltaY work in raw coordinates.
        int newY = (int) motionEvent.getY();
        motionEvent.offsetLocation(0, nestedOffsetY);
        cloneEvent.offsetLocation(0, nestedOffsetY);
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = newY;
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                handled = super.onTouchEvent(motionEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up. Example: lastMotionY 300 and newY 260 give
                // 40; if the parent consumes 15 it drops to 25, and a parent shift of 15 is added
                // to nestedOffsetY.
                int deltaY = lastMotionY - newY;
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    cloneEvent.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                int oldY = getScrollY();
                lastMotionY = newY - scrollOffset[1];
                // Only a downward drag is offered for post-scroll, and the part that would carry
                // scrollY below 0 goes to the parent as unconsumed. Example: scrollY 10 and deltaY
                // -30 give newScrollY 0, dyConsumed -10 and dyUnconsumed -20.
                if (deltaY < 0) {
                    final int newScrollY = Math.max(0, oldY + deltaY);
                    final int dyConsumed = newScrollY - oldY;
                    final int dyUnconsumed = deltaY - dyConsumed;
                    if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollOffset)) {
                        lastMotionY -= scrollOffset[1];
                        cloneEvent.offsetLocation(0, scrollOffset[1]);
                        nestedOffsetY += scrollOffset[1];
                    }
                }
                // WebView does its own scrolling from the shifted copy, not from deltaY.
                handled = super.onTouchEvent(cloneEvent);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                handled = super.onTouchEvent(motionEvent);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                velocityTracker.addMovement(motionEvent);
                // Pixels per second, capped at maxFlingVelocity; it is negated below so a finger
                // moving up gives a positive velocity, matching the sign of deltaY.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float initialVelocity = -VelocityTrackerCompat.getYVelocity(velocityTracker, MotionEventCompat.getPointerId(motionEvent, actionIndex));
                if ((Math.abs(initialVelocity) > minFlingVelocity)) {
                    // A fling is offered only if the parent declines the pre-fling, and it is then
                    // reported as consumed by this view.
                    if (!dispatchNestedPreFling(0, initialVelocity)) {
                        dispatchNestedFling(0, initialVelocity, true);
                    }
                }
                // Clears the tracker and ends the nested scroll before WebView handles the lift;
                // movementTracked stops the same event from being added twice.
                resetTouchState();
                movementTracked = true;
                handled = super.onTouchEvent(motionEvent);
                break;
            // Any other action, such as ACTION_POINTER_UP, still reaches WebView but is logged.
            default:
                handled = super.onTouchEvent(motionEvent);
                Logger.logError("default touch event : " + motionEvent.getAction());
                break;
        }
        cloneEvent.recycle();
        if (!movementTracked) {
            velocityTracker.addMovement(motionEvent);
        }
        return handled;
    }

    /**
     * May be null; every listener call is null-checked.
     */
    public void setNestedListener(NestedScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }
}
