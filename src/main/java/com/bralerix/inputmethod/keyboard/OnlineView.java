package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.widget.viewpagerindicator.IndicatorAdapter;
import com.bralerix.widget.viewpagerindicator.IndicatorItem;
import com.bralerix.widget.viewpagerindicator.RecyclerViewIndicator;
import com.kikatech.ime.indian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the keyboard panels whose tabs come from the server (stickers, GIFs): a tab strip over
 * a pager of pages, one page per tab. Showing the panel fetches the tabs (fetchCategories); a
 * search replaces them with the query and the earlier queries (showSearch). While the tabs load a
 * progress view shows, and when they can't be had an error view offers a retry.
 *
 * @param <T> the tab item
 */
public abstract class OnlineView<T extends IndicatorItem> extends KeyboardContainer
        implements ErrorView.ErrorListener, RecyclerViewIndicator.IndicatorListener {
    private static final int MAX_SEARCH_HISTORY = 5;

    /** The context the panel runs in (the keyboard service, or the Messenger picker). */
    protected Context hostContext;
    /** When the tabs were last filled (elapsedRealtime). */
    protected long lastUpdateTime;
    protected ViewPager viewPager;
    /** The back button shown while searching. */
    protected View backView;
    protected boolean searchMode;
    /** Set once the tabs shown are final (a search or the local tabs): a late fetch leaves them. */
    protected boolean loaded;
    /** The earlier queries, newest first. */
    protected final List<String> searchHistory = new ArrayList<>();
    /** The selected tab, -1 for none. */
    protected int selectedTagIndex;
    /** The width of a page. */
    protected int itemWidth;

    private RecyclerViewIndicator indicator;
    private IndicatorAdapter indicatorAdapter;
    private OnlineItemAdapter<T> pagerAdapter;
    private View loadingView;
    private ErrorView errorView;

    public OnlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hostContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        indicator = (RecyclerViewIndicator) findViewById(R.id.online_indicator);
        viewPager = (ViewPager) findViewById(R.id.online_pager);
        loadingView = findViewById(R.id.online_loading);
        errorView = (ErrorView) findViewById(R.id.online_error);
        errorView.setErrorListener(this);
        indicatorAdapter = createIndicatorAdapter();
        pagerAdapter = createViewPagerAdapter();
        pagerAdapter.pageWidth = itemWidth;
        indicator.setAdapter(indicatorAdapter);
        indicator.setListener(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position != selectedTagIndex) {
                    selectedTagIndex = position;
                    indicator.setCurrentItem(position);
                }
            }
        });
        bindViews();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (itemWidth == 0 && w > 0) {
            setViewWidth(w);
        }
    }

    /** The width the pages lay their items out for. */
    public void setViewWidth(int width) {
        itemWidth = width;
        if (pagerAdapter != null) {
            pagerAdapter.pageWidth = width;
        }
    }

    public IndicatorAdapter getIndicatorAdapter() {
        return indicatorAdapter;
    }

    public RecyclerViewIndicator getIndicator() {
        return indicator;
    }

    public OnlineItemAdapter<T> getViewPagerAdapter() {
        return pagerAdapter;
    }

    public int getCurrentPosition() {
        return selectedTagIndex;
    }

    public void setCurrentPosition(int position) {
        selectedTagIndex = position;
    }

    public void showLoading() {
        errorView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(GONE);
    }

    /** Nothing to show yet: the error view says so and offers to try again. */
    public void showRecentHint() {
        hideLoading();
        errorView.setVisibility(VISIBLE);
    }

    /** The server sent no tabs. */
    public void showEmptyState() {
        showRecentHint();
    }

    /** Empties the tab strip and the pager. */
    protected void clearTabs() {
        indicatorAdapter.clearItems();
        pagerAdapter.setItems(new ArrayList<T>());
    }

    /** The tabs could not be fetched: the panel keeps what it has and offers a retry. */
    protected void loadLocalTags() {
        loaded = true;
        hideLoading();
        if (pagerAdapter.getCount() == 0) {
            showEmptyState();
        }
    }

    @Override
    public void onRetryClick(ErrorView view) {
        errorView.setVisibility(GONE);
        loaded = false;
        fetchCategories();
    }

    @Override
    public void setTabLabelColor(int color) {
        indicatorAdapter.setColor(color);
        pagerAdapter.color = color;
        errorView.setColor(color);
    }

    @Override
    public void onShow() {
        super.onShow();
        if (!searchMode) {
            loaded = false;
            cancelFetch();
            fetchCategories();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        searchMode = false;
        cancelFetch();
    }

    @Override
    public void release() {
        super.release();
        cancelFetch();
    }

    /** Shows the results for query in place of the tabs; source names where the search came from. */
    public void search(String query, String source) {
        searchMode = true;
        showSearch(query, source);
        searchHistory.remove(query);
        searchHistory.add(0, query);
        while (searchHistory.size() > MAX_SEARCH_HISTORY) {
            searchHistory.remove(searchHistory.size() - 1);
        }
    }

    /** The tab at position was selected, by a tap or by paging. */
    @Override
    public abstract void onItemSelected(IndicatorItem item, int position, boolean byClick);

    protected abstract void showSearch(String query, String source);

    protected abstract IndicatorAdapter createIndicatorAdapter();

    protected abstract OnlineItemAdapter<T> createViewPagerAdapter();

    /** Finds the panel's own views (the back button). */
    protected abstract void bindViews();

    /** The panel's name in the statistics. */
    protected abstract String getKAELayout();

    /** Starts loading the tabs. */
    protected abstract void fetchCategories();

    /** Stops a running fetchCategories. */
    protected abstract void cancelFetch();

    /**
     * The pages of the panel, one per tab item; the subclass makes each page's view. color is the
     * tint of the page's placeholders and pageWidth the width they lay out for.
     */
    public abstract class OnlineItemAdapter<E> extends PagerAdapter {
        protected List<E> items = new ArrayList<>();
        public int color;
        public int pageWidth;

        public void setItems(List<E> items) {
            this.items = new ArrayList<>(items);
            notifyDataSetChanged();
            if (!items.isEmpty()) {
                hideLoading();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }
    }
}
