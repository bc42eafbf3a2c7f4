/*
 * A HorizontalScrollView that reports every scroll position change to an optional listener after
 * the framework has handled it.
 */
package com.bralerix.open.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 支持scroll监听
 */
public class OpHorizontalScrollView extends HorizontalScrollView {
    private OnScrollChangedListener scrollListener;

    public OpHorizontalScrollView(Context context) {
        super(context);
    }

    public OpHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OpHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so its scroll handling is done before the listener is called.
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            scrollListener.onScrollChanged2(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener l) {
        this.scrollListener = l;
    }

    public interface OnScrollChangedListener {
        /**
         * l and t are the new horizontal and vertical scroll offsets; oldl and oldt are the
         * previous ones.
         */
        public void onScrollChanged2(int l, int t, int oldl, int oldt);
    }
}
