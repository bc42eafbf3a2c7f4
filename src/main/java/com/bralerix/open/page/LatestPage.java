/*
 * Lists the push items stored in OpPushPrefs, or shows an empty-state text when there are none,
 * reloading on every onShow. Tapping an item whose app is known marks it read and opens a
 * WebAppView detail for that item over the list. A click event is posted as message 13. Show
 * events also go out as message 13, once per item, for every item up to the last visible position;
 * that position is refreshed on scroll and after each layout. detailShown decides canGoBack and
 * isAtStartPage, and goBack hides the detail and brings the list back.
 */
package com.bralerix.open.page;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kikatech.ime.indian.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.open.EventLog;
import com.bralerix.open.PageConfig;
import com.bralerix.open.adapter.OpPushAdapter;
import com.bralerix.open.data.Logger;
import com.bralerix.open.data.OpPushPrefs;
import com.bralerix.open.data.OpenPlatformUtils;
import com.bralerix.open.detail.WebAppView;
import com.bralerix.open.model.OpPushItem;
import com.bralerix.open.model.ThirdPartyAppInfo;
import com.bralerix.open.widgets.DividerItemDecoration;

import java.util.HashSet;
import java.util.List;

public class LatestPage extends BaseAppView {

    /**
     * A shared descriptor with id "native.latest" and icon 0. It is built at class load, so
     * IMEApplication.getInstance must already be available by then.
     */
    public static final ThirdPartyAppInfo LATEST_APP_INFO = new ThirdPartyAppInfo(
            "native.latest",
            IMEApplication.getInstance().getString(R.string.gk),
            0,
            null
    );

    static {
        // Marked as no-history and native right after construction.
        LATEST_APP_INFO.setIsNoHistory(true);
        LATEST_APP_INFO.setNative(true);
    }

    private RecyclerView list;
    private OpPushAdapter adapter;
    private WebAppView detailView;
    private LinearLayoutManager layoutManager;
    private List<OpPushItem> pushItems;
    private TextView emptyView;
    private boolean detailShown;
    private OpPushPrefs pushStore = OpPushPrefs.getInstance();
    /**
     * Index of the last visible list row. Items at positions up to and including it are reported
     * as shown.
     */
    private int lastVisiblePosition = 0;

    public LatestPage(Context context, ThirdPartyAppInfo appInfo, ParentCallback callback, Handler handler) {
        super(context, appInfo, callback, handler);
        setupList();
    }

    private void setupList() {
        setBackgroundResource(R.color.jm);
        list = new RecyclerView(getContext());
        layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        DividerItemDecoration decor = new DividerItemDecoration(getContext());
        decor.setDividerColor(getContext().getResources().getColor(R.color.gk));
        decor.setDividerHeight(1);
        decor.setLeftInset(16);
        decor.setRightInset(16);
        list.addItemDecoration(decor);

        // pushItems is still null here because it is first loaded in onShow, which passes the
        // items through setItems.
        adapter = new OpPushAdapter(getContext(), pushItems);
        list.setAdapter(adapter);
        adapter.setListener(new OpPushAdapter.OpPushClickListener() {
            @Override
            public void onPushClick(OpPushItem item) {
                String appId = item.getAppId();
                ThirdPartyAppInfo appInfo = OpenPlatformUtils.findAppInfo(appId);
                // An item whose app id is unknown is ignored: it is not marked read, no detail
                // opens and no event is sent.
                if (appInfo != null) {
                    Logger.logError("report push item click : " + item.getId());
                    pushStore.markRead(item.getId());
                    // Copies the app's name, icon, show URL and package, and adds this item's URL.
                    ThirdPartyAppInfo newAppInfo = new ThirdPartyAppInfo(appId, appInfo.getAppName(),
                            appInfo.getAppIconUrl(), appInfo.getAppShowUrl(), item.getUrl(),
                            appInfo.getPackageName(), 0);
                    openDetail(newAppInfo);
                    EventLog eventLog = new EventLog("push_item_click", "click")
                            .setContentId("" + item.getId())
                            .setType("" + item.getType());
                    handler.obtainMessage(13, eventLog).sendToTarget();
                }
            }
        });
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(list, lp);
        // The list stays hidden until onShow finds at least one item.
        list.setVisibility(View.GONE);

        emptyView = new TextView(getContext());
        emptyView.setText(R.string.mi);
        emptyView.setGravity(Gravity.CENTER);

        addView(emptyView, lp);
        registerListeners();
    }

    /**
     * Any earlier detail is destroyed and removed first, then a new one is added over the list,
     * which is hidden.
     */
    private void openDetail(ThirdPartyAppInfo appInfo) {
        setScene("appdetail");
        if (detailView != null) {
            detailView.destroy();
            removeView(detailView);
        }
        detailView = new WebAppView(getContext(), appInfo, callback, handler);
        detailView.setFrom("latest");
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(detailView.getView(), lp);
        list.setVisibility(View.GONE);

        detailView.show(getWindowSize());
        detailShown = true;
    }

    private void registerListeners() {
        list.addOnScrollListener(scrollListener);
        list.addOnLayoutChangeListener(layoutChangeListener);
        // Runs once at setup; the layout listener repeats this after each layout.
        updateLastVisiblePosition();
        reportVisibleItems();
    }

    private synchronized void updateLastVisiblePosition() {
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
    }

    /**
     * Items already reported as shown, compared by OpPushItem equality, so each item is reported
     * at most once per page instance.
     */
    private HashSet<OpPushItem> reportedItems = new HashSet<>();

    private synchronized void reportVisibleItems() {
        reportShownItems();
    }

    /**
     * For example, with lastVisiblePosition 3 the loop reports items 0 to 3 not yet seen. When the
     * layout manager returns RecyclerView.NO_POSITION (-1), nothing is reported.
     */
    private void reportShownItems() {
        if (pushItems != null) {
            for (int i = 0; i < pushItems.size(); i++) {
                if (i > lastVisiblePosition) {
                    break;
                }
                OpPushItem item = pushItems.get(i);
                if (!reportedItems.contains(item)) {
                    Logger.logError("report push item show : " + item.getId());
                    reportedItems.add(item);
                    EventLog eventLog = new EventLog("push_item_show", "show")
                            .setContentId("" + item.getId())
                            .setAppId(item.getAppId())
                            .setType("" + item.getType())
                            .setScene(getScene());
                    handler.obtainMessage(13, eventLog).sendToTarget();
                }
            }
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Reports only once scrolling settles, while onScrolled keeps the position current
            // during the scroll.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                reportVisibleItems();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateLastVisiblePosition();
        }
    };

    private OnLayoutChangeListener layoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                   int oldRight, int oldBottom) {
            // Posting defers the work until the layout pass has finished, so
            // findLastVisibleItemPosition sees the new rows.
            v.post(new Runnable() {
                @Override
                public void run() {
                    updateLastVisiblePosition();
                    reportVisibleItems();
                }
            });
        }
    };

    @Override
    public void updateWindowSize(PageConfig config) {
        super.updateWindowSize(config);
        if (detailView != null) {
            detailView.updateWindowSize(config);
        }
    }

    @Override
    public void refresh() {
        if (detailView != null) {
            detailView.refresh();
        }
    }

    @Override
    public boolean canGoBack() {
        return detailShown;
    }

    /**
     * Expects a detail view to exist. Afterwards the list is visible and detailShown is false, so
     * isAtStartPage returns true again.
     */
    @Override
    public void goBack() {
        detailView.setEndType("back");
        detailView.hide();
        detailView.destroy();
        // The detail is only hidden and stays attached until the next openDetail replaces it.
        detailView.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        detailShown = false;
    }

    @Override
    public boolean isAtStartPage() {
        return !detailShown;
    }

    @Override
    protected void onShow() {
        // Reloads from the store on every show, so items that arrived while hidden appear.
        pushItems = pushStore.getPushList();
        if ((pushItems == null || pushItems.isEmpty())) {
            list.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            list.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.setItems(pushItems);
        }
        pushStore.initTopItems();
    }

    @Override
    public void onDestroy() {
        if (detailView != null) {
            detailView.destroy();
        }
        // Removes the listeners that registerListeners added to the list.
        list.removeOnScrollListener(scrollListener);
        list.removeOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    public void setEndType(String endType) {
        // Passed on to the open detail so that its end type matches this page.
        super.setEndType(endType);
        if (detailView != null) {
            detailView.setEndType(endType);
        }
    }
}
