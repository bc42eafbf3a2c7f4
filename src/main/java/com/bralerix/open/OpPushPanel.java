/*
 * Drives a panel made of a push area above a grid of apps, and reports impressions and clicks to
 * the handler as EventLog messages. The push area shows either a card for the first push item
 * (push style 1) or a count banner (push style 2), chosen from AppConfig2 each time setPushItems
 * runs. Grid impressions use two indices: scrolling and layout raise maxVisibleIndex, and each
 * idle or layout pass reports positions from reportedIndex up to it, so each position is reported
 * once. show and hide slide the panel vertically and notify OpPanelListener, and the animating
 * flag makes both ignore calls while a slide runs.
 */
package com.bralerix.open;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kikatech.ime.indian.R;
import com.bralerix.util.DensityUtils;
import com.bralerix.open.adapter.AppListAdapter;
import com.bralerix.open.adapter.GridAppAdapter;
import com.bralerix.open.data.AppConfig2;
import com.bralerix.open.data.Logger;
import com.bralerix.open.data.OpPushPrefs;
import com.bralerix.open.data.OpenPlatformUtils;
import com.bralerix.open.model.OpPushItem;
import com.bralerix.open.model.ThirdPartyAppInfo;
import com.bralerix.open.page.LatestPage;

import java.util.ArrayList;
import java.util.List;

public class OpPushPanel {

    private Context context;

    private ViewGroup rootView;

    private RecyclerView recyclerView;

    private LinearLayout container;
    private Handler handler;

    private List<ThirdPartyAppInfo> apps;
    private List<OpPushItem> pushItems;
    /**
     * Changes as soon as show or hide starts, not when its animation ends.
     */
    private boolean visible = false;

    /**
     * First grid position not yet reported; every position below it has been reported.
     */
    private int reportedIndex = 0;
    /**
     * Highest grid position seen so far; it only grows.
     */
    private int maxVisibleIndex = -1;
    private GridLayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    private OpPanelListener panelListener;

    private boolean animating = false;
    private AppListAdapter.OnAppClickListener itemListener;
    private AppListAdapter adapter;

    public interface OpPanelListener {
        void onPanelShown();

        void onPanelHidden();

    }

    public OpPushPanel(ViewGroup parent, AppListAdapter.OnAppClickListener listener, Handler handler) {
        rootView = parent;
        this.itemListener = listener;
        context = rootView.getContext();
        this.handler = handler;
        initViews();
    }

    /**
     * childCount is read before clearing so the entry animation plays only when the area was
     * empty, not on every refresh. Style 1 shows nothing for a zero count once the user has
     * cleared the card; style 2 shows nothing for a zero count. These early returns also skip
     * reportPushShow.
     */
    private void setupPushView(int count) {
        Logger.logError("setupPushView : " + count);
        int childCount = container.getChildCount();
        container.removeAllViews();
        View view = null;
        if (AppConfig2.getInstance().getPushStyle() == 1) {
            if (count == 0 && OpPushPrefs.getInstance().isCleared()) {
                return;
            }
            view = createPushItemView(count);
        } else if (AppConfig2.getInstance().getPushStyle() == 2) {
            container.setPadding(0, DensityUtils.dpToPx(context, 4), 0, 0);
            if (count == 0) {
                return;
            }
            view = createCountView(count);
        }
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onAppClick(LatestPage.LATEST_APP_INFO);
                    }
                    // Logged as "spotclick" only in style 1 and only while the card's badge is
                    // showing.
                    if (AppConfig2.getInstance().getPushStyle() == 1 && !pushItems.isEmpty()) {
                        View badgeView = v.findViewById(R.id.nc);
                        if (badgeView != null && badgeView.getVisibility() == View.VISIBLE) {
                            EventLog log = new EventLog("spotclick", "click")
                                    .setContentId("" + pushItems.get(0).getId())
                                    .setAppId("native.latest");
                            handler.sendMessage(handler.obtainMessage(13, log));
                        }

                    }
                    // Re-renders with a zero count: style 2 removes the banner, and style 1
                    // redraws the card without its badge, or shows nothing if it was cleared.
                    setupPushView(0);
                }
            });
            container.addView(view);
            if (childCount == 0) {
                View itemView = view;
                // Posted so the view has been measured; style 1 drops the card in from one card
                // height above, and style 2 slides the banner in from one width to the right.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (AppConfig2.getInstance().getPushStyle() == 1) {
                            itemView.setTranslationY(0 - itemView.getMeasuredHeight());
                            ViewPropertyAnimator animator = itemView.animate();
                            animator.setDuration(300);
                            animator.translationY(0);
                            animator.start();
                        } else if (AppConfig2.getInstance().getPushStyle() == 2) {
                            itemView.setTranslationX(itemView.getWidth());
                            ViewPropertyAnimator animator = itemView.animate();
                            animator.setDuration(300);
                            animator.translationX(0);
                            animator.start();
                        }
                    }
                });
            }
        }
        if (visible) {
            reportPushShow();
        }
    }

    /**
     * Sends one "itemshow" per position in [start, end) that has an app info, using its URL as
     * content id or its name when there is none, plus a "spotshow" for each app that
     * OpenPlatformUtils.hasNewMessage flags.
     */
    private void reportItemShow(int start, int end) {
        Logger.logError("reportItemShow : " + start + " - " + end);
        synchronized (this) {
            List<ThirdPartyAppInfo> apps = new ArrayList<>();
            for (int i = start; i < end; i++) {
                if (adapter.getAppInfo(i) != null) {
                    apps.add(adapter.getAppInfo(i));
                }
            }
            for (ThirdPartyAppInfo app : apps) {
                String id = app.getUrl();
                if (id == null) {
                    id = app.getAppName();
                }
                Logger.logError("reportItemShow : " + app.getAppName());
                EventLog log = new EventLog("itemshow", "show")
                        .setContentId(id)
                        .setAppId(app.getId());
                handler.sendMessage(handler.obtainMessage(13, log));
                if (OpenPlatformUtils.hasNewMessage(app)) {
                    Logger.logError("reportSpotShow : " + app.getAppName());
                    EventLog spotLog = new EventLog("spotshow", "show")
                            .setContentId(app.getAppName())
                            .setAppId(app.getId());
                    handler.sendMessage(handler.obtainMessage(13, spotLog));
                }
            }
        }
    }

    /**
     * Returns null, so setupPushView adds nothing, when there are no push items or no app info
     * matches the first item's app id; the badge shows only for a non-zero count.
     */
    private View createPushItemView(int count) {
        if (pushItems == null || pushItems.isEmpty()) {
            return null;
        }
        OpPushItem item = pushItems.get(0);
        ThirdPartyAppInfo info = OpenPlatformUtils.findAppInfo(item.getAppId());
        if (info == null) {
            return null;
        }

        final View itemView = LayoutInflater.from(context).inflate(R.layout.fd, container, false);
        ImageView preview = (ImageView) itemView.findViewById(R.id.j1);
        ImageView badge = (ImageView) itemView.findViewById(R.id.nc);
        badge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        TextView title = (TextView) itemView.findViewById(R.id.nd);
        TextView time = (TextView) itemView.findViewById(R.id.ql);
        ImageView icon = (ImageView) itemView.findViewById(R.id.nk);
        TextView name = (TextView) itemView.findViewById(R.id.nj);
        TextView clear = (TextView) itemView.findViewById(R.id.sg);
        Glide.with(context).load(item.getPreviewUrl()).into(preview);
        title.setText(item.getTitle());

        Glide.with(context).load(info.getAppIconUrl()).into(icon);
        name.setText(info.getAppName());
        time.setText(item.getTimeString());
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zeroing the stored count and setting the cleared flag makes later style-1
                // refreshes with a zero count show nothing. The log's red-dot field records
                // whether the badge was visible, and the card slides off to the left before the
                // area is emptied.
                OpPushPrefs.getInstance().setNewCount(0);
                OpPushPrefs.getInstance().setCleared(true);
                EventLog log = new EventLog("push_clear", "click")
                        .setContentId("" + item.getId())
                        .setAppId(item.getAppId())
                        .setRedDot(badge.getVisibility() == View.VISIBLE ? "1" : "0");

                handler.sendMessage(handler.obtainMessage(13, log));

                ViewPropertyAnimator animator = itemView.animate();
                animator.setDuration(300);
                animator.translationX(0 - itemView.getWidth());
                animator.setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        container.removeAllViews();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        });

        return itemView;
    }

    private void initViews() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.fa, rootView, true);
        container = (LinearLayout) contentView.findViewById(R.id.s7);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.hx);
        adapter = new GridAppAdapter(context, apps, handler);
        adapter.setListener(itemListener);
        recyclerView.setAdapter(adapter);
        // The span count comes from adapter.getHeaderCount(), and the adapter's span lookup sets
        // how many spans each item takes.
        layoutManager = new GridLayoutManager(context, adapter.getHeaderCount());
        layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
        itemDecoration = adapter.getItemDecoration();
        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reporting waits for the scroll to settle, while onScrolled keeps maxVisibleIndex
                // current on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportNewlyVisible();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateMaxVisibleIndex();
            }
        });

        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Posted so findLastVisibleItemPosition sees the finished layout; this covers the
                // first display and changes that happen without scrolling.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        updateMaxVisibleIndex();
                        reportNewlyVisible();
                    }
                });
            }
        });

        // Starts hidden, matching visible being false.
        rootView.setVisibility(View.GONE);
    }

    private View createCountView(int count) {
        TextView itemView = (TextView) LayoutInflater.from(context).inflate(R.layout.fe, container, false);
        itemView.setText(context.getString(R.string.gr, count));
        return itemView;
    }

    /**
     * Style 1 uses the first push item's id and a red-dot flag from the badge; style 2 uses the
     * number of push items as content id, not the count shown in the banner.
     */
    private void reportPushShow() {
        if (pushItems == null) {
            return;
        }
        if (container.getVisibility() != View.VISIBLE) {
            return;
        }
        if (container.getChildCount() == 0) {
            return;
        }
        View itemView = container.getChildAt(0);
        if (itemView.getVisibility() == View.VISIBLE) {
            EventLog log = new EventLog("itemshow", "show")
                    .setAppId("native.latest");
            if (AppConfig2.getInstance().getPushStyle() == 1) {
                if (!pushItems.isEmpty()) {
                    log.setContentId("" + pushItems.get(0).getId());
                }
                View badgeView = itemView.findViewById(R.id.nc);
                if (badgeView != null) {
                    log.setRedDot(badgeView.getVisibility() == View.VISIBLE ? "1" : "0");
                }
            } else if (AppConfig2.getInstance().getPushStyle() == 2) {
                log.setContentId("" + pushItems.size());
            }
            handler.obtainMessage(13, log).sendToTarget();
        }
    }

    private void updateMaxVisibleIndex() {
        // NO_POSITION (-1), returned when nothing is shown, never raises the maximum.
        int last = layoutManager.findLastVisibleItemPosition();
        if (maxVisibleIndex < last) {
            maxVisibleIndex = last;
        }
    }

    /**
     * Example: the first layout shows positions 0–7, so 0..7 are reported and reportedIndex
     * becomes 8; after a scroll to position 11 the idle callback reports 8..11 and moves it to 12.
     * Scrolling back reports nothing.
     */
    private void reportNewlyVisible() {
        if (reportedIndex <= maxVisibleIndex) {
            reportItemShow(reportedIndex, maxVisibleIndex + 1);
            reportedIndex = maxVisibleIndex + 1;
        }
    }

    public void setPanelListener(OpPanelListener panelListener) {
        this.panelListener = panelListener;
    }

    /**
     * A null list gives an empty one, and the span lookup is refreshed once the adapter has the
     * new apps. reportedIndex and maxVisibleIndex are kept, so positions already counted are not
     * reported again.
     */
    public void setApps(List<ThirdPartyAppInfo> apps) {
        this.apps = new ArrayList<>();
        if (apps != null) {
            this.apps.addAll(apps);
        }
        adapter.setApps(this.apps);
        layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
    }

    public void setPushItems(List<OpPushItem> items, int count) {
        // Keeps the caller's list rather than a copy, so later changes to it reach the click and
        // report code.
        this.pushItems = items;
        setupPushView(count);
    }

    public void show(boolean anim) {
        if (visible || animating) {
            return;
        }
        visible = true;

        rootView.setVisibility(View.VISIBLE);
        // The panel starts one height above its place and slides down. animating stays true until
        // the slide ends; then the listener is notified, the animator's listener is removed so
        // later animations of the same view do not trigger it, and the push area is reported.
        if (anim) {
            ViewCompat.setTranslationY(rootView, 0 - rootView.getHeight());
            final ViewPropertyAnimatorCompat animator = ViewCompat.animate(rootView);
            animator.cancel();
            animator.translationY(0);
            animator.setDuration(300);
            animator.setListener(new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(View view) {
                    super.onAnimationEnd(view);
                    if (panelListener != null) {
                        panelListener.onPanelShown();
                    }
                    animator.setListener(null);
                    animating = false;
                    reportPushShow();
                }
            });
            animator.start();
            animating = true;
        } else {
            ViewCompat.setTranslationY(rootView, 0);
            if (panelListener != null) {
                panelListener.onPanelShown();
            }
            reportPushShow();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void hide(boolean anim) {
        if (!visible || animating) {
            return;
        }
        // The panel becomes GONE and onPanelHidden fires only after the slide ends; a hide
        // requested during show's slide is ignored.
        visible = false;

        if (anim) {
            ViewCompat.setTranslationY(rootView, 0);
            final ViewPropertyAnimatorCompat animator = ViewCompat.animate(rootView);
            animator.cancel();
            animator.translationY(0 - rootView.getHeight());
            animator.setDuration(300);
            animator.setListener(new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(View view) {
                    super.onAnimationEnd(view);
                    rootView.setVisibility(View.GONE);
                    if (panelListener != null) {
                        panelListener.onPanelHidden();
                    }
                    animator.setListener(null);
                    animating = false;
                }
            });
            animator.start();
            animating = true;
        } else {
            rootView.setVisibility(View.GONE);
            if (panelListener != null) {
                panelListener.onPanelHidden();
            }
        }
    }
}
