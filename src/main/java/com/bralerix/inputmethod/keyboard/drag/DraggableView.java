/*
 * Delete overlay with a drop target and a drag view that follows the finger while a drag is
 * active. createView inflates the overlay at the keyboard's hidden height and prepares the
 * animations and offsets. bind adds the provider's drag view, invisible until the first touch, and
 * plays the target's appear animation. Each move repositions the drag view and enlarges or shrinks
 * the target as the drag view's centre enters or leaves it. Lifting inside the target calls
 * onDrop; lifting anywhere else, or a cancel, calls onCancel, each after fading both views.
 */
package com.bralerix.inputmethod.keyboard.drag;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.kikatech.ime.indian.R;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.drag.base.ViewProvider;
import com.bralerix.util.DensityUtils;

public class DraggableView extends DragBaseView implements View.OnTouchListener {
    protected ViewGroup container;
    protected View targetView;
    protected View dragView;
    protected Animation enlargeAnim;
    protected Animation shrinkAnim;
    protected Animation appearAnim;
    protected Animation fadeAnim;
    /**
     * Tracks whether the enlarge animation was the last one played, so it runs once per entry into
     * the target.
     */
    protected boolean highlighted = false;

    /**
     * Subtracted in toContainerPoint; stays 0 if the system dimension is not found.
     */
    protected int statusBarHeight = 0;
    protected int touchOffset = 0;

    /**
     * Turns a raw screen point into the drag view's top-left margins, centred horizontally on the
     * finger and placed above it. Example: raw (300, 900), a 100x80 view, status bar 60 and offset
     * 10 give (250, 750).
     */
    private Point toContainerPoint(Point point) {
        return new Point(point.x - dragView.getWidth() / 2,
                point.y - statusBarHeight - dragView.getHeight() - touchOffset);
    }

    @Override
    View createView(ViewGroup parent) {
        Context context = parent.getContext();
        ViewGroup overlayContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.fp, parent, false);
        container = overlayContainer;
        ViewGroup.LayoutParams layoutParams = overlayContainer.getLayoutParams();
        // The overlay height comes from the keyboard switcher's hidden height and is set before
        // the view is added.
        layoutParams.height = KeyboardSwitcher.getInstance().getHiddenHeight();
        targetView = container.findViewById(R.id.tb);
        enlargeAnim = AnimationUtils.loadAnimation(context, R.anim.o);
        shrinkAnim = AnimationUtils.loadAnimation(context, R.anim.p);
        appearAnim = AnimationUtils.loadAnimation(context, R.anim.q);
        fadeAnim = AnimationUtils.loadAnimation(context, R.anim.n);
        // Fill-after keeps the target enlarged until the shrink animation replaces it.
        enlargeAnim.setFillAfter(true);
        int id = parent.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBarHeight = parent.getContext().getResources().getDimensionPixelSize(id);
        }
        // Extra 5 dp gap between the finger and the drag view's bottom edge.
        touchOffset = DensityUtils.dpToPx(parent.getContext(), 5.0F);
        return container;
    }

    protected void updatePosition(MotionEvent event) {
        // Margins are set through FrameLayout params, so the container must be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dragView.getLayoutParams();
        Point containerPoint = toContainerPoint(new Point((int) event.getRawX(), (int) event.getRawY()));
        layoutParams.leftMargin = containerPoint.x;
        layoutParams.topMargin = containerPoint.y;
        dragView.setLayoutParams(layoutParams);

    }

    @Override
    void bind(ViewGroup parent, ViewProvider provider) {
        dragView = provider.createDragView(container);
        // Hidden until onTouch handles an event, so it never shows at its initial position.
        dragView.setVisibility(View.INVISIBLE);
        container.addView(dragView);
        showTarget();
    }

    protected void showTarget() {
        targetView.clearAnimation();
        targetView.startAnimation(appearAnim);
    }

    protected void fadeTarget() {
        targetView.clearAnimation();
        targetView.startAnimation(fadeAnim);
        dragView.clearAnimation();
        dragView.startAnimation(fadeAnim);
    }

    protected void highlight() {
        if (!highlighted) {
            highlighted = true;
            targetView.clearAnimation();
            targetView.startAnimation(enlargeAnim);
        }
    }

    protected void unhighlight() {
        if (highlighted) {
            highlighted = false;
            targetView.clearAnimation();
            targetView.startAnimation(shrinkAnim);
        }
    }

    protected void finishDrop() {
        fadeTarget();
        // The 200 ms delay lets the fade play before onDrop runs.
        targetView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onDrop();
            }
        }, 200);
    }

    protected void cancelDrag() {
        fadeTarget();
        // Same delay as a drop, but ends in onCancel.
        targetView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onCancel();
            }
        }, 200);
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return this;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Touches outside an active drag are not consumed.
        if (!dragging) {
            return false;
        }

        boolean consumed = true;
        Rect bounds = new Rect();
        // Target bounds are the target's visible rect in screen coordinates; the hit test checks
        // the drag view's centre against them.
        targetView.getGlobalVisibleRect(bounds);
        Rect target = bounds;
        dragView.setVisibility(View.VISIBLE);
        switch (event.getAction()) {
            // Down positions the view and falls through to run the same hit test as a move.
            case MotionEvent.ACTION_DOWN:
                updatePosition(event);
                // falls through
            case MotionEvent.ACTION_MOVE:
                updatePosition(event);
                if (!target.contains((int) (dragView.getX() + dragView.getWidth() / 2), (int) (dragView.getY() + dragView.getHeight() / 2))) {
                    unhighlight();
                } else {
                    highlight();
                }

                break;
            case MotionEvent.ACTION_UP:
                if (target.contains((int) (dragView.getX() + dragView.getWidth() / 2), (int) (dragView.getY() + dragView.getHeight() / 2))) {
                    finishDrop();
                } else {
                    cancelDrag();
                }
                // Up and cancel return false, so the event is not consumed once the drag ends.
                consumed = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                consumed = false;
                break;
            default:
                break;
        }
        return consumed;
    }
}
