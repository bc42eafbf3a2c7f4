package com.bralerix.util;

import com.bralerix.model.LayoutItemEntry;

import java.util.List;

/**
 * Fitting server-laid-out card lists to the grid that shows them.
 */
public class LayoutUtils {

    /**
     * Trims each entry's items to whole rows of spanCount, so that no row of a grid is left half
     * filled. Entries with fewer items than one row keep them all.
     */
    public static void applySpanCount(List<LayoutItemEntry> entries, int spanCount) {
        if (entries == null || spanCount <= 1) {
            return;
        }
        for (LayoutItemEntry entry : entries) {
            List<?> items = entry.getItems();
            if (items != null && items.size() > spanCount) {
                int keep = items.size() - items.size() % spanCount;
                items.subList(keep, items.size()).clear();
            }
        }
    }

    /**
     * The screen is shared with another app (split screen): the app's screen is less than three
     * quarters of the display's height.
     */
    public static boolean isSplitScreen() {
        android.content.Context context = com.bralerix.application.IMEApplication.getInstance();
        android.util.DisplayMetrics real = new android.util.DisplayMetrics();
        ((android.view.WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRealMetrics(real);
        float height = context.getResources().getConfiguration().screenHeightDp * real.density;
        return height > 0 && height < real.heightPixels * 0.75f;
    }
}
