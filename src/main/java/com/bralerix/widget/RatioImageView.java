package com.bralerix.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view whose height follows its width by a ratio (width / height). It can tell a
 * listener its size once laid out, so that an image is loaded at exactly that size.
 */
public class RatioImageView extends AppCompatImageView {

    /**
     * Told the view's size once it is known, and again when it changes.
     */
    public interface ImageLoadCallback {
        void onLoadImage(RatioImageView view, int width, int height);
    }

    private float ratio;
    private ImageLoadCallback imageLoadCallback;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Width divided by height; 0 or less lets the view measure as a plain image view.
     */
    public void setRatio(float ratio) {
        if (this.ratio != ratio) {
            this.ratio = ratio;
            requestLayout();
        }
    }


    public void setImageLoadCallback(ImageLoadCallback callback) {
        imageLoadCallback = callback;
        if (callback != null && getWidth() > 0 && getHeight() > 0) {
            callback.onLoadImage(this, getWidth(), getHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, Math.round(width / ratio));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (imageLoadCallback != null && w > 0 && h > 0) {
            imageLoadCallback.onLoadImage(this, w, h);
        }
    }
}
