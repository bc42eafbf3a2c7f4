/*
 * Icon tab strip over IconTab items, where each tab stands for a run of count pager pages starting
 * at its index. Icons are tinted with the shared color from selectedIconRes or unselectedIconRes,
 * and the selected tab also shows a divider in that color. onPageSelected maps a pager page back
 * to its tab, logs a slide event when the tab changes, and moves the selection, keeping
 * selectedIndex in step with the base class's selected position.
 */
package com.bralerix.widget.viewpagerindicator;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.util.BitmapTinter;

public class IconTabAdapter extends IndicatorAdapter<IconTabAdapter.IconTab> {

    public static class IconTab extends IndicatorItem {
        /**
         * Number of consecutive pager pages this tab covers, starting at the inherited index.
         */
        public int count;
        public int selectedIconRes;
        public int unselectedIconRes;
    }

    /**
     * Last tab index selected or logged; onPageSelected compares against it so the stats event
     * fires only when the tab actually changes.
     */
    private int selectedIndex;

    private class IconViewHolder extends ItemViewHolder {

        public ImageView icon;
        public View divider;
        public IconViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.o_);
            divider = itemView.findViewById(R.id.oa);

            // Fallback width in pixels, kept if the dimension lookup throws.
            int dimen = 80;
            try {
                dimen = (int) icon.getResources().getDimension(R.dimen.fi);
            } catch (Exception e) {
                // ignored
            }
            // Each tab gets a fixed width and fills the strip's height.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(dimen, RecyclerView.LayoutParams.MATCH_PARENT));
        }
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the holder's constructor supplies the RecyclerView layout
        // params itself.
        final View holder = View.inflate(parent.getContext(), R.layout.dq, null);
        return new IconViewHolder(holder);
    }

    @Override
    public void bindUnselectedItem(ItemViewHolder holder, int position) {
        final IconTab item = getTab(position);
        if (item != null) {
            Drawable drawable = BitmapTinter.getTintedDrawable(((IconViewHolder) holder).icon.getContext(),
                    item.unselectedIconRes, color);
            ((IconViewHolder) holder).icon.setImageDrawable(drawable);
            ((IconViewHolder) holder).divider.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    protected void bindSelectedItem(ItemViewHolder holder, int position) {
        final IconTab item = getTab(position);
        if (item != null) {
            Drawable drawable = BitmapTinter.getTintedDrawable(((IconViewHolder) holder).icon.getContext(),
                    item.selectedIconRes, color);
            ((IconViewHolder) holder).icon.setImageDrawable(drawable);
            ((IconViewHolder) holder).divider.setBackgroundColor(color);
            ((IconViewHolder) holder).divider.setVisibility(View.VISIBLE);
        }
    }

    public IconTab getTab(int position) {
        return position >= 0 && position < getItemCount() ? items.get(position) : null;
    }

    @Override
    public void selectPosition(int position) {
        super.selectPosition(position);
        selectedIndex = position;
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < items.size(); i ++) {
            IconTab item = items.get(i);
            // Ranges are half-open: a tab with index 4 and count 3 owns pages 4, 5 and 6. A page
            // outside every range leaves the selection unchanged.
            if (position >= item.index && (position < (item.index + item.count))) {
                if (selectedIndex != i) {
                    Analytics.Extra extra = Analytics.newExtra();
                    extra.putExtra("type", "slide");
                    extra.putExtra("i", String.valueOf(i));
                    StatsReporter.logEvent(IMEApplication.getInstance(),
                            "keyboard_emoji", "category", "item", extra);
                    selectedIndex = i;
                }
                // Called even when the tab is unchanged; updateSelection ignores a position equal
                // to the current one.
                selectPosition(i);
                return;
            }
        }
    }



    @Override
    public IconTab getItem(int position) {
        return getTab(position);
    }
}
