/*
 * A keyboard panel that shows GIFs in tabs by tag, with a pager of grid pages kept in step with a
 * tab indicator. fetchCategories requests the tag list. On success it puts a "recent" tab first
 * and restores the earlier selection. Each failure path falls back to local tags. showSearch
 * replaces the tabs with the query plus search history and sets loaded, so a late tag response or
 * fallback is ignored. A click on a GIF builds a LocalGif and shares it along with analytics
 * extras.
 */
package com.bralerix.inputmethod.keyboard.gif;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.InputSettings;
import com.android.inputmethod.latin.LatinIME;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.inputmethod.keyboard.FunContainerLayout;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.OnlineView;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.inputmethod.keyboard.views.GifGridView;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.keyboard.LocalGif;
import com.bralerix.model.keyboard.gif.Gif;
import com.bralerix.model.keyboard.gif.GifTag;
import com.bralerix.request.RequestManager;
import com.bralerix.share.MessageShareActivity;
import com.bralerix.widget.viewpagerindicator.IndicatorAdapter;
import com.bralerix.widget.viewpagerindicator.IndicatorItem;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GifView extends OnlineView<GifTag> implements ErrorView.ErrorListener, GifGridView.GifGridListener {
    /**
     * Number of grid columns per page, set by onShow to 2 in portrait and 3 otherwise; pages
     * divide itemWidth by it, so it must be set before pages are built.
     */
    private int spanCount;
    /**
     * Analytics "from" value, also passed to every grid page; showSearch replaces it with its own
     * source argument.
     */
    private String source = "gif_cg";
    /**
     * Kept so cancelFetch can cancel an in-flight tag request.
     */
    private Call<ResultData<GifTag.GifTagList>> tagCall;
    /**
     * True only after showSearch with "gif_search"; the back button uses it to choose between
     * hiding the panel and returning to emoji.
     */
    private boolean searchMode;
    /**
     * Key of the last selected tab, sent in click analytics and used to restore the selection when
     * tags reload.
     */
    private String currentTagKey;
    /**
     * Set by onShow so the first tab selection after showing logs no switch_tag event; onHide
     * clears it.
     */
    private boolean skipNextTagEvent = false;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shared by every failure callback; does nothing once tags are loaded, whether from a response
     * or from showSearch.
     */
    private void loadTagsFallback() {
        if (!loaded) {
            loadLocalTags();
        }
    }

    @Override
    public void onLocalGifClick(LocalGif gif, int position, GifGridView.GifItem itemView) {
        // Both "input" and "tag" carry the current tab key.
        Analytics.Extra extra = Analytics.newExtra();
        extra.putExtra("from", source);
        extra.putExtra("input", currentTagKey);
        extra.putExtra("i", String.valueOf(position));
        extra.putExtra("tag", currentTagKey);
        GifUtils.shareGifWithCallback(getContext(),
                gif, itemView, extra);
    }

    @Override
    public void onGifClick(Gif gif, int position, String tagKey, GifGridView.GifItem itemView) {
        // A click is ignored unless the GIF has both a gif and an mp4 rendition.
        if (gif != null && gif.gif != null && gif.mp4 != null) {
            // Reports the editor's current package while the IME runs outside
            // MessageShareActivity, otherwise a fixed package name.
            String pkg = LatinIME.instance != null && !(hostContext instanceof MessageShareActivity) ? LatinIME.instance.getCurrentPackageName() : "com.facebook.orca";
            String locale = InputSettings.getInstance().getCurrentSubtype().getLocale();
            // The report is sent without waiting for a result; the empty callback discards it.
            RequestManager.getInstance().getApi().sendGifReport(gif.sourceId, pkg, locale.toLowerCase(), gif.index, tagKey).enqueue(RequestManager.emptyCallback());
            LocalGif localGif = new LocalGif();
            localGif.gifUrl = gif.gif.url;
            localGif.mp4Url = gif.mp4.url;
            // The source URL points at the mp4 rendition, not the gif.
            localGif.gifSourceUrl = localGif.mp4Url;
            localGif.preViewUrl = gif.preview;
            localGif.gifSize = gif.gif.fileSize;
            localGif.mp4Size = gif.mp4.fileSize;
            Analytics.Extra extra = Analytics.newExtra();
            extra.putExtra("from", source);
            extra.putExtra("input", currentTagKey);
            extra.putExtra("i", String.valueOf(position));
            extra.putExtra("tag", currentTagKey);
            GifUtils.shareGifWithCallback(getContext(),
                    localGif, itemView, extra);
        }
    }

    @Override
    public void onItemSelected(IndicatorItem item, int position, boolean byClick) {
        if (item instanceof GifTag) {
            GifTag tag = (GifTag) item;
            if (byClick) {
                Analytics.Extra extra = Analytics.newExtra();
                extra.putExtra("i", String.valueOf(position));
                extra.putExtra("tag", tag.name);
                // The category event is logged only for clicks, not for swipes.
                StatsReporter.logEvent(getContext(), "keyboard_gif", "category", "item", extra);
            }
            // The skip flag is consumed once, so only the selection right after onShow goes
            // unlogged.
            if (skipNextTagEvent) {
                skipNextTagEvent = false;
            } else {
                StatsReporter.logEvent(getContext(), getKAELayout(), "switch_tag", "item", "type", byClick ? "click" : "slide");
            }
            // Keeps the pager on the same page as the chosen tab.
            viewPager.setCurrentItem(position);
            currentTagKey = tag.key;
        }
    }

    @Override
    public void showSearch(String query, String source) {
        if ("gif_search".equals(source)) {
            searchMode = true;
        } else {
            searchMode = false;
        }
        // Cancelling first and then setting loaded means neither a pending response nor the local
        // fallback can replace the search tabs.
        cancelFetch();
        loaded = true;
        clearTabs();
        // The query becomes tab 0, followed by each history entry in order; for example, "cat"
        // with history [dog, hi] gives the tabs cat, dog, hi.
        List<GifTag> tagList = new ArrayList<>();
        GifTag gifTag = new GifTag();
        gifTag.name = query;
        gifTag.key = query;
        tagList.add(gifTag);
        this.source = source;
        for (String recentTag : searchHistory) {
            gifTag = new GifTag();
            gifTag.name = recentTag;
            gifTag.key = recentTag;
            tagList.add(gifTag);
        }
        // Search tabs use a dimension-based text size; onShow resets it by passing -1.
        getIndicatorAdapter().setTextSize((int) getResources().getDimension(R.dimen.b));
        getViewPagerAdapter().setItems(tagList);
        getIndicatorAdapter().setItems(tagList);
        // Selects the query tab.
        selectedTagIndex = 0;
        getIndicator().setCurrentItem(selectedTagIndex);
        // The back button shows only in search; onShow hides it again.
        backView.setVisibility(VISIBLE);
    }

    @Override
    protected IndicatorAdapter createIndicatorAdapter() {
        // This indicator adapter shares the name GifTagAdapter with the inner pager adapter below
        // but is a different class.
        return new com.bralerix.widget.viewpagerindicator.GifTagAdapter();
    }

    @Override
    protected OnlineItemAdapter createViewPagerAdapter() {
        return new GifTagAdapter();
    }

    public class GifTagAdapter extends OnlineItemAdapter<GifTag> {
        public GifTagAdapter() {
            super();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GifTag tag = items.get(position);
            // Each page is a grid for one tag key and carries the current source.
            GifGridView view = new GifGridView(hostContext, tag.key, 1, source);
            view.setListener(GifView.this);
            view.setSpanCount(spanCount);
            // Cell side uses integer division; for example, an itemWidth of 720 with 2 columns
            // gives 360.
            view.setSide(itemWidth / spanCount);
            view.setTag(position);
            // Only the page at the selected index is told it is shown when created.
            if (position == selectedTagIndex) {
                view.onShown();
            }
            container.addView(view);
            return view;
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Set after super.onShow so that the selection made while showing is skipped.
        skipNextTagEvent = true;
        if (LatinIME.instance == null) {
            // Without a running IME, orientation comes from resources; otherwise the IME reports
            // it.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                spanCount = 2;
            } else {
                spanCount = 3;
            }
        } else {
            if (LatinIME.instance.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                spanCount = 2;
            } else {
                spanCount = 3;
            }
        }
        StatsReporter.logEvent(getContext(), "keyboard_gif", "show", "item");
        AnalyticsTracker.getInstance().logEventTargets("keyboard_gif_show", (Bundle) null, 2);
        getIndicator().setVisibility(View.VISIBLE);
        // -1 restores the indicator's default text size after search.
        getIndicatorAdapter().setTextSize(-1);
        backView.setVisibility(GONE);
    }

    @Override
    public void onHide() {
        super.onHide();
        skipNextTagEvent = false;
    }

    @Override
    protected void bindViews() {
        backView = findViewById(R.id.ol);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the active keyboard view is a FunContainerLayout, but the back
                // event is logged in every case.
                View view = KeyboardSwitcher.getInstance().getActiveView();
                if (view instanceof FunContainerLayout) {
                    if (searchMode) {
                        ((FunContainerLayout) view).hideCurrent();
                    } else {
                        ((FunContainerLayout) view).showEmojiView();
                    }
                }
                StatsReporter.logEvent(getContext(), "keyboard_gif", "gif_search_back", "item");
            }
        });
    }

    @Override
    protected String getKAELayout() {
        return "keyboard_gif";
    }

    @Override
    protected void fetchCategories() {
        // The loading state shows until a callback replaces it with tabs, the fallback or the
        // empty state.
        showLoading();
        tagCall = RequestManager.getInstance().getApi().fetchGifTags();
        tagCall.enqueue(new RequestManager.RequestCallback<ResultData<GifTag.GifTagList>>() {
            @Override
            public void onEmptyResponse(Response<ResultData<GifTag.GifTagList>> rawResponse) {
                loadTagsFallback();
            }

            @Override
            public void onSuccess(Response<ResultData<GifTag.GifTagList>> rawResponse, ResultData<GifTag.GifTagList> response) {
                // A response that arrives after search or fallback has loaded tabs is dropped.
                if (!loaded) {
                    if (response != null && response.data != null && response.data.tagList != null) {
                        clearTabs();
                        GifTag gifTag = new GifTag();
                        gifTag.name = getResources().getString(R.string.ef);
                        gifTag.key = "recent";
                        // The recent tab is inserted into the response list itself, and that same
                        // list then feeds both adapters.
                        response.data.tagList.add(0, gifTag);
                        ((com.bralerix.widget.viewpagerindicator.GifTagAdapter) getIndicatorAdapter()).setItems(response.data.tagList);
                        getViewPagerAdapter().setItems(response.data.tagList);
                        lastUpdateTime = SystemClock.elapsedRealtime();
                        // An index of -1 leaves the selection untouched.
                        if (selectedTagIndex != -1) {
                            // If the list holds only the recent tab, it is selected.
                            if (response.data.tagList.size() == 1) {
                                selectedTagIndex = 0;
                            } else if (!TextUtils.isEmpty(currentTagKey)) {
                                // Restore the previously selected tag, or fall back to the first one after "recent"
                                selectedTagIndex = 0;
                                // Counts the tags that come before the match; with [recent, funny,
                                // love] and key "love" the index ends at 2.
                                for (GifTag tag : response.data.tagList) {
                                    if (tag != null && !TextUtils.isEmpty(tag.key) && tag.key.equals(currentTagKey)) {
                                        break;
                                    }
                                    selectedTagIndex++;
                                }
                                // No match leaves the index equal to the size, so selection falls
                                // to the first tag after recent.
                                if (selectedTagIndex >= response.data.tagList.size()) {
                                    selectedTagIndex = 1;
                                }
                            } else {
                                // With no earlier key, the first tag after recent is selected.
                                selectedTagIndex = 1;
                            }
                            getIndicator().setCurrentItem(selectedTagIndex);
                        }
                    } else {
                        if (!loaded) {
                            // A payload that is null or lacks a tag list shows the empty state and
                            // does not fall back to local tags.
                            showEmptyState();
                        }
                    }
                }
            }

            @Override
            public void onError(Response<ResultData<GifTag.GifTagList>> rawResponse, RequestManager.Error error, String msg) {
                loadTagsFallback();
            }

            @Override
            public void onFailure(Response<ResultData<GifTag.GifTagList>> rawResponse, String msg) {
                loadTagsFallback();
            }

            @Override
            public void onNetworkError(IOException exception) {
                loadTagsFallback();
            }

            @Override
            public void onUnexpectedError(Throwable throwable) {
                loadTagsFallback();
            }
        });
    }

    @Override
    protected void cancelFetch() {
        // Does nothing if no request was made or it is already canceled.
        if (tagCall != null && !tagCall.isCanceled()) {
            tagCall.cancel();
        }
    }
}
