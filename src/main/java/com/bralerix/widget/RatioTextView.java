/*
 * Measures as a plain text view, then replaces the height with the width divided by the ratio, so
 * the view keeps a fixed shape as its width changes.
 */
package com.bralerix.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view whose height follows its width by a ratio (width / height), like
 * {@link RatioImageView}.
 */
public class RatioTextView extends AppCompatTextView {

    private float ratio;

    public RatioTextView(Context context) {
        super(context);
    }

    public RatioTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        // A layout is requested on every call, even when the ratio is unchanged.
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A ratio of 0 or less keeps the text view's own height; with width 320 and ratio 1.6, the
        // height becomes 200.
        if (ratio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, Math.round(width / ratio));
        }
    }
}
