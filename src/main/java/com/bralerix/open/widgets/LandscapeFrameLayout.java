/*
 * Shows its children turned 90 degrees inside its own box. onMeasure measures the children with
 * width and height specs swapped but keeps this view's own size from the original specs. onLayout
 * rotates each child, shifts it back into place, and lays all children out in the swapped box.
 */
package com.bralerix.open.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.kikatech.ime.indian.R;

/**
 * 横屏容器, 改变子view位置
 */
public class LandscapeFrameLayout extends FrameLayout {

    public LandscapeFrameLayout(Context context) {
        super(context);
        setupBackground();
    }

    public LandscapeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupBackground();
    }

    private void setupBackground() {
        // Zero padding makes the children's box match the full view size.
        setPadding(0, 0, 0, 0);
        setBackgroundColor(getResources().getColor(R.color.jb));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child != null) {
                child.setRotation(90);
                // For a 1080x600 view the child is laid out 600x1080. The shifts are (1080-600)/2
                // = 240 and (600-1080)/2 = -240, so rotating about its center lands it on this
                // view's 1080x600 area.
                child.setTranslationX((right - left - (bottom - top)) / 2);
                child.setTranslationY((bottom - top - (right - left)) / 2);
            }
        }

        // Arguments are swapped because the view is rotated.
        super.onLayout(changed, 0, 0, bottom - top, right - left);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }
}
