/*
 * Shows keyword suggestions as a list of app rows followed by content rows, and can open a content
 * row in a web detail page layered over the list. setSuggestResult builds the list with
 * placeholder content rows, then asks SuggestManager to load the content channels; the listener
 * fills or drops each channel's placeholders as results, failures or errors arrive. Scroll and
 * layout listeners, bound after a channel loads, track the last visible row and report each newly
 * visible loaded row through the handler. Back navigation, window size, refresh and end type are
 * forwarded to the detail page while one exists.
 */
package com.bralerix.open.page;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bluelinelabs.logansquare.LoganSquare;
import com.kikatech.ime.indian.R;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.open.EventLog;
import com.bralerix.open.PageConfig;
import com.bralerix.open.adapter.OpSuggestAdapter;
import com.bralerix.open.data.OpPlatformPrefs;
import com.bralerix.open.data.OpenPlatformUtils;
import com.bralerix.open.data.SuggestManager;
import com.bralerix.open.detail.WebAppView;
import com.bralerix.open.model.OpSuggestGeneralModel;
import com.bralerix.open.model.OpSuggestResult;
import com.bralerix.open.model.ThirdPartyAppInfo;
import com.bralerix.open.suggest.SuggestTask;
import com.bralerix.util.DensityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Display Suggest data to user.
 */
public class SuggestView extends BaseAppView implements OpSuggestAdapter.SuggestClickListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private OpSuggestAdapter adapter;
    private OpSuggestResult suggestResult;
    /**
     * Rows in display order: app rows first, then content rows, which hold only a search id until
     * their channel loads.
     */
    private List<OpSuggestGeneralModel> items;
    private SuggestTask.Listener dataCallback;
    private ErrorView errorView;
    /**
     * Detail page opened from a content row; after goBack it stays hidden until the next
     * showAppDetail removes it or this view is destroyed.
     */
    private WebAppView appDetailView;
    private boolean detailShown;
    /**
     * Adapter position of the last row on screen; reportShownItems stops past it. It is -1
     * (RecyclerView.NO_POSITION) when no row is visible, which stops the report before the first
     * row.
     */
    private int lastVisiblePosition = 0;
    /**
     * Rows already reported as shown, so each row is reported at most once; the set is never
     * cleared.
     */
    private HashSet<OpSuggestGeneralModel> shownItems = new HashSet<>();

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Reports only when scrolling settles, while onScrolled just keeps the position
            // current.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                refreshVisibleItems();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateVisiblePosition();
        }
    };

    private View.OnLayoutChangeListener layoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft,
                                   int oldTop, int oldRight, int oldBottom) {
            // Posted so the layout manager has finished placing rows before the last visible
            // position is read.
            v.post(new Runnable() {
                @Override
                public void run() {
                    updateVisiblePosition();
                    refreshVisibleItems();
                }
            });
        }
    };

    public SuggestView(Context context,
                       ThirdPartyAppInfo appInfo,
                       ParentCallback callback,
                       Handler handler) {
        super(context, appInfo, callback, handler);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View root = layoutInflater.inflate(R.layout.fi,
                null);
        recyclerView = (RecyclerView) root.findViewById(R.id.so);
        errorView = (ErrorView) root.findViewById(R.id.sp);
        errorView.setColor(context.getResources().getColor(R.color.gb));
        addView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(
                new BottomSpaceDecoration(DensityUtils.dpToPx(context, 0)));

        detailShown = false;
    }

    private void bindScrollListeners() {
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnLayoutChangeListener(layoutChangeListener);
        updateVisiblePosition();
        refreshVisibleItems();
    }

    @Override
    public void onItemClick(int position) {
        // App rows ask the host to open the app through message 11; content rows open the detail
        // page at the search hit's URL, and content rows without matched app info do nothing.
        OpSuggestGeneralModel item = items.get(position);
        boolean isApp = item.isApp();
        ThirdPartyAppInfo info = item.getAppInfo();
        if (isApp) {
            handler.obtainMessage(11, info).sendToTarget();
        } else if (info != null) {
            info.setStartUrl(item.getSearchResult().getTargetUrl());
            showAppDetail(info);
        }
    }

    private void showAppDetail(ThirdPartyAppInfo appInfo) {
        // Any earlier detail page is destroyed and removed first, so at most one sits over the
        // list; setFrom("suggest") makes its timing events use contentTime, and it opens with this
        // view's current window size.
        setScene("appdetail");
        if (appDetailView != null) {
            appDetailView.destroy();
            removeView(appDetailView);
        }
        appDetailView = new WebAppView(getContext(), appInfo, callback, handler);
        appDetailView.setFrom("suggest");
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(appDetailView.getView(), params);
        recyclerView.setVisibility(GONE);
        appDetailView.show(getWindowSize());
        detailShown = true;
    }

    @Override
    public void onActionClick(int position) {
        // Out-of-range positions skip the share but still call onSuggestEmpty; app rows never
        // share.
        if (position > -1 && position < items.size()) {
            OpSuggestGeneralModel item = items.get(position);
            if (!item.isApp()) {
                OpenPlatformUtils.shareLink(getContext(), item.getSearchResult().getTargetUrl());
                // Goes through the override below, so an open detail page gets the same end type.
                setEndType("send");
            }
        }
        callback.onSuggestEmpty();
    }

    @Override
    public void updateWindowSize(PageConfig pageConfig) {
        // Keeps any detail page in step with this view's size.
        super.updateWindowSize(pageConfig);
        if (appDetailView != null) {
            appDetailView.updateWindowSize(pageConfig);
        }
    }

    @Override
    public void refresh() {
        // Only a visible detail page is refreshed; the list is left to its own layout.
        if (appDetailView != null && detailShown) {
            appDetailView.refresh();
        }
    }

    @Override
    public boolean canGoBack() {
        return detailShown;
    }

    @Override
    public void goBack() {
        // Order matters: the end type is set before hide so its timing event says "back", and hide
        // runs before destroy so that event is sent once. Meant for when canGoBack is true, since
        // appDetailView is used unchecked.
        appDetailView.setEndType("back");
        appDetailView.hide();
        appDetailView.destroy();
        appDetailView.setVisibility(GONE);
        recyclerView.setVisibility(View.VISIBLE);
        detailShown = false;
    }


    @Override
    public boolean isAtStartPage() {
        return !detailShown;
    }

    @Override
    protected String getReportContent() {
        // Timing events end on the current title, which a parent app can supply, instead of the
        // app name.
        return getTitle();
    }

    @Override
    public void onDestroy() {
        if (appDetailView != null) {
            appDetailView.destroy();
        }
        // Detaches the listeners that bindScrollListeners attached after data arrived.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.removeOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    public void setEndType(String endType) {
        super.setEndType(endType);
        if (appDetailView != null) {
            appDetailView.setEndType(endType);
        }
    }

    public void setSuggestResult(OpSuggestResult result) {
        this.suggestResult = result;
        // Example: one app and a content app with two search hits give three rows: app,
        // content(id1), content(id2). items and adapter are created here, so this must run before
        // any click or scroll callback.
        items = new ArrayList<>();
        for (ThirdPartyAppInfo info : this.suggestResult.getInfosForApp()) {
            OpSuggestGeneralModel generalModel = new OpSuggestGeneralModel();
            generalModel.setIsApp(true);
            generalModel.setChannel(info.getId());
            items.add(generalModel);
        }

        for (ThirdPartyAppInfo appInfo : this.suggestResult.getInfosForContent()) {
            // Each content app needs an entry in the search map, since its hits are looped over
            // unchecked; one row is made per hit.
            List<OpSuggestResult.OpGeneralSearchResult> searchResults = this.suggestResult.getSearchResultMap().get(appInfo.getId());
            for (OpSuggestResult.OpGeneralSearchResult searchResult : searchResults) {
                OpSuggestGeneralModel generalModel = new OpSuggestGeneralModel();
                generalModel.setSearchId(searchResult.getId());
                generalModel.setIsApp(false);
                generalModel.setChannel(appInfo.getId());
                items.add(generalModel);
            }
        }

        // Attaches app info to every row by channel before the adapter sees them.
        fillAppInfo(items);

        adapter = new OpSuggestAdapter(items, getContext(), this.suggestResult.getKeyTag());
        adapter.setListener(this);
        RecyclerView.ItemDecoration headerDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Adds 12 dp above the first row only.
                if (position == 0) {
                    outRect.set(0, DensityUtils.dpToPx(getContext(), 12), 0, 0);
                }
            }
        };
        recyclerView.addItemDecoration(headerDecoration);
        recyclerView.setAdapter(adapter);
        dataCallback = new SuggestTask.Listener() {
            @Override
            public void onSuccess(String channel, OpSuggestResult result) {
                // A channel missing from the result is handled as a failure, removing its
                // placeholders.
                if (result != null && result.getSearchResultMap().get(channel) != null) {
                    suggestResult = result;
                    List<OpSuggestResult.OpGeneralSearchResult> searchResults =
                            result.getSearchResultMap().get(channel);
                    // Placeholders still waiting for this channel; matched ones are taken out, so
                    // what remains had no hit in the new result.
                    List<OpSuggestGeneralModel> realData = new CopyOnWriteArrayList<>();
                    for (OpSuggestGeneralModel model : items) {
                        if (model.getChannel().equals(channel) && !model.isApp()) {
                            realData.add(model);
                        }
                    }

                    if (searchResults != null) {
                        for (OpSuggestResult.OpGeneralSearchResult sr : searchResults) {
                            for (int i = 0; i < realData.size(); i++) {
                                OpSuggestGeneralModel item = realData.get(i);
                                // Matched by search id; the break ends the scan right after the
                                // removal, so the loop never steps over a shifted element.
                                if (item.getSearchId() == sr.getId()) {
                                    item.setSearchResult(sr);
                                    adapter.notifyItemChanged(items.indexOf(item));
                                    realData.remove(item);
                                    break;
                                }
                            }
                        }
                    }

                    // Unmatched placeholders are dropped from the list.
                    removeItems(realData);

                    // Posted so listener binding and the first visibility report run after the
                    // adapter changes are laid out.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            bindScrollListeners();
                        }
                    });
                } else {
                    onFailure(channel);
                }
            }

            @Override
            public void onFailure(String channel) {
                // Removes every content row of the failed channel while app rows stay; if nothing
                // remains, the owner is told the suggestions are empty.
                List<OpSuggestGeneralModel> toRemove = new ArrayList<>();
                for (OpSuggestGeneralModel item : items) {
                    if (item.getChannel().equals(channel) && !item.isApp()) {
                        toRemove.add(item);
                    }
                }
                removeItems(toRemove);

                if (items.isEmpty()) {
                    callback.onSuggestEmpty();
                }
            }

            @Override
            public void onError() {
                // Hides the list behind the error view; retry dispatches the content channels
                // again with the same listener.
                errorView.setVisibility(VISIBLE);
                errorView.setErrorListener(new ErrorView.ErrorListener() {
                    @Override
                    public void onRetryClick(ErrorView view) {
                        SuggestManager.getInstance().dispatchContentChannels(suggestResult,
                                dataCallback);
                        errorView.setVisibility(GONE);
                        recyclerView.setVisibility(VISIBLE);
                    }
                });
                recyclerView.setVisibility(GONE);
            }

            private void removeItems(List<OpSuggestGeneralModel> toRemove) {
                for (int i = 0; i < toRemove.size(); i++) {
                    // Positions are looked up one by one because each removal shifts later rows,
                    // e.g. removing rows 3 and 4 finds 3, then the old 4 now at 3.
                    int pos = items.indexOf(toRemove.get(i));
                    items.remove(pos);
                    adapter.notifyItemRemoved(pos);
                }
                // Removals move rows, so the last visible position is read again.
                updateVisiblePosition();
            }
        };
        SuggestManager.getInstance().dispatchContentChannels(suggestResult, dataCallback);
    }

    private void fillAppInfo(List<OpSuggestGeneralModel> items) {
        try {
            // App details come from the JSON list stored in prefs; when it is null or empty no row
            // gets app info, and a parse error is printed and ignored.
            String json = OpPlatformPrefs.getInstance().getThirdPartyApps();
            if (!TextUtils.isEmpty(json)) {
                List<ThirdPartyAppInfo> appInfos = LoganSquare.parseList(json,
                        ThirdPartyAppInfo.class);
                for (OpSuggestGeneralModel item : items) {
                    for (ThirdPartyAppInfo info : appInfos) {
                        // The first app whose id equals the row's channel wins.
                        if (info.getId().equals(item.getChannel())) {
                            item.setAppInfo(info);
                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on this view together with refreshVisibleItems, so the position cannot change
     * while a report runs under the same lock.
     */
    private synchronized void updateVisiblePosition() {
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
    }

    private synchronized void refreshVisibleItems() {
        reportShownItems();
    }

    private void reportShownItems() {
        for (int i = 0; i < items.size(); i++) {
            if (i > lastVisiblePosition) {
                return;
            }
            OpSuggestGeneralModel item = items.get(i);
            if (shownItems.contains(item)) {
                continue;
            }
            String targetUrl;
            String channelId;
            // App rows use their channel as both content id and app id; content rows use the hit's
            // URL and channel.
            if (item.isApp()) {
                targetUrl = item.getChannel();
                channelId = targetUrl;
            } else if (item.getSearchResult() != null) {
                targetUrl = item.getSearchResult().getTargetUrl();
                channelId = item.getSearchResult().getChannel();
            } else {
                // Content rows still waiting for results are skipped without being recorded, so a
                // later pass reports them once loaded.
                continue;
            }

            shownItems.add(item);

            EventLog eventLog = new EventLog(
                    "contentshow",
                    "show")
                    .setContentId(targetUrl)
                    .setAppId(channelId)
                    .setScene(getScene());
            // Sent as message 13, the same handler message used for timing events.
            handler.obtainMessage(13, eventLog).sendToTarget();
        }
    }

    /**
     * Gives every row the same bottom offset; this view creates it with 0 dp.
     */
    private static class BottomSpaceDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public BottomSpaceDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            outRect.bottom = spacing;
        }
    }
}
