/*
 * A layout that sees every touch before its children and turns gestures on its header into swipe,
 * click and release callbacks. A press within the header's height is consumed and sets
 * headerTouched. Later moves drag the whole view down through translationY. On release the code
 * chooses between swipe-down, header click and plain release, then resets the translation and
 * flags. onFinishInflate must find the header child, because dispatchTouchEvent reads its height.
 */
package com.android.inputmethod.latin.suggestions.expand;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.kikatech.ime.indian.R;

public class TouchDownView extends LinearLayout {
    protected int touchSlop = 0;
    protected int slideThreshold = 0;

    protected float downX;
    protected float downY;

    protected boolean headerTouched = false;

    protected boolean moved = false;

    protected View header;

    protected SlideListener listener;

    public TouchDownView(Context context) {
        super(context);
    }

    public TouchDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public TouchDownView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Half the measured height, worked out on the first event. It stays 0 and is retried while
        // the view is unmeasured. Example: a 400px view gives 200px.
        if (slideThreshold == 0) {
            slideThreshold = (int) (getMeasuredHeight() * 0.5f);
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
            // Compares local y with the header height, so the header is expected at the top.
            // Returning true keeps children from receiving this press.
            headerTouched = ev.getY() < header.getHeight();
            if (headerTouched) {
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Any move counts, even a tiny one, so the release that follows is not handled as a
            // header click.
            moved = true;
            if (headerTouched) {
                dragOffset = ev.getRawY() - downY;
                // Only downward drags move the view; an upward drag leaves it in place.
                if (dragOffset > 0) {
                    setTranslationY(dragOffset);
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            float offsetY = ev.getRawY() - downY;
            // A swipe-down needs less horizontal travel and more downward travel than the
            // threshold. Example: with a 200px threshold, a release 250px lower and 30px sideways
            // fires onSwipeDown.
            if (Math.abs(ev.getRawX() - downX) < slideThreshold && offsetY > slideThreshold && headerTouched) {
                if (listener != null) {
                    listener.onSwipeDown();
                }
                setTranslationY(0);
                headerTouched = false;
                moved = false;
                return true;
            }
            if (ev.getY() < header.getHeight() && headerTouched && !moved) {
                if (listener != null) {
                    listener.onHeaderClick();
                }
                setTranslationY(0);
                headerTouched = false;
                return true;
            }

            // Every other release is reported, including ones that began outside the header, and
            // the event then continues to the children.
            if (listener != null) {
                listener.onTouchRelease();
            }

            if (headerTouched) {
                setTranslationY(0);
            }
            headerTouched = false;
            moved = false;

        }
        return super.dispatchTouchEvent(ev);
    }

    private float dragOffset;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = findViewById(R.id.t8);
        // A header click listener gives a second path to onHeaderClick.
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onHeaderClick();
                }
            }
        });
    }

    public void setOnSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    /**
     * Receives swipe, release and click events of the panel's header.
     */
    public interface SlideListener {

        void onSwipeDown();

        void onTouchRelease();

        void onHeaderClick();
    }
}
