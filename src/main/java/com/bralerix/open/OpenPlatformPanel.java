/*
 * Runs a keyboard popup panel that hosts third-party and native mini-app pages above the keyboard.
 * It switches between those pages, resizes between a collapsed and an expanded height, and shows
 * web videos fullscreen. onShown loads the app list, starts a local file server and picks the
 * first page; onDismissed reports the session and tears the state down again. Every page change
 * goes through switchAppPage, which keeps currentApp, a stack of app ids and the header buttons in
 * step. Page callbacks, push-panel events and network replies reach the panel as Runnables or
 * messages on mainHandler, so their UI work runs on that handler's thread in posting order.
 */
package com.bralerix.open;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.plugin.KeyboardToolbarView;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.kikatech.ime.indian.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.popup.BasePopup;
import com.bralerix.inputmethod.keyboard.popup.KeyboardPanelParams;
import com.bralerix.inputmethod.keyboard.popup.PopupManager;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.menu.MenuAnimator;
import com.bralerix.model.app.ResultData;
import com.bralerix.open.adapter.AppListAdapter;
import com.bralerix.open.adapter.AppPagerAdapter;
import com.bralerix.open.page.AppClickListener;
import com.bralerix.open.page.BaseAppView;
import com.bralerix.open.page.LatestPage;
import com.bralerix.open.page.SuggestView;
import com.bralerix.open.data.AppConfig2;
import com.bralerix.open.data.Logger;
import com.bralerix.open.data.OpPlatformPrefs;
import com.bralerix.open.data.OpPushPrefs;
import com.bralerix.open.data.OpenPlatformUtils;
import com.bralerix.open.model.OpAppList;
import com.bralerix.open.model.OpPushItem;
import com.bralerix.open.model.OpSuggestResult;
import com.bralerix.open.model.ThirdPartyAppInfo;
import com.bralerix.open.jsbridge.StaticFileServer;
import com.bralerix.open.detail.CustomViewChromeClient;
import com.bralerix.open.detail.PageInfo;
import com.bralerix.open.detail.WebAppView;
import com.bralerix.open.widgets.LandscapeFrameLayout;
import com.bralerix.open.widgets.OpHorizontalScrollView;
import com.bralerix.open.widgets.OpViewPager;
import com.bralerix.open.widgets.TouchDelegateView;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.PermissionRequestActivity;
import com.bralerix.util.DensityUtils;
import com.bralerix.util.PermissionUtils;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenPlatformPanel extends BasePopup implements View.OnClickListener,
        View.OnKeyListener,
        ErrorView.ErrorListener,
        BaseAppView.ParentCallback {
    /**
     * Message codes handled by WeakHandler. mainHandler is handed to the view factory, the push
     * panel, the shortcut bar and the share panel. MSG_SWITCH_APP and MSG_SHOW_APP both only
     * refresh the header, and MSG_SET_TOGGLE_VISIBLE treats an arg1 of 1 as visible and anything
     * else as gone.
     */
    private static final int MSG_SWITCH_APP = 3;
    private static final int MSG_SHOW_TARGET_VIEW = 5;
    private static final int MSG_HIDE_TARGET_VIEW = 6;
    private static final int MSG_UPDATE_APP_TABLE = 7;
    private static final int MSG_SHOW_APP = 8;
    private static final int MSG_GO_BACK = 10;
    private static final int MSG_START_APP = 11;
    private static final int MSG_REFRESH_APPLIST = 12;
    private static final int MSG_REPORT = 13;
    private static final int MSG_SET_TOGGLE_VISIBLE = 9;
    private static final int MSG_SHOW_FULLSCREEN_VIEW = 14;
    private static final int MSG_PERMISSION_TIP = 15;
    /**
     * Page now on screen. It is null before the first page opens and again after onDismissed;
     * switchAppPage is the only place that sets it to a page.
     */
    private AppClickListener currentApp;
    private View emptyView;
    private ViewGroup singleAppContainer;
    private OpViewPager appPager;
    private OpPushPanel appTable;
    private OpAppShortcutBar recentAppList;
    private View backButton;
    private OpSuggestResult suggestResult;
    private ImageView appTableButton;
    private ImageView newBadge;
    private ImageView arrowButton;
    private View infoButton;
    private SharePanel shareHelper;
    private View moreView;
    private TextView titleView;
    private StaticFileServer appCache;
    private TouchDelegateView targetView;
    private View toggleButton;
    private View headerView;
    private View footerView;
    private ThirdPartyAppInfo suggestAppInfo;
    private ThirdPartyAppInfo cameraAppInfo;
    /**
     * Ids of opened apps. switchAppPage pushes one for every page whose info is not marked
     * no-history. goBack, onBack and the push panel's hidden callback pop it to choose a page to
     * return to.
     */
    private Stack<String> appHistory = new Stack<>();
    private View permissionView;
    /**
     * True while the show or hide transition runs; onClick drops every click meanwhile.
     */
    private boolean animating = false;
    private ValueAnimator panelAnimator;
    /**
     * Exit cause written into the exit event. It is set to menu or back just before dismissPanel,
     * to outside by onDestroy, and reset to other after each dismissal.
     */
    private String openSource = "other";
    private View customView;
    private VideoView videoView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private LandscapeFrameLayout fullscreenContainer;
    private View.OnLayoutChangeListener layoutChangeListener;
    private List<ThirdPartyAppInfo> appList;
    /**
     * Size and target-visibility state passed to pages through show and updateWindowSize, and
     * saved through OpenPlatformUtils; initPanelSize creates it once.
     */
    private PageConfig panelState;
    private ViewGroup.LayoutParams panelLayoutParams;
    private View headerBar;
    /**
     * collapsedHeight is the container height captured by initPanelSize. expandHeight is the extra
     * height that fills the rest of the visible window frame, so the fully expanded height is
     * their sum.
     */
    private int collapsedHeight;
    private int expandHeight;
    /**
     * Visible window frame, measured on the first initPanelSize and kept for later shows.
     */
    private Rect visibleRect;
    private long openTime;
    /**
     * App id handed in by bindData and cleared by the next onShown after it has been opened.
     */
    private String pendingAppId = null;
    /**
     * Raised only around setPagerItemQuietly, so PageChangeListener can tell code-driven pager
     * moves from swipes.
     */
    private boolean restoringPage = false;
    /**
     * Posted by layoutChangeListener to bring the arrow back in line with the panel height once
     * layouts settle.
     */
    private Runnable relayoutRunnable = new Runnable() {
        @Override
        public void run() {
            updateArrowRotation();
        }
    };
    private Context context;
    /**
     * Handler bound to the looper of the thread that builds the panel; it keeps the panel only
     * through a weak reference.
     */
    private final WeakHandler mainHandler = new WeakHandler(this);

    public OpenPlatformPanel() {
        // Debounces layout changes. Each change cancels the pending arrow update and schedules it
        // again 200 ms later, so a burst of layouts leads to a single update 200 ms after the last
        // one.
        layoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeCallbacks(relayoutRunnable);
                v.postDelayed(relayoutRunnable, 200);
            }
        };
    }

    private boolean isPanelExpanded() {
        // Uses the midpoint of the animation range, so a height caught mid-animation counts as
        // expanded once it is past halfway. Example: collapsedHeight 300 px and expandHeight 900
        // px give a threshold of 750 px; 751 counts as expanded, 750 does not.
        return panelLayoutParams.height > collapsedHeight + expandHeight / 2;
    }

    private boolean isTargetViewVisible() {
        return targetView.getVisibility() == View.VISIBLE;
    }

    private void showTargetView() {
        // A collapsed panel starts expanding before the touch-delegate area is revealed.
        // panelState then records the visibility, and the current page is sent its new window
        // size.
        if (!isPanelExpanded()) {
            expandPanel();
        }
        targetView.setVisibility(View.VISIBLE);
        panelState.setTargetVisible(isTargetViewVisible());
        if (currentApp != null) {
            currentApp.updateWindowSize(panelState);
        }
    }

    private void hideTargetView() {
        targetView.setVisibility(View.GONE);
        // The content is laid out again once the target view is gone, then panelState and the
        // current page get the updated visibility.
        contentView.requestLayout();
        panelState.setTargetVisible(isTargetViewVisible());
        if (currentApp != null) {
            currentApp.updateWindowSize(panelState);
        }
    }

    private void animateFullscreenLayout() {
        // Animates the fullscreen container's height from the panel height plus 2 px down to
        // exactly the panel height over 300 ms. At value 1.0 the extra is 2 px, at 0.5 it is 1 px,
        // and at 0 it is none. Each frame re-reads panelLayoutParams.height and skips the update
        // once the container has been removed.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int target;
                target = (int) ((float) animation.getAnimatedValue() * 2);
                if (fullscreenContainer != null) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fullscreenContainer.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.height = target + panelLayoutParams.height;
                        fullscreenContainer.requestLayout();
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * @return true if the app is in full screen mode
     */
    private boolean exitFullscreen() {
        // Removing the container and clearing the custom view are separate steps, so the method
        // also runs when nothing is fullscreen; onShown, onDismissed and goBack call it that way.
        boolean result = false;
        if (fullscreenContainer != null) {
            ((FrameLayout) contentView).removeView(fullscreenContainer);
            fullscreenContainer = null;
        }
        if (customView != null && customViewCallback != null) {
            result = true;
            // The custom view callback is only invoked below KitKat (API 19), and anything it
            // throws is swallowed; on newer releases the fields are simply cleared.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                try {
                    customViewCallback.onCustomViewHidden();
                } catch (Throwable ignored) {
                }
            }
            customViewCallback = null;
            customView.setKeepScreenOn(false);
            customView = null;
            // Both listeners are detached, so a later completion of the old video cannot call
            // exitFullscreen again.
            if (videoView != null) {
                videoView.setOnErrorListener(null);
                videoView.setOnCompletionListener(null);
                videoView = null;
            }
        }
        return result;
    }

    private void updateAppUi() {
        // Rebuilds the header from three cases. With the app table showing, the title is fixed and
        // the table button is tinted with one color. With a page that has somewhere to go back to,
        // the back button replaces the table button. With no page, or a root page, only the table
        // button shows.
        if (appTable != null && appTable.isVisible()) {
            setTitleText(context.getString(R.string.gi));
            backButton.setVisibility(View.GONE);
            appTableButton.setVisibility(View.VISIBLE);
            appTableButton.setColorFilter(context.getResources().getColor(R.color.fx));
        } else if (currentApp != null) {

            // A page can go back either within itself or to the page that opened it, as the camera
            // and gallery pages do.
            boolean canBack = currentApp.canGoBack()
                    || currentApp.getParentApp() != null;
            if (currentApp.getTitle() != null) {
                setTitleText(currentApp.getTitle());
            }
            if (appTableButton != null) {
                appTableButton.setColorFilter(context.getResources().getColor(R.color.fy));
            }
            if (canBack) {
                backButton.setVisibility(View.VISIBLE);
                if (appTableButton != null) {
                    appTableButton.setVisibility(View.GONE);
                }
            } else {
                if (appTableButton != null) {
                    appTableButton.setVisibility(View.VISIBLE);
                }
                backButton.setVisibility(View.GONE);
            }
        } else {
            if (appTableButton != null) {
                appTableButton.setVisibility(View.VISIBLE);
            }
            backButton.setVisibility(View.GONE);
        }

        // In shortcut-bar mode the bar shows only on a root page. Inside a sub-page the title
        // replaces it and the more view is hidden. The bar's selection always follows the current
        // app id.
        if (recentAppList != null && currentApp != null) {
            boolean canBack = currentApp.canGoBack() || currentApp.getParentApp() != null;
            if (!canBack) {
                recentAppList.setVisible(true);
                titleView.setVisibility(View.GONE);
            } else {
                recentAppList.setVisible(false);
                titleView.setVisibility(View.VISIBLE);
                moreView.setVisibility(View.GONE);
            }
            recentAppList.selectItem(currentApp.getAppInfo().getId(), true);
        }

        // The info button appears only for web pages that have navigated past their start page.
        if (infoButton != null) {
            if (currentApp != null
                    && (currentApp instanceof WebAppView)
                    && !currentApp.isAtStartPage()) {
                infoButton.setVisibility(View.VISIBLE);
            } else {
                infoButton.setVisibility(View.GONE);
            }
        }
    }

    private void updateArrowRotation() {
        if (isPanelExpanded()) {
            arrowButton.setRotation(0);
        } else {
            arrowButton.setRotation(180);
        }
    }

    private void reportExit() {
        // Reports the session: the app and its URL or title, how the panel was closed, and open
        // and exit times in epoch milliseconds. Example: opened at 1000 and closed at 6000 gives a
        // duration of 5000.
        EventLog event = new EventLog("exit", "click");
        if (currentApp != null) {
            event.setAppId(currentApp.getAppInfo().getId());
            if (currentApp instanceof WebAppView) {
                event.setTarget(((WebAppView) currentApp).getUrl());
            } else {
                event.setTarget(currentApp.getTitle());
            }
        }
        event.setExitType(openSource);
        event.setStartTime(String.valueOf(openTime));
        long exitTime = System.currentTimeMillis();
        event.setEndTime(String.valueOf(exitTime));
        event.setDuration(String.valueOf(exitTime - openTime));
        sendEvent(event);
    }

    private String getSourceTag() {
        // Returns recommend when the panel was opened with a suggestion result and active
        // otherwise; sendEvent relies on this to know that suggestResult is non-null.
        return suggestResult != null ? "openPlatform_recommend" : "openPlatform_active";
    }

    private String getPageType() {
        // Returns home when the app table covers the panel or no page is open. Otherwise it
        // returns applist at a page's start page and appdetail anywhere else.
        if ((appTable != null && appTable.isVisible()) || currentApp == null) {
            return "home";
        }
        return currentApp.isAtStartPage()
                ? "applist"
                : "appdetail";
    }

    private AppClickListener getAppPage(ThirdPartyAppInfo info) {
        // Opens the page for an app. When the info is null, or neither listed nor the suggestion
        // or latest page, it falls back to the first listed app. It returns null when that
        // fallback meets an empty list or the cache yields no view. appList must already be
        // loaded.
        ThirdPartyAppInfo appInfo = info;
        if (!isKnownApp(info)) { // default page for unknown app
            if (appList.isEmpty()) {
                return null;
            } else {
                appInfo = appList.get(0);
            }
        }
        AppClickListener view = AppViewCache.getInstance().getAppView(appInfo);
        switchAppPage(view);
        return view;
    }

    private AppClickListener getAppPageById(String id) {
        // Resolves the id through OpenPlatformUtils, so it shares the fallback rules of
        // getAppPage.
        return getAppPage(OpenPlatformUtils.findAppInfo(id));
    }

    /**
     * Show the web page's custom view in fullscreen
     *
     * @param view     full screen view
     * @param callback custom view callback
     */
    private void showFullscreenView(View view, WebChromeClient.CustomViewCallback callback) {
        if (view == null) {
            return;
        }

        // Only one custom view shows at a time. While one is up, a new request is declined at once
        // by telling its own callback that the view is hidden.
        if (customView != null && callback != null) {
            callback.onCustomViewHidden();
            return;
        }

        customView = view;
        // A LandscapeFrameLayout wraps the web content's view and is laid over the whole panel
        // content.
        fullscreenContainer = new LandscapeFrameLayout(context);
        fullscreenContainer.addView(customView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((FrameLayout) contentView).addView(fullscreenContainer,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        customView.setKeepScreenOn(true);
        // When the custom view's focused child is a VideoView, its completion and its errors are
        // both routed to VideoCompletionListener, so fullscreen ends when playback completes.
        if (view instanceof FrameLayout) {
            if (((FrameLayout) view).getFocusedChild() instanceof VideoView) {
                videoView = (VideoView) ((FrameLayout) view).getFocusedChild();
                videoView.setOnErrorListener(new VideoCompletionListener());
                videoView.setOnCompletionListener(new VideoCompletionListener());
            }
        }
        customViewCallback = callback;
        fullscreenContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        animateFullscreenLayout();

    }

    private void bindData(AppClickListener viewAdapter) {
        // A listed app is shown by moving the pager to its index without retriggering the page
        // listener. Any other page has its view placed alone in singleAppContainer, which then
        // takes the pager's place.
        int index = indexOfApp(viewAdapter.getAppInfo());
        if (index >= 0) {
            setPagerItemQuietly(index);
            singleAppContainer.setVisibility(View.GONE);
            appPager.setVisibility(View.VISIBLE);
            return;
        }

        singleAppContainer.removeAllViews();
        singleAppContainer.addView(viewAdapter.getView(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        singleAppContainer.setVisibility(View.VISIBLE);
        appPager.setVisibility(View.GONE);
    }

    private void sendEvent(EventLog event) {
        // Fills the fields common to every event. Layout and page type are set only when the
        // caller left them unset. Push style, app-table mode and the auto-fullscreen flag are
        // added as 1 or 0, and noExit is always 0.
        if (event.getLayout() == null) {
            event.setLayout(getSourceTag());
        }
        event.setPushType(String.valueOf(AppConfig2.getInstance().getPushStyle())).setNoAppTable(AppConfig2.getInstance().isNoAppTable() ? "1" : "0");
        event.setAutoFullScreen(AppConfig2.getInstance().isAutoFullScreen() ? "1" : "0");
        event.setNoExit("0");


        // The key tag is added only for recommend sessions, where suggestResult is known to be
        // set.
        if (TextUtils.equals(getSourceTag(), "openPlatform_recommend")) {

            event.setKeyTag(suggestResult.getKeyTag());
        }

        if (event.getPageType() == null) {
            event.setPageType(getPageType());
        }

        EventLog.submit(event);
    }

    private void setSuggestResult(OpSuggestResult result) {
        // Builds a synthetic native app for a suggestion result, with an id of suggest: plus the
        // key tag and a title of # plus the key tag. For example, key tag food gives suggest:food
        // and #food. The app is kept out of history and isKnownApp recognises it by identity. A
        // null result clears it.
        if (result == null) {
            suggestAppInfo = null;
            return;
        }

        suggestAppInfo = new ThirdPartyAppInfo(
                "suggest:" + result.getKeyTag(),
                "#" + result.getKeyTag(),
                null, // icon
                null, null,
                null,
                0);
        suggestAppInfo.setIsNoHistory(true);
        suggestAppInfo.setNative(true);
        // The cached view for this info is cast to SuggestView, and the result is handed to it
        // before the page is opened.
        SuggestView suggestView = (SuggestView) AppViewCache.getInstance().getAppView(suggestAppInfo);
        if (suggestView != null) {
            suggestView.setSuggestResult(result);
        }
    }

    private void showPermissionTip(final String[] permissions, String content) {
        // Shows a banner with the given text. Its accept button opens PermissionRequestActivity
        // for the permissions, and its close button hides the banner. A null argument makes it do
        // nothing.
        if (permissions == null || content == null) {
            return;
        }

        Logger.logError(content);
        // The stub is inflated on first use. The click listeners are replaced on every call, so
        // they carry the latest permissions.
        if (permissionView == null) {
            permissionView = ((ViewStub) findViewById(R.id.t1)).inflate();
        }
        permissionView.setVisibility(View.VISIBLE);
        final TextView contentTextView = (TextView) permissionView.findViewById(R.id.ik);
        contentTextView.setText(content);
        permissionView.findViewById(R.id.q9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = PermissionRequestActivity.newIntent(v.getContext(),
                        permissions);
                // Starting an activity from a context that is not itself an activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });
        permissionView.findViewById(R.id.q_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionView.setVisibility(View.GONE);
            }
        });
    }

    private void switchAppPage(AppClickListener viewAdapter) {
        // Makes viewAdapter the current page; a null page or the page already on screen is
        // ignored.
        if (viewAdapter == null || viewAdapter == currentApp) {
            return;
        }

        // matchParent means the new page was opened from the current one, so the current page is
        // not hidden and stays as its parent. matchChild means the new page is the current page's
        // parent, so it is not shown again. Example: opening camera from a web page sets
        // matchParent; going back from camera to the web page sets matchChild.
        boolean matchParent = false;
        boolean matchChild = false;
        if (currentApp != null) {
            matchParent = currentApp == viewAdapter.getParentApp();
            matchChild = currentApp.getParentApp() == viewAdapter;
        }
        if (currentApp != null && !matchParent) {
            if (currentApp instanceof BaseAppView) {
                ((BaseAppView) currentApp).setEndType("change");
            }
            currentApp.hide();
        }
        currentApp = viewAdapter;
        if (!currentApp.getAppInfo().isNoHistory()) {
            appHistory.push(currentApp.getAppInfo().getId());
        }

        bindData(viewAdapter);
        if (!matchChild) {
            currentApp.show(panelState);
        }

        ThirdPartyAppInfo app = currentApp.getAppInfo();
        // Records the app's current message update time in prefs under its id.
        OpPlatformPrefs.getInstance().setMsgUpdateTime(app.getId(),
                app.getMsgUpdateTime());

        // The header refresh is posted rather than run inline. It therefore runs after the
        // callers' follow-up steps, such as setFrom or hiding the app table.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateAppUi();
            }
        });
    }

    /**
     * Update title text
     *
     * @param title title
     */
    private void setTitleText(String title) {
        if (titleView == null || title == null) {
            return;
        }

        titleView.setText(title);
    }

    private boolean isKnownApp(ThirdPartyAppInfo info) {
        // Matches the suggestion and latest-page infos by identity and listed apps by id; null is
        // never known. Needs appList loaded.
        if (info == null) {
            return false;
        } else if (info == suggestAppInfo) {
            return true;
        } else if (info == LatestPage.LATEST_APP_INFO) {
            return true;
        }
        for (int i = 0; i < appList.size(); i++) {
            if (info.getId().equals(appList.get(i).getId())) {
                return true;
            }
        }
        return false;
    }

    private void showAppTable(boolean anim) {
        if (appTable != null
                && !appTable.isVisible()) {
            appTable.show(anim);
        }
    }

    private void hideAppTable(boolean anim) {
        if (appTable != null
                && appTable.isVisible()) {
            appTable.hide(anim);
        }
    }

    /**
     * Grows or shrinks the container between collapsedHeight and collapsedHeight plus expandHeight
     * over 300 ms, reusing one animator from 0 to 1. A call made while it runs has no effect.
     * Listeners are replaced on each call, so only the latest direction drives the frames.
     */
    private void animatePanel(final boolean isExpanded) {
        if (panelAnimator == null) {
            panelAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            panelAnimator.setDuration(300);
        }
        if (panelAnimator.isRunning()) {
            return;
        }
        panelAnimator.removeAllUpdateListeners();
        if (headerBar == null) {
            return;
        }
        // The header height is read once per animation, so contentHeight is the panel height minus
        // the header bar.
        final int headerHeight = headerBar.getHeight();
        panelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            int arrowRotate = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float frac = (float) animation.getAnimatedValue();
                // Example with collapsedHeight 300 and expandHeight 900 at frac 0.5: offset is
                // 450, so expanding sets 750 and collapsing sets 300 + 900 - 450 = 750. The arrow
                // ends at 0 when expanded and 180 when collapsed, matching updateArrowRotation.
                final int offset = (int) (expandHeight * frac);
                if (isExpanded) {
                    panelLayoutParams.height = offset + collapsedHeight;
                    arrowRotate = (int) (frac * 180);
                } else {
                    panelLayoutParams.height = collapsedHeight + expandHeight - offset;
                    arrowRotate = (int) ((1.0f - frac) * 180);
                }
                panelState.setContentHeight(panelLayoutParams.height - headerHeight);
                container.requestLayout();
                // Only the last frame commits the new state. Apps get onVisible at the start
                // and updateWindowSize here, once.
                if (frac == 1.0f) {
                    panelState.setExpanded(isPanelExpanded());
                    notifyPanelState(false);
                }
                arrowButton.setRotation(180 - arrowRotate);
            }
        });
        // The current page gets onVisible before the first frame, and its new window size only on
        // the last.
        notifyPanelState(true);
        panelAnimator.start();
    }

    private void notifyPanelState(boolean inAnim) {
        // With inAnim true it only calls onVisible on the current page. With false it also syncs
        // the arrow, saves panelState and sends the page its window size.
        if (!inAnim) {
            updateArrowRotation();
            OpenPlatformUtils.saveSizeState(panelState);
            if (currentApp != null) {
                currentApp.updateWindowSize(panelState);
            }
        } else {
            if (currentApp != null) {
                currentApp.onVisible();
            }
        }
    }

    private void setToggleVisible(boolean visible) {
        if (toggleButton != null) {
            toggleButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void openCameraApp() {
        // Opens camera as a child of the current page. The parent link makes back return to that
        // page, and the no-history flag set in onInflated keeps camera off the history stack.
        AppClickListener viewAdapter = AppViewCache.getInstance().getAppView(cameraAppInfo);
        if (viewAdapter != null) {
            viewAdapter.setParentApp(currentApp);
            switchAppPage(viewAdapter);
        }
    }

    private void openGalleryApp() {
        // A new no-history info is built on each call, and the gallery page is linked to the
        // current page as its parent, just as the camera page is.
        ThirdPartyAppInfo info = new ThirdPartyAppInfo("native.gallery", null, 0, null);
        info.setIsNoHistory(true);
        AppClickListener viewAdapter = AppViewCache.getInstance().getAppView(info);
        if (viewAdapter != null) {
            viewAdapter.setParentApp(currentApp);
            switchAppPage(viewAdapter);
        }
    }

    private void bindViews() {
        // Wires the panel's views once after inflation. Exactly one of two header stubs is
        // inflated: with AppConfig2 reporting no app table, a shortcut bar with a more view;
        // otherwise an app table panel with its button, badge and toggle. Fields for the other
        // mode stay null, hence the null checks on appTable, recentAppList, appTableButton,
        // newBadge and toggleButton elsewhere.
        findViewById(R.id.sq).setOnClickListener(this);
        headerBar = findViewById(R.id.sr);
        singleAppContainer = (ViewGroup) findViewById(R.id.sw);
        appPager = (OpViewPager) findViewById(R.id.sx);
        appPager.addOnPageChangeListener(new PageChangeListener());

        targetView = (TouchDelegateView) findViewById(R.id.sy);
        // The touch-delegate view forwards touches to the main keyboard view and starts hidden.
        targetView.setTargetView(KeyboardSwitcher.getInstance().getMainKeyboardView());
        targetView.setVisibility(View.GONE);

        ViewGroup appTableContainer = (ViewGroup) findViewById(R.id.sz);
        View viewStub;
        if (AppConfig2.getInstance().isNoAppTable()) {
            viewStub = ((ViewStub) findViewById(R.id.su)).inflate();
            findViewById(R.id.st).setVisibility(View.GONE);
        } else {
            viewStub = ((ViewStub) findViewById(R.id.st)).inflate();
            findViewById(R.id.su).setVisibility(View.GONE);
        }
        viewStub.setVisibility(View.VISIBLE);

        // Shared by the table and the shortcut bar. It opens the chosen page, remembers it as the
        // last accessed app unless it is no-history, marks the source as apptable and hides the
        // table with animation.
        AppListAdapter.OnAppClickListener listener = new AppListAdapter.OnAppClickListener() {
            @Override
            public void onAppClick(ThirdPartyAppInfo info) {
                if (info != null) {
                    switchAppPage(AppViewCache.getInstance().getAppView(info));
                    if (!info.isNoHistory()) {
                        OpenPlatformUtils.setLastAccessApp(info.getId());
                    }
                    if (currentApp != null) {
                        currentApp.setFrom("apptable");
                    }
                    if (appTable != null) {
                        appTable.hide(true);
                    }
                }
            }
        };

        if (AppConfig2.getInstance().isNoAppTable()) {
            OpHorizontalScrollView scrollView = (OpHorizontalScrollView) viewStub.findViewById(R.id.s_);
            moreView = viewStub.findViewById(R.id.sa);
            recentAppList = new OpAppShortcutBar(scrollView, listener, mainHandler, moreView);
        } else {
            appTable = new OpPushPanel(appTableContainer, listener, mainHandler);
            appTable.setPanelListener(new OpPushPanel.OpPanelListener() {
                @Override
                public void onPanelHidden() {
                    // Closing the table while the settings page is current returns to an earlier
                    // page. Ids are popped until one resolves to a known app, and the last
                    // accessed app is used when the stack was already empty. If every popped id is
                    // unknown, the last one popped is passed on and getAppPage falls back to the
                    // first listed app.
                    String appId = null;
                    if (currentApp != null && "native.settings".equals(currentApp.getAppInfo().getId())) {
                        while (!appHistory.isEmpty()) {
                            appId = appHistory.pop();
                            final ThirdPartyAppInfo app = OpenPlatformUtils.findAppInfo(appId);
                            if (isKnownApp(app)) {
                                break;
                            }
                        }
                        if (appId == null) {
                            appId = OpenPlatformUtils.getLastAccessApp();
                        }
                        getAppPageById(appId);
                    }
                    appTableButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                    updateAppUi();
                }

                @Override
                public void onPanelShown() {
                    // Opening the table with no page behind it loads the last accessed app
                    // underneath and tags it default.
                    if (currentApp == null) {
                        final String id = OpenPlatformUtils.getLastAccessApp();
                        AppClickListener page = getAppPageById(id);
                        if (page != null) {
                            page.setFrom("default");
                        }
                    }
                    updateAppUi();
                }
            });
            appTableButton = (ImageView) findViewById(R.id.se);
            appTableButton.setOnClickListener(this);

            newBadge = (ImageView) findViewById(R.id.nc);
            newBadge.setVisibility(View.GONE);

            toggleButton = viewStub.findViewById(R.id.sf);
            toggleButton.setOnClickListener(this);
        }

        View dismiss = viewStub.findViewById(R.id.sd);
        dismiss.setVisibility(View.VISIBLE);
        dismiss.setOnClickListener(this);

        arrowButton = (ImageView) viewStub.findViewById(R.id.sc);
        arrowButton.setOnClickListener(this);
        // The arrow is hidden in auto fullscreen, where the panel expands by itself after showing.
        arrowButton.setVisibility(AppConfig2.getInstance().isAutoFullScreen() ? View.GONE : View.VISIBLE);

        infoButton = viewStub.findViewById(R.id.sb);
        if (infoButton != null) {
            infoButton.setOnClickListener(this);
        }

        titleView = (TextView) viewStub.findViewById(R.id.s9);
        backButton = viewStub.findViewById(R.id.s8);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.GONE);

        headerView = findViewById(R.id.ss);
        footerView = findViewById(R.id.sv);
        emptyView = findViewById(R.id.ho);
    }

    private void initPanelSize() {
        // Captures the current container height as the collapsed height, so it must run while the
        // panel is collapsed; onDismissed restores that height for the next show.
        panelLayoutParams = container.getLayoutParams();
        collapsedHeight = panelLayoutParams.height;
        if (visibleRect == null) {
            // getWindowVisibleDisplayFrame overwrites the rect that getGlobalVisibleRect filled,
            // so the window's visible frame is what is kept.
            final View fullscreenRoot = container.getRootView();
            visibleRect = new Rect();
            fullscreenRoot.getGlobalVisibleRect(visibleRect);
            container.getWindowVisibleDisplayFrame(visibleRect);
        }

        // Example: a visible frame 1800 px tall and a collapsed height of 700 px give an
        // expandHeight of 1100.
        expandHeight = visibleRect.height() - collapsedHeight;

        int header = headerBar.getHeight();
        // A header that has not been laid out yet reports 0, so 40 dp is used as its height
        // instead.
        if (header == 0) { // view is not visible
            header = DensityUtils.dpToPx(context, 40);
        }
        // panelState is built once, not expanded, with the content height measured below the
        // header; later calls only save it again.
        if (panelState == null) {

            panelState = new PageConfig(false, panelLayoutParams.width,
                    panelLayoutParams.height - header, isTargetViewVisible());
        }

        OpenPlatformUtils.saveSizeState(panelState);
    }

    private void loadAppList() {
        // Fetches the first page of the remote app list. The UI is rebuilt only when
        // OpenPlatformUtils reports that the list differs from the stored one; failures go to
        // RequestCallback's default handling.
        RequestManager.getInstance().getOpenPlatformApi().getAppList(0)
                .enqueue(new RequestManager.RequestCallback<ResultData<OpAppList>>() {
                    @Override
                    public void onSuccess(Response<ResultData<OpAppList>> response, ResultData<OpAppList> result) {
                        if (result != null && result.data != null
                                && OpenPlatformUtils.hasAppListChanged(context, result.data.appList)) {
                            refreshAppList();
                        }
                    }
                });
    }

    private void syncPushItems() {
        // Asks the server for push items for each non-native app. Each entry sends the app id and,
        // when above 0, the top position last shown; for example, apps a and b with b unseen give
        // [{id:a, shownLastId:5}, {id:b}]. An empty or all-native list sends nothing.
        if (appList == null || appList.isEmpty()) {
            return;
        }
        final OpPushPrefs prefs = OpPushPrefs.getInstance();
        final JSONArray apps = new JSONArray();
        for (ThirdPartyAppInfo app : appList) {
            if (!app.isNative()) {
                final JSONObject appItem = new JSONObject();
                try {
                    appItem.put("id", app.getId());
                    int topId = prefs.getTopPosition(app.getId());
                    if (topId > 0) {
                        appItem.put("shownLastId", topId);
                    }
                    apps.put(appItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.logError(apps.toString());
        RequestManager.getInstance().getOpenPlatformApi().getPushItems(apps.toString())
                .enqueue(new RequestManager.RequestCallback<ResultData<OpPushItem.PushItemList>>() {
                    @Override
                    public void onFailure(Call<ResultData<OpPushItem.PushItemList>> call, Throwable t) {
                        super.onFailure(call, t);
                    }

                    @Override
                    public void onSuccess(Response<ResultData<OpPushItem.PushItemList>> response,
                                  ResultData<OpPushItem.PushItemList> result) {
                        if (result == null || result.data == null) {
                            return;
                        }
                        // A new count above 0 is stored in OpPushPrefs and handed to whichever of
                        // the table or the shortcut bar exists; a count of 0 changes nothing.
                        int newCount = result.data.getNewCount();
                        if (newCount > 0) {
                            final List<OpPushItem> items = result.data.itemList;
                            OpPushPrefs.getInstance().saveList(items);
                            if (appTable != null) {
                                appTable.setPushItems(items, newCount);
                            }
                            if (recentAppList != null) {
                                recentAppList.setLatestCount(newCount);
                            }
                            OpPushPrefs.getInstance().setNewCount(newCount);
                        }
                    }
                });
    }

    private void refreshAppList() {
        // Reloads appList from OpenPlatformUtils and pushes it to the table, the shortcut bar and
        // a new pager adapter. The empty view shows when there are no apps or only native ones.
        appList = OpenPlatformUtils.getAppList();
        boolean showEmptyView = appList == null || appList.isEmpty();
        if (!showEmptyView) {
            showEmptyView = true;
            for (ThirdPartyAppInfo app : appList) {
                if (!app.isNative()) {
                    showEmptyView = false;
                    break;
                }
            }
        }
        emptyView.setVisibility(showEmptyView ? View.VISIBLE : View.GONE);
        if (appTable != null) {
            appTable.setApps(appList);
        }
        if (recentAppList != null) {
            recentAppList.setApps(appList);
            if (currentApp != null) {
                recentAppList.selectItem(currentApp.getAppInfo().getId(), false);
            } else {
                // With no page open in shortcut-bar mode, a fixed default app id is opened on the
                // next handler turn and tagged default, unless a page has opened by then.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentApp == null) {
                            final String id = "u36JZo0mbS";
                            AppClickListener page = getAppPageById(id);
                            if (page != null) {
                                page.setFrom("default");
                            }
                        }
                    }
                });
            }
        }
        AppPagerAdapter adapter = new AppPagerAdapter(appList);
        if (appPager != null) {
            appPager.setAdapter(adapter);
            // Keeps the pager on the current app's index, if it is listed, without opening it
            // again.
            int index = currentApp != null && appList != null ? indexOfApp(currentApp.getAppInfo()) : -1;
            // An index of -1, for no current app or an unlisted one, becomes 0.
            setPagerItemQuietly(Math.max(index, 0));
        }
    }

    /** The app's index in appList, or -1 when it is not listed. */
    private int indexOfApp(ThirdPartyAppInfo info) {
        for (int i = 0; i < appList.size(); i++) {
            // Compares ids, so a separate info object with the same id still matches.
            if (TextUtils.equals(appList.get(i).getId(), info.getId())) {
                return i;
            }
        }
        return -1;
    }

    /** Moves the pager without the page listener opening the app as a swipe would. */
    private void setPagerItemQuietly(int index) {
        // setCurrentItem reports onPageSelected synchronously when the page changes, so the flag
        // is up for exactly that call.
        restoringPage = true;
        appPager.setCurrentItem(index);
        restoringPage = false;
    }

    private void refreshPanel() {
        // Sizes are measured first, then the stored list is shown, the remote list is requested
        // and stored push items are restored; when no items are stored, the counts are left as
        // they are.
        initPanelSize();
        appList = OpenPlatformUtils.getAppList();
        refreshAppList();

        loadAppList();

        final List<OpPushItem> list = OpPushPrefs.getInstance().getPushList();
        if (list == null) {
            return;
        }
        final int latest = OpPushPrefs.getInstance().getNewCount();
        if (appTable != null) {
            appTable.setPushItems(list, latest);
        }

        if (recentAppList != null) {
            recentAppList.setLatestCount(latest);
        }
    }

    private void dismissPanel() {
        // A collapsed panel closes at once through PopupManager. An expanded one starts collapsing
        // and closes 300 ms later, the length of the collapse animation.
        final boolean isExpandedBeforeClose = collapsePanel();
        if (!isExpandedBeforeClose) {
            PopupManager.getInstance().dismissCurrent();
        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 300L);
        }
    }

    private boolean goBack() {
        // Leaves fullscreen first; that step alone never consumes the press. Then it tries back
        // within the page, then the parent page, and finally the previous id from history. Only
        // the in-page and parent steps return true. The history step still switches pages but
        // returns false, after which onKey closes the panel.
        if (fullscreenContainer != null) {
            exitFullscreen();
        }
        if (currentApp != null
                && currentApp.canGoBack()) {
            currentApp.goBack();
            updateAppUi();
            return true;
        } else if (currentApp != null && currentApp.getParentApp() != null) {
            final AppClickListener parentApp = currentApp.getParentApp();
            switchAppPage(parentApp);
            parentApp.setFrom("back");
            return true;
        } else {
            String appId = null;
            if (!appHistory.isEmpty()) {
                appId = appHistory.pop();
            }
            final AppClickListener page = getAppPageById(appId);
            if (page != null) {
                page.setFrom("back");
            }
            return false;
        }
    }

    private void togglePanel() {
        if (!isPanelExpanded()) {
            expandPanel();
        } else {
            collapsePanel();
        }
    }

    private void expandPanel() {
        if (!isPanelExpanded()) {
            animatePanel(true);
        }
    }

    private boolean collapsePanel() {
        // Returns whether the panel was expanded; dismissPanel uses this to decide whether to wait
        // for the animation. The target view is hidden together with the collapse.
        final boolean isExpanded = isPanelExpanded();
        if (isExpanded) {
            animatePanel(false);
            hideTargetView();
        }
        return isExpanded;
    }

    private static class WeakHandler extends Handler {
        /**
         * Runs panel work posted or sent by the panel and its helpers. Once the panel has been
         * garbage collected, messages are dropped.
         */
        private final WeakReference<OpenPlatformPanel> ownerRef;

        WeakHandler(OpenPlatformPanel owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final OpenPlatformPanel owner = ownerRef.get();
            if (owner == null) {
                return;
            }

            switch (msg.what) {
                case MSG_SHOW_APP:
                case MSG_SWITCH_APP:
                    owner.updateAppUi();
                    break;
                case MSG_SHOW_TARGET_VIEW:
                    owner.showTargetView();
                    break;
                case MSG_HIDE_TARGET_VIEW:
                    owner.hideTargetView();
                    break;
                case MSG_SHOW_FULLSCREEN_VIEW:
                    // obj carries a CustomViewHolder to go fullscreen; a null obj leaves
                    // fullscreen instead.
                    if (msg.obj != null) {
                        final CustomViewChromeClient.CustomViewHolder holder = (CustomViewChromeClient.CustomViewHolder) msg.obj;
                        owner.showFullscreenView(holder.getView(), holder.getCallback());
                    } else {
                        owner.exitFullscreen();
                    }
                    break;
                case MSG_SET_TOGGLE_VISIBLE: {
                    final boolean visible = msg.arg1 == 1;
                    owner.setToggleVisible(visible);
                    break;
                }
                case MSG_UPDATE_APP_TABLE: {
                    // An arg1 of 1 reloads the list before the table is shown with animation.
                    if (msg.arg1 == 1) {
                        owner.refreshAppList();
                    }
                    owner.showAppTable(true);
                    break;
                }
                case MSG_GO_BACK:
                    owner.goBack();
                    break;
                case MSG_START_APP:
                    // obj is a ThirdPartyAppInfo and is opened with getAppPage's fallback rules.
                    owner.getAppPage((ThirdPartyAppInfo) msg.obj);
                    break;
                case MSG_REFRESH_APPLIST:
                    owner.refreshAppList();
                    owner.syncPushItems();
                    break;
                case MSG_REPORT: {
                    owner.sendEvent((EventLog) msg.obj);
                    break;
                }
                case MSG_PERMISSION_TIP: {
                    final JSONObject params = (JSONObject) msg.obj;
                    // obj must be a JSONObject whose permissions entry is a String[] object, since
                    // it is cast directly; without that entry showPermissionTip does nothing.
                    final String[] permissions = (String[]) params.opt("permissions");
                    final String content = params.optString("content");
                    owner.showPermissionTip(permissions, content);
                    break;
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fj;
    }

    @Override
    protected void onInflated(Context context) {
        super.onInflated(context);
        this.context = context;

        bindViews();

        // A zero-distance translation: it moves nothing and acts as a 350 ms timer whose start
        // triggers the header and footer exit animations.
        final TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        animation.setDuration(350);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
                // delay is what remains of 300 ms since the animation began; an animation that
                // started 50 ms ago gives 250. A negative result, meaning more than 300 ms have
                // passed, resets to the full 300.
                int delay = 300 - (int) (SystemClock.uptimeMillis() - animation.getStartTime());
                if (delay < 0) {
                    delay = 300;
                }
                MenuAnimator animator = new MenuAnimator();
                animator.exitToTop(headerView, delay, 0L);
                animator.exitToBottom(footerView, delay, 0L);
                // The header and footer are set to gone once their exit animations have run for
                // the same delay.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        headerView.setVisibility(View.GONE);
                        footerView.setVisibility(View.GONE);
                    }
                }, delay);

                final SuggestionStripView stripView = KeyboardSwitcher.getInstance().getSuggestionStrip();
                if (stripView != null) {
                    final KeyboardToolbarView toolbarView = (KeyboardToolbarView) stripView.toolbarView;
                    if (toolbarView != null) {
                        toolbarView.stopOpAnimation(delay);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        setHideAnimation(animation);

        cameraAppInfo = new ThirdPartyAppInfo("native.camera",
                context.getString(R.string.gj), 0, null);
        cameraAppInfo.setIsNoHistory(true);
    }

    @Override
    public boolean isFocusable() {
        return false;
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();

        // save web page
        if (currentApp instanceof WebAppView) {
            ((WebAppView) currentApp).saveWebPage();
        }
        // reportExit reads currentApp and openSource, so it has to run before both are reset
        // further down.
        reportExit();
        EventLog.flushPending();
        if (isPanelExpanded()) {
            hideTargetView();
        }
        contentView.removeOnLayoutChangeListener(layoutChangeListener);
        KeyboardSwitcher.getInstance().getSuggestionStrip().onPanelDismissed();

        if (panelLayoutParams != null) {
            // Restoring collapsedHeight lets the next initPanelSize read the same collapsed
            // height.
            panelLayoutParams.height = collapsedHeight;
            container.requestLayout();
        }

        currentApp = null;
        if (appCache != null) {
            appCache.stop();
            appCache = null;
        }
        suggestAppInfo = null;

        // The pages' views leave both containers before the view cache is released.
        singleAppContainer.removeAllViews();
        appPager.removeAllViews();

        AppViewCache.release();

        OpenPlatformUtils.setPlatformStore(null);
        OpenPlatformUtils.setEditorInfo(null);
        OpenPlatformUtils.setKeyListener(null);

        if (LatinIME.instance != null) {
            LatinIME.instance.onOpenPanelClosed();
        }
        if (shareHelper != null) {
            shareHelper.hide();
        }
        headerView.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);

        final SuggestionStripView stripView = KeyboardSwitcher.getInstance().getSuggestionStrip();
        if (stripView != null) {
            final KeyboardToolbarView toolbarView = (KeyboardToolbarView) stripView.toolbarView;
            if (toolbarView != null) {
                toolbarView.opButton.setRotation(0);
            }
        }

        exitFullscreen();
        openSource = "other";
    }

    @Override
    public void bindData(KeyboardPanelParams params) {
        AppViewCache.getInstance().setViewFactory(
                new AppViewCache.ViewFactory(context, this, mainHandler));
        if (params != null) {
            suggestResult = (OpSuggestResult) params.get(2);
            setSuggestResult(suggestResult);
            final Object data = params.get(1);
            if (data != null) {
                pendingAppId = data.toString();
            }
        }
    }

    @Override
    public void onRetryClick(ErrorView view) {
        refreshPanel();
    }

    @Override
    protected void onShown(ViewGroup popupParent, View mainView, KeyboardPanelParams params) {
        super.onShown(popupParent, mainView, params);

        if (appCache == null) {
            appCache = new StaticFileServer();
        }
        // A failed server start is only printed, and the panel opens anyway.
        try {
            appCache.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        refreshPanel();
        if (newBadge != null) {
            newBadge.setVisibility(View.GONE);
        }

        if (suggestAppInfo != null) {
            hideAppTable(false);
            getAppPage(suggestAppInfo);
        } else if (pendingAppId != null) {
            hideAppTable(false);
            getAppPageById(pendingAppId);
            if (recentAppList != null) {
                recentAppList.setLatestCount(0);
            }
            pendingAppId = null;
        } else {
            final PageInfo pageInfo = OpPlatformPrefs.getInstance().getSavedAppPage();
            if (pageInfo != null) {
                hideAppTable(false);
                getAppPageById(pageInfo.getAppId());
                // Saved state is restored only into a web page, and only then is the saved page
                // cleared, so a restored page is used once.
                if (currentApp instanceof WebAppView) {
                    ((WebAppView) currentApp).restoreState(pageInfo);
                    OpPlatformPrefs.getInstance().saveAppPage(null);
                }
                // The new badge appears only for push styles 1 and 2 while the stored new count is
                // above 0.
                if ((AppConfig2.getInstance().getPushStyle() == 1
                        || AppConfig2.getInstance().getPushStyle() == 2)
                        && OpPushPrefs.getInstance().getNewCount() > 0) {
                    if (newBadge != null) {
                        newBadge.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Fixed default app id. It is opened only when it resolves to a listed app;
                // otherwise the app table shows.
                final ThirdPartyAppInfo app = OpenPlatformUtils.findAppInfo("u36JZo0mbS");
                if (app != null && isKnownApp(app)) {
                    hideAppTable(false);
                    final AppClickListener appPage = getAppPage(app);
                    if (appPage != null) {
                        appPage.setFrom("default");
                    }
                } else {
                    showAppTable(false);
                }
            }
        }

        syncPushItems();
        updateArrowRotation();

        // The arrow rotation follows later layout changes of the main view through the debounced
        // listener.
        mainView.addOnLayoutChangeListener(layoutChangeListener);

        exitFullscreen();

        if (permissionView != null) {
            permissionView.setVisibility(View.GONE);
        }

        headerView.clearAnimation();
        footerView.clearAnimation();

        final MenuAnimator animator = new MenuAnimator();
        animator.enterFromTop(headerView, 300L, 200L);
        animator.enterFromBottom(footerView, 300L, 200L);

        // Clicks are blocked for the 300 ms entry animation. Under auto fullscreen, the panel
        // expands when that time ends.
        animating = true;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animating = false;
                if (AppConfig2.getInstance().isAutoFullScreen()) {
                    expandPanel();
                }
            }
        }, 300L);
        // Start time for the duration that reportExit computes.
        this.openTime = System.currentTimeMillis();

        // Registers this panel as the key listener; onDismissed clears it.
        OpenPlatformUtils.setKeyListener(this);
    }

    @Override
    public void onItemOpened(final String mediaType, final String content) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (shareHelper == null) {
                    View v = findViewById(R.id.t0);
                    shareHelper = new SharePanel(v, mainHandler, collapsedHeight);
                }
                if (currentApp instanceof WebAppView) {
                    final String appId = currentApp.getAppInfo().getId();
                    final String appUrl = ((WebAppView) currentApp).getUrl();
                    shareHelper.show((WebAppView) currentApp, mediaType, content, appId, appUrl);
                }
            }
        });
    }

    @Override
    public void onCloseRequested() {
        boolean granted = PermissionUtils.hasPermission(IMEApplication.getInstance(), "android.permission.READ_EXTERNAL_STORAGE");
        if (granted) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    openGalleryApp();
                }
            });
        } else { // Ask for permissions
            final String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
            showPermissionTip(permissions, context.getString(R.string.gq,
                    context.getString(R.string.m8)));
        }
    }

    @Override
    public void setSuggestVisible(final boolean visible) {
        if (AppConfig2.getInstance().isAutoFullScreen()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    expandPanel();
                } else {
                    collapsePanel();
                }
            }
        });
    }

    @Override
    public void onHomeRequested() {
        boolean granted = PermissionUtils.hasPermission(IMEApplication.getInstance(), "android.permission.CAMERA");
        if (granted) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    openCameraApp();
                }
            });
        } else { // Ask for permissions
            final String[] permissions = new String[]{"android.permission.CAMERA"};
            showPermissionTip(permissions, context.getString(R.string.go,
                    context.getString(R.string.m8)));
        }
    }

    @Override
    public void setLoading(boolean loading) {
        appPager.setPagingEnabled(!loading);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        openSource = "outside";
    }

    @Override
    public void onBack() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currentApp != null && currentApp.getParentApp() != null) {
                    final AppClickListener parentApp = currentApp.getParentApp();
                    switchAppPage(parentApp);
                    parentApp.setFrom("back");
                } else {
                    String appId = null;
                    if (!appHistory.isEmpty()) {
                        appId = appHistory.pop();
                    }
                    final AppClickListener page = getAppPageById(appId);
                    if (page != null) {
                        page.setFrom("back");
                    }
                }
            }
        });
    }

    @Override
    public void onSuggestEmpty() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissPanel();
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (animating) {
            return;
        }
        switch (v.getId()) {
            case R.id.sc:
            case R.id.sf: {
                final EventLog event = new EventLog("menu2click",
                        "click");
                // Recorded before toggling, so half means the panel was expanded and is about to
                // collapse.
                event.setValue(isPanelExpanded() ? "half" : "full");
                if (currentApp != null) {
                    final ThirdPartyAppInfo appInfo = currentApp.getAppInfo();
                    if (appInfo != null) {
                        if (currentApp instanceof WebAppView) {
                            event.setTarget(((WebAppView) currentApp).getUrl());
                        } else {
                            event.setTarget(appInfo.getAppName());
                        }
                        event.setAppId(appInfo.getId());
                    }
                }
                sendEvent(event);
                togglePanel();
                break;
            }
            case R.id.se: {
                final EventLog event = new EventLog("menu1click",
                        "click");
                event.setTarget("");
                if (currentApp != null) {
                    final ThirdPartyAppInfo appInfo = currentApp.getAppInfo();
                    if (appInfo != null) {
                        if (currentApp instanceof WebAppView) {
                            event.setTarget(((WebAppView) currentApp).getUrl());
                        } else {
                            event.setTarget(appInfo.getAppName());
                        }
                        event.setAppId(appInfo.getId());
                    }
                }
                sendEvent(event);
                // The table hides only when loadAppInfos(false) returns non-null; otherwise it
                // stays open.
                if (appTable.isVisible()) {
                    if (OpenPlatformUtils.loadAppInfos(false) != null) {
                        appTable.hide(true);
                    }
                } else {
                    showAppTable(true);
                }
                if (newBadge != null) {
                    newBadge.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.sb: {
                if (currentApp instanceof WebAppView) {
                    ((WebAppView) currentApp).shareContent();
                }
                break;
            }
            case R.id.sd: {
                final EventLog event = new EventLog("menu3click",
                        "click");
                event.setTarget("");
                if (currentApp != null) {
                    final ThirdPartyAppInfo appInfo = currentApp.getAppInfo();
                    if (appInfo != null) {
                        if (currentApp instanceof WebAppView) {
                            event.setTarget(((WebAppView) currentApp).getUrl());
                        } else {
                            event.setTarget(appInfo.getAppName());
                        }
                        event.setAppId(appInfo.getId());
                    }
                }
                sendEvent(event);
                updateArrowRotation();
                // Set before dismissPanel so that the exit event reports menu.
                openSource = "menu";
                dismissPanel();
                break;
            }
            case R.id.s8: {
                // Back runs first, so the event's target and app describe the page that was
                // reached.
                goBack();

                final EventLog event = new EventLog("menu4click",
                        "click");
                event.setTarget("");
                if (currentApp != null) {
                    final ThirdPartyAppInfo appInfo = currentApp.getAppInfo();
                    if (appInfo != null) {
                        if (currentApp instanceof WebAppView) {
                            event.setTarget(((WebAppView) currentApp).getUrl());
                        } else {
                            event.setTarget(appInfo.getAppName());
                        }
                        event.setAppId(appInfo.getId());
                    }
                }
                sendEvent(event);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                final EventLog sysEvent = new EventLog("systemback",
                        "click");
                if (currentApp != null) {
                    final ThirdPartyAppInfo appInfo = currentApp.getAppInfo();
                    if (appInfo != null) {
                        if (currentApp instanceof WebAppView) {
                            sysEvent.setTarget(((WebAppView) currentApp).getUrl());
                        } else {
                            sysEvent.setTarget(appInfo.getAppName());
                        }
                        sysEvent.setAppId(appInfo.getId());
                    }
                }
                if (shareHelper != null && shareHelper.isShowing()) {
                    shareHelper.dismiss();
                    sysEvent.setValue("share");
                    sendEvent(sysEvent);
                } else if (goBack()) {
                    sysEvent.setValue("app");
                    sendEvent(sysEvent);
                } else {
                    sysEvent.setValue("exit");
                    sendEvent(sysEvent);
                    openSource = "back";
                    dismissPanel();
                }
                handled = true;
                break;
            }
        }
        return handled;
    }

    /**
     * A swipe to a page opens that app the way a table pick does. The last accessed app is updated
     * unless it is no-history, the source becomes apptable and the table is hidden. Code-driven
     * moves are skipped through restoringPage.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(final int position) {
            if (restoringPage) {
                return;
            }
            final ThirdPartyAppInfo info = appList.get(position);
            getAppPage(info);
            if (!info.isNoHistory()) {
                OpenPlatformUtils.setLastAccessApp(info.getId());
            }
            if (currentApp != null) {
                currentApp.setFrom("apptable");
            }
            if (appTable != null) {
                appTable.hide(true);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Ends fullscreen when the video completes. onError returns false, which leaves the error to
     * the default handling.
     */
    private class VideoCompletionListener implements
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            exitFullscreen();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }
    }
}
