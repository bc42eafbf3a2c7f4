/*
 * Runs online sticker searches and shows the returned stickers in a four-column grid. A query
 * arrives either through setQuery or as the tab config's name in loadContent. searchStickers
 * builds a Retrofit call from the query, the current subtype's lowercased locale, shuffleSeed and
 * a "search" or "base" mode, keeps it in searchCall and enqueues it with a SearchRequestCallback.
 * That callback shows results, the empty state, the recommendation-empty state or the error view,
 * and logs a "keyboard_search" result event with the duration and an error code. release cancels a
 * call that has not been cancelled yet.
 */
package com.bralerix.inputmethod.keyboard.sticker;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.inputmethod.latin.InputSettings;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.FunContainerLayout;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.keyboard.OnlineStickerObject;
import com.bralerix.request.RequestManager;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;

public class OnlineSearchStickerView extends StickerBaseView<OnlineStickerObject> {

    /**
     * Sent with every query and logged with every result; nothing in this class changes it from 0.
     */
    private int shuffleSeed = 0;
    /**
     * Set through setEmojiRecentSticker and read when each callback is created to decide whether
     * that request runs in shuffled mode.
     */
    private boolean emojiRecent;
    /**
     * The most recently started call, kept so loadContent and release can cancel it.
     */
    private Call<ResultData<OnlineStickerObject.Stickers>> searchCall;
    private String query;

    public OnlineSearchStickerView(Context context,
                                   StickerView.StickerTabItem config,
                                   String sourceTag) {
        super(context, config, sourceTag);
    }

    @Override
    public void onContentAttached() {

    }

    /**
     * TextUtils.equals treats two nulls as equal, so repeating the same text, or null after null,
     * fires no request; a new query hides the error view and reloads.
     */
    public void setQuery(String query) {
        if (!TextUtils.equals(this.query, query)) {
            errorView.setVisibility(View.GONE);
            this.query = query;
            reload();
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
    }

    @Override
    public RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter(Context context) {
        return new SearchStickerAdapter();
    }

    /**
     * A null or empty input shows the empty state without any request; otherwise a fresh tab item
     * with the input as its name and itemType 3 is searched.
     */
    protected void searchByName(String inputString) {

        if (TextUtils.isEmpty(inputString)) {
            showEmpty();
        } else {
            StickerView.StickerTabItem config = new StickerView.StickerTabItem();
            config.name = inputString;
            config.itemType = 3;
            searchStickers(config);
        }

    }

    @Override
    public void loadContent() {

        super.loadContent();

        // Adds a decoration that zeroes every offset, so the grid cells sit flush against each
        // other.
        getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = 0;
                outRect.top = 0;
                outRect.right = 0;
                outRect.bottom = 0;
            }
        });

        // A call that was started and not yet cancelled is cancelled here before the new search
        // replaces searchCall.
        if (searchCall != null && searchCall.isExecuted() && !searchCall.isCanceled()) {
            searchCall.cancel();
        }
        // Starts a new analytics session tagged with the tab name. sessionStartTime uses
        // elapsedRealtime, the same clock as the adapter's markLoadStart, so
        // StickerBaseView.release can subtract the two.
        sessionExtra = new Analytics.Extra();
        sessionExtra.putExtra("tag", config.name);
        sessionStartTime = SystemClock.elapsedRealtime();
        searchStickers(config);
    }

    @Override
    public void release() {
        super.release();
        if (searchCall != null && !searchCall.isCanceled()) {
            searchCall.cancel();
        }
        searchCall = null;
    }

    @Override
    public void loadFromDatabase() {
        if (!TextUtils.isEmpty(query)) {
            this.searchByName(query);
        }
    }

    @Override
    public boolean hasScrollListener() {
        // Returning true makes showResults install the scroll listener, so image loads pause while
        // the grid scrolls.
        return true;
    }


    public void searchStickers(StickerView.StickerTabItem config) {
        // A null config or config name shows the empty state and sends no request.
        if (config == null || config.name == null) {
            showEmpty();
            return;
        }
        // The locale is lowercased for the request, e.g. "en_US" is sent as "en_us".
        String langCode = InputSettings.getInstance().getCurrentSubtype().getLocale();

        String shuffle;
        // The mode is "search" while FunContainerLayout.searchPending is set, and "base"
        // otherwise.
        if (FunContainerLayout.searchPending) {
            shuffle = "search";
        } else {
            shuffle = "base";
        }
        searchCall = RequestManager.getInstance().getApi().queryStickers(config.name,
                langCode.toLowerCase(), shuffleSeed, shuffle);
        searchCall.enqueue(new SearchRequestCallback(config));
        showLoading();
    }


    public void setEmojiRecentSticker(boolean emojiRecent) {
        this.emojiRecent = emojiRecent;
    }

    public void setNestedScrolling(boolean enabled) {
        getRecyclerView().setNestedScrollingEnabled(enabled);
    }

    /**
     * Non-static inner class, so it can compare against the view's current config and call its
     * show methods; each request gets its own instance, created before the call is enqueued.
     */
    class SearchRequestCallback extends
            RequestManager.RequestCallback<ResultData<OnlineStickerObject.Stickers>> {

        private StickerView.StickerTabItem searchConfig;
        private long requestStartTime;
        private boolean shuffled;

        public SearchRequestCallback(StickerView.StickerTabItem config) {
            searchConfig = config;
            // Uses wall-clock time, unlike the session's elapsedRealtime; logResult only subtracts
            // times taken from this same clock.
            requestStartTime = System.currentTimeMillis();
            // Fixed when the callback is created, so changing emojiRecent later does not affect a
            // request already in flight.
            shuffled = emojiRecent && SettingsManager.isRecentRecommendationEnabled(getContext());
        }

        /**
         * The duration is measured from callback creation, e.g. created at 1000 and logged at 1350
         * gives "350"; the current shuffleSeed is read at logging time.
         */
        private void logResult(int errorCode, String input, long startTime,
                               String errorMsg) {
            Analytics.Extra extra = Analytics.newExtra();

            long duration = System.currentTimeMillis() - startTime;

            extra.putExtra("interface", "queryStickers");
            extra.putExtra("input", input);
            extra.putExtra("shuffle",
                    String.valueOf(shuffleSeed));
            extra.putExtra("duration", String.valueOf(duration));
            extra.putExtra("errorCode",
                    String.valueOf(errorCode));
            StatsReporter.logEvent(IMEApplication.getInstance(),
                    "keyboard_search", "result", "item", extra);
        }

        @Override
        public void onUnauthenticated(Response<ResultData<OnlineStickerObject.Stickers>> response) {
            // In shuffled mode the recommendation-empty state is shown whatever the current config
            // is. Otherwise the error view appears only if this request belongs to the view's
            // current config, so a late reply for an older tab does not overwrite the screen. The
            // result is logged in every case.
            if (searchConfig != null) {
                if (shuffled) {
                    showRecommendationEmpty();
                } else if (searchConfig.equals(config)){
                    showError();
                }
                logResult(response.code(), searchConfig.name,
                        requestStartTime, "unauthenticated");
            }
        }

        @Override
        public void onSuccess(Response<ResultData<OnlineStickerObject.Stickers>> response,
                ResultData<OnlineStickerObject.Stickers> data) {
            if (searchConfig != null) {
                // A reply for a config that is no longer current is logged but not shown, unless
                // the request is shuffled.
                if (shuffled || searchConfig.equals(config)) {
                    // A null body, missing data, or null or empty sticker list counts as no
                    // result.
                    if (data != null && data.data != null && data.data.stickers != null
                        && data.data.stickers.size() > 0) {
                        showResults(data.data.stickers);
                    } else {
                        if (shuffled) {
                            showRecommendationEmpty();
                        } else {
                            showEmpty();
                        }
                    }
                }
                logResult(response.code(), searchConfig.name, requestStartTime, null);
            }
        }

        @Override
        public void onError(Response<ResultData<OnlineStickerObject.Stickers>> response,
                RequestManager.Error error, String errorMessage) {
            // Logs the code carried by RequestManager.Error instead of the HTTP response code.
            if (searchConfig != null) {
                if (shuffled) {
                    showRecommendationEmpty();
                } else if (searchConfig.equals(config)) {
                    showError();
                }
                logResult(error.code, searchConfig.name, requestStartTime,
                        errorMessage);
            }
        }

        @Override
        public void onFailure(Response<ResultData<OnlineStickerObject.Stickers>> response,
                String errorString) {
            if (searchConfig != null) {
                if (shuffled) {
                    showRecommendationEmpty();
                } else if (searchConfig.equals(config)){
                    showError();
                }
                logResult(response.code(), searchConfig.name, requestStartTime, errorString);
            }
        }

        @Override
        public void onNetworkError(IOException exception) {
            if (searchConfig != null) {
                if (shuffled) {
                    showRecommendationEmpty();
                } else if (searchConfig.equals(config)){
                    showError();
                }
                // There is no response here, so -1 is logged as the error code.
                logResult(-1, searchConfig.name, requestStartTime, exception.getMessage());
            }
        }

        @Override
        public void onUnexpectedError(Throwable throwable) {
            if (searchConfig != null) {
                if (shuffled) {
                    showRecommendationEmpty();
                } else if (searchConfig.equals(config)){
                    showError();
                }
                // Logged with error code -2, which keeps it apart from network errors (-1).
                logResult(-2, searchConfig.name, requestStartTime, throwable.getMessage());
            }
        }
    }


    /**
     * Static adapter for search results. Each sticker with a non-empty id is recorded as 1 when
     * its preview load starts; loadStates maps each id to its latest state, so a repeated id is
     * counted once.
     */
    private static class SearchStickerAdapter extends StickerAdapter<OnlineStickerObject> {
        @Override
        protected void onStickerClicked(View view, StickerView.StickerTabItem config,
                                        OnlineStickerObject s, int index, StickerClickListener<OnlineStickerObject> listener) {
            listener.onSelected(config.name, config, s, index);
        }

        @Override
        protected void bindStickerImage(final StickerViewHolder holder, StickerView
                .StickerTabItem config,
                                        Context context,
                                        final OnlineStickerObject s, Drawable placeholderDrawable
                , int position) {
            // imageLoadEnabled is false while the grid scrolls, so only the placeholder is set.
            // When scrolling stops, StickerBaseView rebinds all cells so they load their previews.
            if (imageLoadEnabled) {
                if (!TextUtils.isEmpty(s.id)) {
                    putLoadState(s.id, 1);
                }
                // DiskCacheStrategy.SOURCE keeps the downloaded original on disk; the placeholder
                // is shown both while loading and after a failure.
                Glide.with(context).load(s.preview)
                        .placeholder(placeholderDrawable)
                        .error(placeholderDrawable)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model,
                                                           Target<GlideDrawable> target,
                                                           boolean isFirstResource) {
                                if (!TextUtils.isEmpty(s.id)) {
                                    putLoadState(s.id, 3);
                                }
                                // Returning false lets Glide carry on with its usual failure
                                // handling, which shows the error drawable.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model,
                                                               Target<GlideDrawable>
                                                                       target,
                                                               boolean isFromMemoryCache, boolean
                                                                       isFirstResource) {

                                // markLoadStart only stores the first call, so it records when the
                                // first preview of this adapter became ready.
                                markLoadStart();
                                if (!TextUtils.isEmpty(s.id)) {
                                    putLoadState(s.id, 2);
                                }
                                return false;
                            }
                        })
                        .into((holder.imageView));
            } else {
                // Scrolling is in progress, so the cell gets the placeholder and no request is
                // started.
                holder.imageView.setImageDrawable(placeholderDrawable);
            }

        }
    }
}
