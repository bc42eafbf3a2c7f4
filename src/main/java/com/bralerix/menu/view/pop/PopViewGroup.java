package com.bralerix.menu.view.pop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The menu's container of pop panels: tells its listener when the first panel comes and when the
 * last one goes, so the menu pages can make room.
 */
public class PopViewGroup extends FrameLayout {
    private PopListener popListener;

    public PopViewGroup(Context context) {
        super(context);
    }

    public PopViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPopListener(PopListener popListener) {
        this.popListener = popListener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (popListener != null && getChildCount() == 1) {
            popListener.onPopShown();
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (popListener != null && getChildCount() == 0) {
            popListener.onPopHidden();
        }
    }

    public interface PopListener {
        void onPopShown();

        void onPopHidden();
    }
}
