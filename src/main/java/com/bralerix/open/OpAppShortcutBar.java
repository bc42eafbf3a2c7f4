/*
 * Shows a horizontally scrolling row of app shortcuts inside an OpHorizontalScrollView and reports
 * which ones the user has seen or clicked. setApps and setLatestCount rebuild the row from apps,
 * creating one AppShortcutHolder per entry, keyed by app id in itemHolders. selectItem highlights
 * one entry and centres it in the viewport. Scrolling drives a separate edit button, which appears
 * only near the right end of the row, and a 200 ms debounced pass that sends an "itemshow"
 * EventLog to the handler for each newly visible entry.
 */
package com.bralerix.open;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kikatech.ime.indian.R;
import com.bralerix.util.DensityUtils;
import com.bralerix.open.adapter.AppListAdapter;
import com.bralerix.open.data.OpPushPrefs;
import com.bralerix.open.model.ThirdPartyAppInfo;
import com.bralerix.open.page.LatestPage;
import com.bralerix.open.widgets.OpHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class OpAppShortcutBar {

    private OpHorizontalScrollView scrollView;

    private Context context;

    private View editButton;

    private LinearLayout container;
    private Handler handler;

    /**
     * Entries in row order; reportVisibleItems looks each id up in itemHolders without a null
     * check, so every entry here must have a holder, which rebuildItems provides.
     */
    private List<ThirdPartyAppInfo> apps = new ArrayList<>();

    private HashMap<String, AppShortcutHolder> itemHolders = new HashMap<>();

    private AppListAdapter.OnAppClickListener listener;
    private int latestCount = -1;

    /**
     * Never cleared, so an entry is reported at most once for the life of the bar, even if setApps
     * removes and re-adds it (matched by ThirdPartyAppInfo equality).
     */
    private HashSet<ThirdPartyAppInfo> reportedApps = new HashSet<>();
    private ThirdPartyAppInfo editInfo;
    private String selectedId;
    /**
     * Slack in pixels for how close the row's right end must come to the viewport's right edge
     * before the edit button appears.
     */
    private int edgeThreshold;

    private Runnable scrollCheck = new Runnable() {
        @Override
        public void run() {
            reportVisibleItems();
        }
    };

    /**
     * Wraps one inflated shortcut view, which starts dimmed to 40% opacity with no badge;
     * badgeView may be absent from the layout, so the badge setter checks it for null.
     */
    private class AppShortcutHolder {
        private View itemView;
        private TextView titleView;
        private View badgeView;

        private AppShortcutHolder(View itemView) {
            this.itemView = itemView;
            this.titleView = (TextView) itemView.findViewById(R.id.g3);
            this.badgeView = itemView.findViewById(R.id.nc);
            setHighlighted(false);
            setBadgeVisible(false);
        }

        /**
         * Used only for the edit entry: the icon is placed after the text and the item is made
         * invisible, so it keeps its width in the row while the separate editButton is what the
         * user sees.
         */
        private void setIconResource(int resId) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
            itemView.setVisibility(View.INVISIBLE);
        }

        private void setTitle(String title) {
            titleView.setText(title);
        }

        private void setBadgeVisible(boolean visible) {
            if (badgeView != null) {
                badgeView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        private void setHighlighted(boolean value) {
            if (value) {
                titleView.setAlpha(1.0f);
            } else {
                titleView.setAlpha(0.4f);
            }
        }
    }

    public OpAppShortcutBar(OpHorizontalScrollView scrollView, AppListAdapter.OnAppClickListener listener, Handler handler, View editButton) {
        this.scrollView = scrollView;
        this.context = scrollView.getContext();
        this.handler = handler;
        scrollView.removeAllViews();
        this.editButton = editButton;
        container = new LinearLayout(context);
        // WRAP_CONTENT width lets the row grow wider than the scroll view, which
        // updateEditVisibility relies on.
        scrollView.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.listener = listener;
        init();
    }

    /**
     * The edit entry's icon URL field holds a drawable id as text, which is parsed here; other
     * entries show their name. For the latest entry this also reloads latestCount from OpPushPrefs
     * and shows the badge when it is above zero.
     */
    private AppShortcutHolder createItemHolder(final ThirdPartyAppInfo info) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.cx, container, false);
        AppShortcutHolder holder = new AppShortcutHolder(itemView);
        if ("native.edit".equals(info.getId())) {
            holder.setIconResource(Integer.parseInt(info.getAppIconUrl()));
        } else {
            holder.setTitle(info.getAppName());
        }

        if ("native.latest".equals(info.getId())) {
            latestCount = OpPushPrefs.getInstance().getNewCount();
            if (latestCount > 0) {
                holder.setBadgeVisible(true);
            }
        }
        return holder;
    }

    private void init() {
        container.setOrientation(LinearLayout.HORIZONTAL);

        editInfo = new ThirdPartyAppInfo("native.edit", context.getString(R.string.mj), R.drawable.ri, null);
        editInfo.setIsNoHistory(true);
        editInfo.setNative(true);
        edgeThreshold = DensityUtils.dpToPx(context, 12);
        scrollView.setOnScrollChangedListener(new OpHorizontalScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged2(int l, int t, int oldl, int oldt) {
                updateEditVisibility(l);
                // Each scroll event cancels the pending check and reschedules it, so
                // reportVisibleItems runs once scrolling pauses for 200 ms; the edit button, by
                // contrast, updates on every event.
                handler.removeCallbacks(scrollCheck);
                handler.postDelayed(scrollCheck, 200);
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAppClick(editInfo);
                }
            }
        });
    }

    /**
     * After a rebuild no entry is highlighted, because new holders start dimmed, until selectItem
     * is called again.
     */
    private void rebuildItems() {
        container.removeAllViews();
        itemHolders.clear();
        for (int i = 0; i < apps.size(); i++) {
            final ThirdPartyAppInfo info = apps.get(i);
            AppShortcutHolder holder = createItemHolder(info);
            container.addView(holder.itemView);
            itemHolders.put(info.getId(), holder);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAppClick(info);
                    }
                    // The click is logged as "spotclick" only while the badge is showing, and the
                    // badge is hidden afterwards, so only the first click after a badge appears is
                    // counted.
                    AppShortcutHolder holder = itemHolders.get(info.getId());
                    if (holder.badgeView.getVisibility() == View.VISIBLE) {
                        EventLog log = new EventLog("spotclick", "click")
                                .setContentId(info.getAppName())
                                .setAppId(info.getId());
                        handler.obtainMessage(13, log).sendToTarget();
                    }
                    holder.setBadgeVisible(false);
                }
            });
        }
        // Posted so it runs after the new views are laid out; before that their widths are zero.
        container.post(new Runnable() {
            @Override
            public void run() {
                updateEditVisibility(scrollView.getScrollX());
                reportVisibleItems();
            }
        });
    }

    /**
     * Example: with a row 1000 wide, a viewport 400 wide and edgeThreshold 36, at x = 570 the gap
     * is 1000 − 970 = 30 < 36, so the button shows; at x = 500 the gap is 100, so it hides.
     */
    private void updateEditVisibility(int x) {
        if (scrollView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (container.getWidth() < scrollView.getWidth() ||
                container.getWidth() - (scrollView.getWidth() + x) < edgeThreshold) {
            setEditVisible(true);
        } else {
            setEditVisible(false);
        }
    }

    private void reportItemShow(ThirdPartyAppInfo info) {
        if ("native.edit".equals(info.getId())) {
            return;
        }
        if (!reportedApps.contains(info)) {
            reportedApps.add(info);
            EventLog log = new EventLog("itemshow", "show")
                    .setAppId(info.getId())
                    .setContentId(info.getUrl() == null ? info.getAppName() : info.getUrl());
            handler.obtainMessage(13, log).sendToTarget();
        }
    }

    private void setEditVisible(boolean visible) {
        if (editButton != null) {
            editButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Accumulates item widths to find each item's left and right edge in row coordinates, and
     * reports the item when either edge lies in [scrollX, scrollX + width). Example with scrollX
     * 100, width 300 and items 120 wide: item 0 (0–120) is reported by its right edge, item 3
     * (360–480) by its left edge, and item 4 (480–600) is not. It stops at the first item not yet
     * laid out.
     */
    private void reportVisibleItems() {
        int left = scrollView.getScrollX();
        int width = scrollView.getWidth();
        if (width == 0) {
            return;
        }
        if (apps != null) {
            int offset = 0;
            for (int i = 0; i < apps.size(); i++) {
                ThirdPartyAppInfo info = apps.get(i);
                AppShortcutHolder holder = itemHolders.get(info.getId());
                int itemWidth = holder.itemView.getWidth();
                if (itemWidth == 0) {
                    return;
                }
                if (offset >= left && offset < left + width) {
                    reportItemShow(info);
                }
                offset = offset + itemWidth;
                if (offset >= left && offset < left + width) {
                    reportItemShow(info);
                }
            }
        }
    }

    /**
     * Scrolls by the gap between the item's centre and the viewport's centre. Example: item left
     * 500 and width 100 give 550; scrollX 0 and width 400 give 200, so it scrolls right by 350.
     */
    private void scrollToSelected(boolean anim) {
        if (scrollView == null) {
            return;
        }
        AppShortcutHolder holder = itemHolders.get(selectedId);
        View item = holder == null ? null : holder.itemView;
        if (item == null) {
            return;
        }

        int itemCenter = item.getLeft() + item.getWidth() / 2;
        int scrollCenter = scrollView.getScrollX() + scrollView.getWidth() / 2;
        if (anim) {
            scrollView.smoothScrollBy(itemCenter - scrollCenter, 0);
        } else {
            scrollView.scrollBy(itemCenter - scrollCenter, 0);
        }
    }

    public void setLatestCount(int count) {
        latestCount = count;
        if (!apps.contains(LatestPage.LATEST_APP_INFO)) {
            apps.add(0, LatestPage.LATEST_APP_INFO);
            rebuildItems();
            // rebuildItems has just overwritten latestCount from OpPushPrefs, so the caller's
            // count is restored before it sets the badge.
            latestCount = count;
            itemHolders.get("native.latest").setBadgeVisible(latestCount > 0);
        } else {
            AppShortcutHolder holder = itemHolders.get("native.latest");
            if (holder != null) {
                holder.setBadgeVisible(latestCount > 0);
            }
        }
    }

    /**
     * The previous selection is dimmed first. If the new id has no holder, selectedId still
     * changes but nothing is highlighted or scrolled; the scroll is posted so it uses the item's
     * laid-out position.
     */
    public void selectItem(final String id, final boolean anim) {
        if (id == null) {
            return;
        }
        if (selectedId != null) {
            AppShortcutHolder holder = itemHolders.get(selectedId);
            if (holder != null) {
                holder.setHighlighted(false);
            }
        }

        selectedId = id;
        AppShortcutHolder holder = itemHolders.get(selectedId);
        if (holder != null) {
            holder.setHighlighted(true);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollToSelected(anim);
                }
            });
        }
    }

    /**
     * A null list is ignored and leaves the row as it was; otherwise the list is copied and the
     * edit entry is appended at the end when absent.
     */
    public void setApps(List<ThirdPartyAppInfo> apps) {
        if (apps != null) {
            this.apps.clear();
            this.apps.addAll(apps);
            if (!this.apps.contains(editInfo)) {
                this.apps.add(editInfo);
            }
            rebuildItems();
        }
    }

    public void setVisible(boolean visible) {
        // INVISIBLE keeps the layout space; updateEditVisibility does nothing while the bar is
        // not VISIBLE.
        scrollView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
