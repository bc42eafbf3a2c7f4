/*
 * Stacks three children in a frame: the list filling it, a centered progress bar and a full-size
 * message, the last two hidden at first. The caller switches to progress or to the message with
 * showProgress and showEmptyView. An observer on the current adapter calls updateState, which
 * brings the list back and hides the other two once the adapter has at least one row. With zero
 * rows, updateState changes nothing, so whatever the caller showed stays.
 */
package com.bralerix.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A list with a progress indicator while its content loads and a message in place of an empty
 * list. The list shows as soon as its adapter has rows.
 */
public class UltimateRecyclerView extends FrameLayout {

    private final RecyclerView recyclerView;
    private final ProgressBar progressBar;
    private final AppCompatTextView emptyView;
    private RecyclerView.Adapter adapter;

    /**
     * Re-checks the row count after whole-data changes, insertions and removals of the adapter it
     * is registered on.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateState();
        }
    };

    public UltimateRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        // Children added later draw on top, so the progress bar and the message cover the list
        // when they are visible.
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        emptyView = new AppCompatTextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter newAdapter) {
        // The old adapter is unregistered first, so its changes no longer switch the views here;
        // only the current adapter is observed.
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // The adapter, possibly null, goes to the list, and then updateState shows the list at
        // once if the adapter already has rows.
        recyclerView.setAdapter(adapter);
        updateState();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    /** The list itself, e.g. for a drag-and-drop manager to attach to. */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Only a SimpleItemAnimator has this switch; any other animator, or none, is left as it
        // is.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(supportsChangeAnimations);
        }
    }

    /**
     * Shows the progress indicator until the adapter has rows.
     */
    public void showProgress() {
        // The list keeps its visibility, so a list that is already showing stays under the
        // progress bar.
        emptyView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Shows message in place of the list; a tap on it runs listener (e.g. a retry).
     */
    public void showEmptyView(String message, View.OnClickListener listener) {
        progressBar.setVisibility(GONE);
        // The list is hidden so that the message shows alone; it comes back only through
        // updateState once the adapter has rows.
        recyclerView.setVisibility(GONE);
        emptyView.setText(message);
        emptyView.setOnClickListener(listener);
        emptyView.setVisibility(VISIBLE);
    }

    private void updateState() {
        // After showEmptyView with zero rows, nothing changes here; inserting one row then hides
        // the message and shows the list.
        if (adapter != null && adapter.getItemCount() > 0) {
            progressBar.setVisibility(GONE);
            emptyView.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
        }
    }
}
