/*
 * Lets the first child be dragged down with a ViewDragHelper, clamped between 0 and the layout's
 * height. On release, the child either slides back to the top or slides down out of view, and the
 * page closes. The dragged child is taken after inflation, or failing that at the first
 * intercepted touch. The helper decides when to intercept, and computeScroll drives the settle
 * animation frame by frame.
 */
package com.bralerix.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bralerix.ui.BaseActivity;

/**
 * Holds a page's content and lets it be dragged away from one edge; a drag past a third of the
 * height (or a fling) closes the page.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * The edge the content is dragged away from.
     */
    public enum EdgeDirection {
        TOP
    }

    private final ViewDragHelper dragHelper;
    private EdgeDirection dragEdge = EdgeDirection.TOP;
    private View content;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the content child is captured, and only while the edge is TOP.
                return child == content && dragEdge == EdgeDirection.TOP;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // The top is clamped to 0..height; with a height of 900, dragging above the start
                // stays at 0 and dragging past the bottom stays at 900.
                return Math.max(0, Math.min(top, getHeight()));
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                // A non-zero vertical range is what lets the helper start vertical drags on the
                // child.
                return getHeight();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // With a height of 900, the page closes when the top is past 300 or when a
                // downward fling exceeds 2000 pixels per second.
                boolean close = releasedChild.getTop() > getHeight() / 3 || yvel > 2000f;
                // The target is the bottom edge when closing and the start otherwise; invalidate
                // starts the computeScroll loop that moves the child there.
                dragHelper.settleCapturedViewAt(0, close ? getHeight() : 0);
                invalidate();
                if (close) {
                    closePage();
                }
            }
        });
    }

    public void setDragEdge(EdgeDirection edge) {
        dragEdge = edge;
    }

    private void closePage() {
        Context context = getContext();
        // A BaseActivity closes through its own closePage, any other activity finishes, and a
        // non-activity context does nothing.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).closePage();
        } else if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            content = getChildAt(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null && getChildCount() > 0) {
            content = getChildAt(0);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Always returning true keeps the helper receiving the rest of the gesture's move and up
        // events.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling moves the child one step, and the frame is re-posted while the child is
        // still moving.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }
}
