/*
 * A view that, once a target is set, takes the target's current size and passes every touch it
 * receives to the target's onTouchEvent. With no target it behaves as a plain View.
 */
package com.bralerix.open.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 把触摸事件转交给targetView处理，设置了targetView时尺寸与targetView一致。
 */
public class TouchDelegateView extends View {

	private View targetView;

	public View getTargetView() {
		return targetView;
	}

	public TouchDelegateView(Context context) {
		super(context);
	}

	public TouchDelegateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchDelegateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (targetView != null) {
			// Uses the target's last laid-out size and ignores the specs, so the result is 0x0 if
			// the target has not been laid out yet.
			setMeasuredDimension(targetView.getWidth(), targetView.getHeight());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (targetView != null) {
			// The event is handed over with this view's coordinates, without translating them to
			// the target.
			return targetView.onTouchEvent(event);
		} else {
			return super.onTouchEvent(event);
		}
	}

	public void setTargetView(View targetView) {
		this.targetView = targetView;
		if (targetView != null) {
			// Clearing the target later leaves the view clickable.
			this.setClickable(true);
		}
	}
}
