/*
 * Base for a tap-to-dismiss overlay: each constructor inflates the subclass's layout into this
 * RelativeLayout. A tap on it removes the overlay from its parent and then notifies an optional
 * OnGuideClickListener.
 */
package com.bralerix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public abstract class BaseGuideView extends RelativeLayout {
    protected View contentView;
    private OnGuideClickListener clickListener;

    public BaseGuideView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public BaseGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public BaseGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    /**
     * This is called from the superclass constructor, before a subclass's own field initialisers
     * have run, so it must not depend on those fields.
     */
    public abstract int getLayoutId();

    protected void inflateLayout(Context context) {
        // With this view as root, inflate attaches the layout and returns the root, so contentView
        // is the guide itself and the click listener covers the whole overlay.
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), this);
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup)getParent()).removeView(BaseGuideView.this);
                // The overlay is already detached when the callback runs.
                if (clickListener != null) {
                    clickListener.onGuideClick();
                }
            }
        });
    }

    public void setOnClickCallback(OnGuideClickListener listener) {
        clickListener = listener;
    }

    public interface OnGuideClickListener {
        void onGuideClick();
    }
}
