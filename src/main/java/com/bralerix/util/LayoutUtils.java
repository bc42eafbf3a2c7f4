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
}
