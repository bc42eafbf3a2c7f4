/*
 * Two view helpers: one pads a RecyclerView so its content stays 540 dp wide on wider screens, the
 * other hit-tests a point against a view's bounds shifted by its translation.
 */
package com.bralerix.util;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

public class ViewLayoutUtils {

    public static void centerContentWidth(RecyclerView mRecyclerView) {
        DisplayMetrics metrics = mRecyclerView.getResources().getDisplayMetrics();
        float widthDpi = metrics.widthPixels / metrics.density;
        if (widthDpi > 540) {
            // Example: 720 dp wide at density 2 gives (720 - 540) * 2 / 2 = 180 px on each side.
            // The padding is added to the current padding, so each call adds it again.
            int startPadding = (int) ((widthDpi - 540) * metrics.density / 2);
            mRecyclerView.setPadding(mRecyclerView.getPaddingLeft() + startPadding, mRecyclerView.getPaddingTop(), mRecyclerView.getPaddingRight() + startPadding, mRecyclerView.getPaddingBottom());
        }
    }

    public static boolean isTouchInsideView(final View v, final int x, final int y) {
        // Adding 0.5 before the int cast rounds positive translations to the nearest pixel.
        final int[] loc = new int[]{(int) (ViewCompat.getTranslationX(v) + 0.5f),
                (int) (ViewCompat.getTranslationY(v) + 0.5f)};
        final int left = v.getLeft() + loc[0];
        final int right = loc[0] + v.getRight();
        final int top = v.getTop() + loc[1];
        final int bottom = loc[1] + v.getBottom();
        // All four edges are inclusive, and x and y must be in the parent's coordinates, like
        // getLeft and getTop.
        return (x >= left) && (x <= right) && (y >= top) && (y <= bottom);
    }
}
