package com.bralerix.sound.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * The content of a try screen that floats above the keyboard: when the keyboard goes away (the
 * view grows back taller than it was), the screen closes by itself.
 */
public class AutoFinishView extends FrameLayout {

    private WeakReference<Activity> activityRef;

    public AutoFinishView(Context context) {
        super(context);
    }

    public AutoFinishView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivityRef(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh > 0 && h > oldh && w == oldw) {
            Activity activity = activityRef == null ? null : activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
