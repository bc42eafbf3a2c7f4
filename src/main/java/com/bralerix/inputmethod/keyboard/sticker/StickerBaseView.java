/*
 * Common base for the sticker grids built on ScrollableGridView. Subclasses supply the layout
 * manager, the adapter, whether scrolling pauses image loads, and the loading itself. loadContent
 * here shows the empty state when there is no config and otherwise hides the grid. showResults
 * later makes the grid visible, attaches the adapter with the config and items, and logs a
 * "keyboard_sticker" result_show event. Scroll changes toggle the adapter's imageLoadEnabled, and
 * release writes load timing and success counts into sessionExtra before releasing the adapter.
 */
package com.bralerix.inputmethod.keyboard.sticker;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.ScrollableGridView;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.model.keyboard.SupportAppItem;

import java.util.List;
import java.util.Map;

public abstract class StickerBaseView<T> extends ScrollableGridView {

    protected StickerView.StickerTabItem config;
    /**
     * Logged as "from" with each result; the constructor overwrites this default with whatever it
     * is given.
     */
    private String sourceTag = "sticker_cg";


    public StickerBaseView(Context context,
                           StickerView.StickerTabItem config,
                           String sourceTag) {
        super(context);
        this.config = config;
        this.sourceTag = sourceTag;
    }


    @Override
    protected String getKAELayout() {
        return "keyboard_sticker";
    }

    @Override
    protected void loadFromDatabase() {

    }

    @Override
    public void loadContent() {
        super.loadContent();
        if (config == null) {
            showEmpty();
        } else {
            getRecyclerView().setVisibility(View.GONE);
        }
    }


    /**
     * Hides loading and error first; a null or empty list shows the empty state and leaves the
     * grid hidden.
     */
    public void showResults(List<T> results) {
        hideLoading();
        hideError();
        if (results == null || results.size() == 0) {
            showEmpty();
            return;
        }
        final StickerAdapter<T> adapter = getAdapter();
        if (adapter != null) {
            final RecyclerView view = getRecyclerView();
            view.setVisibility(View.VISIBLE);
            // The scroll listener is chosen on every delivery, so hasScrollListener decides
            // whether scrolling pauses image loading.
            if (hasScrollListener()) {
                setOnScrollListener(this);
            } else {
                setOnScrollListener(null);
            }
            // The adapter receives the config before its items, so every bind triggered by
            // setItems sees the current config.
            view.setAdapter(adapter);
            adapter.setConfig(config);
            adapter.setItems(results);
            if (contentAttached) {
                onContentAttached();
            }

            Analytics.Extra extra = Analytics.newExtra();
            extra.putExtra("from", sourceTag);
            // Reads config.name, so the config must be non-null when results arrive.
            extra.putExtra("input", config.name);
            if (config.supportItem instanceof SupportAppItem) {
                // Logged only for SupportAppItem entries; here the value is always "false" unless
                // a subclass overrides isSupportAppEnabled.
                String enabled = String.valueOf(isSupportAppEnabled());
                extra.putExtra("supported_app", enabled);
            }
            StatsReporter.logEvent(getContext(), "keyboard_sticker", "result_show",
                    "item", extra);
        }

    }


    public RecyclerView.LayoutManager getLayoutManager() {
        return getRecyclerView().getLayoutManager();
    }

    @Override
    public StickerAdapter<T> getAdapter() {
        // The cast is unchecked; it only holds because every subclass returns a StickerAdapter
        // from createAdapter.
        return super.getAdapter() == null ? null : (StickerAdapter<T>) super.getAdapter();
    }

    public boolean isSupportAppEnabled() {
        return false;
    }

    public abstract boolean hasScrollListener();

    @Override
    public void onRetryClick(ErrorView view) {
        // Only this view's own error view triggers a retry, which hides the error, shows loading
        // and runs loadContent again.
        if (view.equals(errorView)) {
            hideError();
            showLoading();
            loadContent();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (getAdapter() != null) {
            // When scrolling stops, image loading is re-enabled and every cell is rebound to load
            // its image; dragging or settling turns it off, so new binds show only the
            // placeholder.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                getAdapter().imageLoadEnabled = true;
                getAdapter().notifyDataSetChanged();
            } else {
                getAdapter().imageLoadEnabled = false;
            }
        }
    }

    @Override
    public void release() {
        if (getAdapter() != null) {
            if (sessionExtra != null) {
                long firstLoadTime =
                        getAdapter().getLoadStartTime();

                // Both times come from elapsedRealtime, e.g. a session started at 5000 with the
                // first preview ready at 5600 logs "600"; nothing is logged unless both are
                // positive.
                if (firstLoadTime > 0 && sessionStartTime > 0) {
                    long duration = firstLoadTime - sessionStartTime;
                    sessionExtra.putExtra("SessionTime_first_loaded",
                            String.valueOf(duration));
                }

                Map<String, Integer> loadStates =
                        getAdapter().getLoadStates();

                if (loadStates != null && loadStates.size() > 0) {
                    // The total counts every tracked id, including those still at state 1, so
                    // states {2, 2, 3, 1} give total 4, success 2 and failed 1.
                    int total = loadStates.size();
                    int success = 0;
                    int fails = 0;
                    // Load states: 2 = loaded, 3 = failed
                    for (Integer state : loadStates.values()) {
                        switch (state) {
                            case 2:
                                success++;
                                break;
                            case 3:
                                fails++;
                                break;
                            default:
                                break;
                        }
                    }


                    sessionExtra.putExtra("load_count", String.valueOf(total))
                     .putExtra("load_success_count", String.valueOf(success))
                     .putExtra("load_failed_count", String.valueOf(fails));
                }

            }
            // Statistics are read before releaseData, because releaseData resets the first-load
            // time and drops the load-state map.
            super.release();
            getAdapter().releaseData();
            getRecyclerView().setAdapter(null);
            onReleased();
        }
    }

    @Override
    public void setColor(int color) {
        // The adapter keeps the new color but applies it only when its placeholder is next
        // rebuilt.
        super.setColor(color);
        StickerAdapter<T> adapter = getAdapter();
        if (adapter != null) {
            adapter.setColor(color);
        }
    }


    public void setSpanCount(int count) {
        // Has an effect only when the layout manager is a GridLayoutManager; otherwise the call is
        // ignored.
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanCount(count);
        }
    }

    public void setListener(StickerAdapter.StickerClickListener<T> listener) {
        // Does nothing while getAdapter returns null, so the listener must be set after the
        // adapter exists.
        if (getAdapter() != null) {
            getAdapter().setListener(listener);
        }
    }

    public void setSide(int side) {
        // The new side applies to cells as they are next bound, because sizeItemView runs on every
        // bind.
        StickerAdapter<T> adapter = getAdapter();
        if (adapter != null) {
            adapter.setSide(side);
        }
    }

}
