package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.kikatech.ime.indian.R;

/**
 * One page of a sticker panel: a scrolling grid of items over which a progress view, an error
 * view (tap to retry) or an empty note is shown. The page loads its content (loadContent) the
 * first time it is shown or attached; subclasses make the grid's adapter and layout.
 */
public abstract class ScrollableGridView extends FrameLayout implements ErrorView.ErrorListener {

    /** Data an adapter drops when its page is released. */
    public interface Releasable {
        void releaseData();
    }

    protected ErrorView errorView;
    /** The tint of the page's placeholders and messages. */
    protected int color;
    /** Set once the page has been shown. */
    protected boolean contentAttached;
    protected Analytics.Extra sessionExtra;
    protected long sessionStartTime;

    private final RecyclerView recyclerView;
    private final RecyclerView.Adapter adapter;
    private final ProgressBar loadingView;
    private final TextView emptyView;
    private boolean loaded;
    private boolean scrollToLast = true;
    private ScrollableGridView scrollListener;

    public ScrollableGridView(Context context) {
        super(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(createLayoutManager(context));
        adapter = createAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, newState);
                }
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(R.string.sticker_empty);
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        errorView = new ErrorView(context);
        errorView.setErrorListener(this);
        errorView.setVisibility(GONE);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyBackground();
    }

    protected abstract RecyclerView.Adapter createAdapter(Context context);

    protected abstract RecyclerView.LayoutManager createLayoutManager(Context context);

    /** The page's name in the statistics. */
    protected abstract String getKAELayout();

    /** Starts loading the page's items; the base shows the progress view. */
    public void loadContent() {
        showLoading();
    }

    /** Reads the items kept on this device, when the page has any. */
    protected void loadFromDatabase() {
    }

    /** The page's items were shown while the page is on screen. */
    public void onContentAttached() {
    }

    /** The page was released. */
    public void onReleased() {
    }

    protected void applyBackground() {
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    /** The page told when the grid starts or stops scrolling, or null. */
    public void setOnScrollListener(ScrollableGridView listener) {
        scrollListener = listener;
    }

    /** The grid started or stopped scrolling. */
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    /** Whether a reload scrolls to the last item. */
    public void setScrollToLast(boolean scrollToLast) {
        this.scrollToLast = scrollToLast;
    }

    /** The page came on screen: its items load the first time. */
    public void onShow() {
        contentAttached = true;
        sessionStartTime = SystemClock.elapsedRealtime();
        sessionExtra = Analytics.newExtra();
        if (!loaded) {
            loaded = true;
            loadContent();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!loaded) {
            onShow();
        }
    }

    /** Loads the items again. */
    public void reload() {
        loaded = true;
        loadContent();
        if (scrollToLast && adapter != null && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    public void release() {
        contentAttached = false;
    }

    public void setColor(int color) {
        this.color = color;
        errorView.setColor(color);
        emptyView.setTextColor(color);
    }

    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(GONE);
    }

    public void showError() {
        hideLoading();
        errorView.setVisibility(VISIBLE);
    }

    public void hideError() {
        errorView.setVisibility(GONE);
    }

    public void showEmpty() {
        hideLoading();
        emptyView.setVisibility(VISIBLE);
    }

    /** Nothing was found for the page's query. */
    public void showRecommendationEmpty() {
        showEmpty();
    }

    public void hideEmptyView() {
        emptyView.setVisibility(GONE);
    }

    /** The page's query found nothing: the empty note is shown. */
    protected void onEmpty() {
        showEmpty();
    }

    /** The page's panel is closed. */
    public void onClose() {
    }

    /** The page's panel comes back after it was paused. */
    protected void onRestore() {
    }

    /** The page's panel goes to the background. */
    public void onPause() {
    }

    /** The page is done with: requests still running are dropped. */
    public void onFinish() {
    }

    @Override
    public void onRetryClick(ErrorView view) {
        hideError();
        reload();
    }
}
