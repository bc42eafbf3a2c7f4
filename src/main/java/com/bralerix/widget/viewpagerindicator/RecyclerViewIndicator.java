package com.bralerix.widget.viewpagerindicator;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A horizontal strip of tabs over a panel's pages. A tapped tab, or one chosen with
 * setCurrentItem, is marked selected, scrolled into view and reported to the listener.
 */
public class RecyclerViewIndicator extends RecyclerView {

    /** Told which tab became selected, and whether by a tap. */
    public interface IndicatorListener {
        void onItemSelected(IndicatorItem item, int position, boolean byClick);
    }

    private IndicatorListener listener;
    private IndicatorAdapter indicatorAdapter;

    public RecyclerViewIndicator(Context context) {
        this(context, null);
    }

    public RecyclerViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public void setListener(IndicatorListener listener) {
        this.listener = listener;
    }

    /** Shows the adapter's tabs; null empties the strip. */
    public void setAdapter(IndicatorAdapter adapter) {
        indicatorAdapter = adapter;
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.setOnItemClickListener(new IndicatorAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(IndicatorItem item, int position) {
                    scrollToPosition(position);
                    if (listener != null) {
                        listener.onItemSelected(item, position, true);
                    }
                }
            });
        }
    }

    /** Selects the tab at position (when there is one) and reports it, not as a tap. */
    public void setCurrentItem(int position) {
        if (indicatorAdapter == null || position < 0 || position >= indicatorAdapter.getItemCount()) {
            return;
        }
        indicatorAdapter.selectPosition(position);
        scrollToPosition(position);
        if (listener != null) {
            listener.onItemSelected(indicatorAdapter.getItem(position), position, false);
        }
    }

    /** Goes back to the first tab without telling the listener. */
    public void reset() {
        if (indicatorAdapter != null) {
            indicatorAdapter.selectPosition(0);
        }
        scrollToPosition(0);
    }
}
