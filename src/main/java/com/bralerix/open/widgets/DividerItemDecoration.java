/*
 * Draws a horizontal divider under each RecyclerView item. getItemOffsets reserves dividerHeight
 * below every item, and onDraw paints the divider drawable into that gap. The divider is
 * transparent and 1 px high until setDividerColor or setDividerHeight change it. Left and right
 * insets, given in dp, shorten the drawn line.
 */
package com.bralerix.open.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralerix.util.DensityUtils;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private Context context;
	private Drawable defaultDivider;
	private Drawable divider;
	private int dividerHeight;
	/**
	 * Raw pixels, unlike values passed to the setters, which go through dpToPx.
	 */
	private int defaultHeight = 1;
	private int leftInset = 0;
	private int rightInset = 0;
	private int startPosition = 0;

	public DividerItemDecoration(Context context) {
		this.context = context;
		defaultDivider = new ColorDrawable(
				Color.TRANSPARENT);
		divider = defaultDivider;
		dividerHeight = defaultHeight;
	}

    public void setDividerColor(int color) {
        divider = new ColorDrawable(color);
    }

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int itemPosition = parent.getChildLayoutPosition(view);
		// With startPosition -1, the first item also reserves a divider-height gap above it,
		// matching the extra divider drawn in onDraw.
		if (startPosition == -1 && itemPosition == 0) {
			outRect.set(0, dividerHeight, 0, dividerHeight);
			return;
		}
		// Every other item reserves exactly the divider height under its bottom edge.
		outRect.set(0, 0, 0, dividerHeight);

	}

	public void setDividerHeight(int height) {
        // Negative heights are ignored and the previous height is kept.
        if(height >= 0) {
			dividerHeight = DensityUtils.dpToPx(context, height);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

		// The line spans the parent's content width, between its paddings, before the insets are
		// applied.
		final int left = parent.getPaddingLeft();
		final int right = parent.getWidth() - parent.getPaddingRight();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(child);
			// A child being removed has adapter position -1, so with startPosition 0 it gets no
			// divider.
			if (position < startPosition) {
				continue;
			}
			if (startPosition == -1 && position == 0) {
				divider.setBounds(left + leftInset, child.getTop() - dividerHeight, right - rightInset, child.getTop());
				divider.draw(c);
			}

			final android.support.v7.widget.RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
					.getLayoutParams();
			// Starts below the child's bottom margin, which is where the space reserved by
			// getItemOffsets begins.
			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + dividerHeight;
			divider.setBounds(left + leftInset, top, right - rightInset, bottom);
			divider.draw(c);
		}
	}

	public void setLeftInset(int dp) {
		leftInset = DensityUtils.dpToPx(context, dp);
	}

	public void setRightInset(int dp) {
		rightInset = DensityUtils.dpToPx(context, dp);
	}

}
