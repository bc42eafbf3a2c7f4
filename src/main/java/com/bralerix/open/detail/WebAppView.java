/*
 * Hosts a third-party web app in a stack of ManagedWebView instances held by a WebViewWindow, with
 * a progress bar and an error pane for when the device is offline. loadUrl is the navigation entry
 * point: it skips repeated requests, then reuses a web view or creates a new one and wires it with
 * injectors, clients and JavaScript bridge objects. Two handlers take part. The main handler
 * passed in receives report events as code 13 and page notifications, while the private
 * WebAppHandler receives codes from the injectors and bridges and calls back into this view. List
 * and detail page visits are timed separately; starting one kind closes the other, and onHide and
 * onDestroy flush both as web_page_time events.
 */
package com.bralerix.open.detail;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.kikatech.ime.indian.R;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.open.EventLog;
import com.bralerix.open.PageConfig;
import com.bralerix.open.data.AppConfig2;
import com.bralerix.open.data.Logger;
import com.bralerix.open.data.OpPlatformPrefs;
import com.bralerix.open.data.OpenPlatformUtils;
import com.bralerix.open.detail.InputRepeatDetector.RepeatSnapshot;
import com.bralerix.open.jsbridge.ContextBridge;
import com.bralerix.open.jsbridge.IoBridge;
import com.bralerix.open.jsbridge.LegacyWebBridge;
import com.bralerix.open.jsbridge.MediaBridge;
import com.bralerix.open.jsbridge.StorageBridge;
import com.bralerix.open.model.ThirdPartyAppInfo;
import com.bralerix.open.page.BaseAppView;
import com.bralerix.open.widgets.WebViewWindow;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class WebAppView extends BaseAppView {

    private ProgressBar progressBar;
    private Context context;
    private WebViewWindow webWindow;
    private View pageContent;
    private ErrorView errorView;
    private View errorPane;

    /**
     * URL that was being loaded while offline; set by showErrorPage and loaded again by the retry
     * button.
     */
    private String pendingUrl;
    /**
     * Value of the system auto-rotate setting. It keeps its previous value, 0 at first, when the
     * setting cannot be read, and it picks the chrome client in setupWebView.
     */
    private int rotationSetting;
    protected PageInfo restoredPageState;

    /**
     * Set once the start URL has been loaded in onShow, so later shows load the app URL instead.
     */
    private boolean startUrlHandled;
    private WebAppHandler webAppHandler = new WebAppHandler(this);
    /**
     * Starts true, so the view counts as online until updateNetworkState finds otherwise; it is
     * left unchanged when no ConnectivityManager is available.
     */
    private boolean networkConnected = true;

    /**
     * Snapshot kept by restoreTimes when neither lookup found a time; the next startListPage or
     * startDetailPage reads the load time for its new URL from it and clears it.
     */
    private RepeatSnapshot pendingTimeTracker;
    /**
     * A start time of 0 means no visit of that kind is being timed; a load duration of -1 means
     * none is known.
     */
    private long listStartTime = 0;
    private long detailStartTime = 0;
    private long listLoadDuration = -1;
    private long detailLoadDuration = -1;
    private String listUrl;
    private String listReferrer;
    private String detailUrl;
    private String detailReferrer;

    /**
     * Last URL passed to loadUrl, used to drop repeated requests; the retry button clears it so
     * the same URL loads again.
     */
    private String lastUrl = null;

    public WebAppView(Context context, ThirdPartyAppInfo appInfo, ParentCallback callback, Handler mainHandler) {
        super(context, appInfo, callback, mainHandler);
        this.context = context;
        this.handler = mainHandler;
        initViews(context);
        initState();
    }

    private void initViews(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.fr, this, true);
        pageContent = findViewById(R.id.tj);
        errorPane = findViewById(R.id.tm);
        errorView = (ErrorView) findViewById(R.id.sp);
        errorView.setColor(getContext().getResources().getColor(R.color.gb));
        errorView.setErrorListener(new ErrorView.ErrorListener() {
            @Override
            public void onRetryClick(ErrorView errorView) {
                // Network state is read again at click time; while still offline the error pane
                // stays and nothing is loaded.
                updateNetworkState();

                if (networkConnected) {
                    pageContent.setVisibility(VISIBLE);
                    errorPane.setVisibility(GONE);
                    // Drops the top web view created for the failed load, then loadUrl loads
                    // pendingUrl.
                    webWindow.goBackOrRemove();
                    hideProgress();
                    lastUrl = null;
                    loadUrl(pendingUrl);
                }
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.tl);
        webWindow = (WebViewWindow) findViewById(R.id.tk);
    }

    private void initState() {
        startUrlHandled = false;
        readRotationSetting();
    }

    /**
     * Connected means an active network in state CONNECTED; any other answer sets the flag to
     * false.
     */
    private void updateNetworkState() {
        ConnectivityManager manager = (ConnectivityManager)
                getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != manager) {
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                networkConnected = true;
            } else {
                networkConnected = false;
            }
        }
    }

    /**
     * Wires a new web view: the input, API and property injectors report to WebAppHandler, the
     * clients also get the main handler, and the bridges are added before the first load.
     */
    private void setupWebView(final ManagedWebView webView, final String url) {
        if (!AppConfig2.getInstance().isNoAppTable()) {
        }

        WebInputBridge inputBridge = new WebInputBridge(webView, webAppHandler);
        webView.setupInputServiceInjecter(inputBridge);
        webView.setupApiServiceInjecter(new ApiInjector(webView, webAppHandler));
        webView.setupInitServiceInjecter(new WebAppPropertyInjector(webView, webAppHandler));
        // A setting of 0 means auto-rotate is off, which selects CustomViewChromeClient; any other
        // value selects BaseChromeClient.
        webView.setWebChromeClient(rotationSetting == 0 ?
                new CustomViewChromeClient(this, webView, handler) :
                new BaseChromeClient(this, webView, handler));
        webView.setWebViewClient(new PageWebViewClient(this, webView, handler, webAppHandler));
        setupJavascriptInterface(webView);
        // The load is wrapped so it can run at once or after the input scripts are loaded; an
        // empty URL loads nothing.
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(url)) {
                    try {
                        webView.loadUrl(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // When the input bridge is already ready, the URL loads on the calling thread.
        if (inputBridge.isWebViewReady()) {
            r.run();
        } else {
            // Scripts are loaded off the main thread, then the page load is posted back
            new Thread() {
                @Override
                public void run() {
                    inputBridge.loadScripts();
                    handler.post(r);
                }
            }.start();
        }
    }

    /**
     * Compares against the app's main URL; onShow uses this to tell a list page from a detail
     * page.
     */
    private boolean isCurrentUrl(String url) {
        return TextUtils.equals(appInfo.getUrl(), url);
    }

    /**
     * Each bridge object is registered under the name its getLogicNamespace returns, the same kind
     * of name WebAppPropertyInjector reads from window.
     */
    private void setupJavascriptInterface(ManagedWebView webView) {
        LegacyWebBridge legacyWebBridge = new LegacyWebBridge(this, webAppHandler);
        webView.addJavascriptInterface(legacyWebBridge, legacyWebBridge.getLogicNamespace());
        StorageBridge storageBridge = new StorageBridge(this);
        webView.addJavascriptInterface(storageBridge, storageBridge.getLogicNamespace());
        ContextBridge contextBridge = new ContextBridge(this);
        webView.addJavascriptInterface(contextBridge, contextBridge.getLogicNamespace());
        IoBridge ioBridge = new IoBridge(this);
        webView.addJavascriptInterface(ioBridge, ioBridge.getLogicNamespace());
        MediaBridge mediaBridge = new MediaBridge(this, webAppHandler);
        webView.addJavascriptInterface(mediaBridge, mediaBridge.getLogicNamespace());
    }

    private void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    /**
     * Sends the running list visit as a web_page_time event and clears it. Nothing is sent when no
     * visit is running or it lasted under 200 ms; in the short case the start time stays set.
     * Example: started at 10000 and called at 10150 gives a diff of 150, so nothing is logged; a
     * call at 12500 then logs 2500.
     */
    private void reportListTime() {
        if (listStartTime == 0) {
            return;
        }

        long endTime = System.currentTimeMillis();
        long diff = endTime - listStartTime;
        if (diff < 200) {
            return;
        }
        EventLog log = new EventLog("web_page_time", "time")
                .setType("list")
                .setStartTime(String.valueOf(listStartTime))
                .setEndTime(String.valueOf(endTime))
                .setDuration(String.valueOf(diff))
                .setContentId(listUrl);
        log.setLoadDuration(String.valueOf(listLoadDuration));
        // The load duration is sent once and then reset, so the next visit reports -1 unless a
        // snapshot supplies one.
        listLoadDuration = -1;
        log.putJsonString(listReferrer);
        sendReport(log);
        Logger.logError("list time : " + String.valueOf(endTime - listStartTime));
        listStartTime = 0;
        listUrl = null;
    }

    /**
     * Same rules as reportListTime, applied to the detail visit fields.
     */
    private void reportDetailTime() {
        if (detailStartTime == 0) {
            return;
        }

        long endTime = System.currentTimeMillis();
        long diff = endTime - detailStartTime;
        if (diff < 200) {
            return;
        }
        EventLog log = new EventLog("web_page_time", "time")
                .setType("detail")
                .setStartTime(String.valueOf(detailStartTime))
                .setEndTime(String.valueOf(endTime))
                .setDuration(String.valueOf(diff))
                .setContentId(detailUrl);
        log.setLoadDuration(String.valueOf(detailLoadDuration));
        detailLoadDuration = -1;
        log.putJsonString(detailReferrer);
        sendReport(log);
        Logger.logError("detail time : " + String.valueOf(endTime - detailStartTime));
        detailStartTime = 0;
        detailUrl = null;
    }

    private void readRotationSetting() {
        try {
            // getInt without a default throws when the setting is absent, and rotationSetting then
            // stays unchanged.
            rotationSetting = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing every web view first means loadUrl finds no top web view and skips its repeat
     * checks, so the app URL always loads into a fresh web view.
     */
    protected void reload() {
        hideProgress();
        webWindow.removeAllWebViews();
        loadUrl(appInfo.getUrl());
        notifyPageRefreshed();
    }

    public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
        // The bar shows only for the top web view while progress is under 50; progress of 50 or
        // more, or a web view below the top, hides it.
        if (newProgress < 50 && view == webWindow.getTopWebView()) {
            progressBar.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * Stamps the app id and origin on the event and hands it to the main handler as message 13; a
     * null log or null handler sends nothing.
     */
    public void sendReport(EventLog log) {
        if (log != null) {
            log.setAppId(appInfo.getId());
            log.setFrom(from);
            if (handler != null) {
                handler.obtainMessage(13, log).sendToTarget();
            }
        }
    }

    /**
     * Loads the saved URL, keeps the saved PageInfo and marks the origin as recover; a page other
     * than the app URL starts detail timing at once.
     */
    public void restoreState(PageInfo pageInfo) {
        loadUrl(pageInfo.getUrl());
        restoredPageState = pageInfo;
        setFrom("recover");

        if (!isAtStartPage()) {
            startDetailPage(pageInfo.getUrl(), null);
        }
    }

    /**
     * Applies snapshot load times for the list and detail URLs now being timed; a lookup of -1
     * keeps the current value.
     */
    public void restoreTimes(RepeatSnapshot snapshot) {
        if (snapshot != null) {
            long listPageElapsed = snapshot.elapsedFor(this.listUrl);
            long detailPageElapsed = snapshot.elapsedFor(this.detailUrl);
            if (listPageElapsed != -1) {
                listLoadDuration = listPageElapsed;
            }
            if (detailPageElapsed != -1) {
                detailLoadDuration = detailPageElapsed;
            }

            // The sum falls below -1 when, for example, both lookups return -1 (-1 + -1 = -2); the
            // snapshot is then kept for the next page start.
            if (listPageElapsed + detailPageElapsed < -1) {
                pendingTimeTracker = snapshot;
            }
        }
    }

    @Override
    public void onImageSelected(String bitmapPath) {
        // The path is turned into a file URL and passed to the page's onPickPicture function as a
        // single-quoted string.
        evaluateJs("onPickPicture('" + OpenPlatformUtils.replaceFileUrl(bitmapPath) + "')");
    }

    /**
     * Starts timing a list visit, reporting any running detail visit first. A list visit already
     * running for another URL is reported before the restart; for the same URL only the start time
     * is reset, so that earlier stretch is not logged.
     */
    public void startListPage(String url, String referer) {
        reportDetailTime();
        if (listStartTime == 0) {
            listStartTime = System.currentTimeMillis();
            listUrl = url;
            listReferrer = referer;
        } else {
            if (!TextUtils.equals(listUrl, url)) {
                reportListTime();
            }
            listStartTime = System.currentTimeMillis();
            listUrl = url;
            listReferrer = referer;
        }

        // A pending snapshot sets the load duration for the new URL and is used only once.
        if (pendingTimeTracker != null) {
            listLoadDuration = pendingTimeTracker.elapsedFor(url);
            pendingTimeTracker = null;
        }
    }

    /**
     * Saves the app id, URL, content height and scroll offset of the top web view to preferences
     * as a PageInfo; nothing is saved without a web view.
     */
    public void saveWebPage() {
        WebView webView = webWindow.getTopWebView();
        if (webView != null) {
            PageInfo pageInfo = new PageInfo(getAppInfo().getId(), webView.getUrl(), webView.getContentHeight(), webView.getScrollY());
            OpPlatformPrefs.getInstance().saveAppPage(pageInfo);
            Logger.logError("webpage is saved : " + pageInfo.toString());
        }
    }

    @Override
    public void updateWindowSize(PageConfig windowSize) {
        super.updateWindowSize(windowSize);
    }

    @Override
    public void onNotice(String bitmapPath) {
        evaluateJs("onCapturePicture('" + OpenPlatformUtils.replaceFileUrl(bitmapPath) + "')");
    }

    /**
     * Mirror of startListPage for detail visits: a running list visit is reported first, and a
     * detail visit running for another URL is reported before the restart.
     */
    public void startDetailPage(String url, String referer) {
        reportListTime();
        if (detailStartTime == 0) {
            detailStartTime = System.currentTimeMillis();
            detailUrl = url;
            detailReferrer = referer;
        } else {
            if (!TextUtils.equals(detailUrl, url)) {
                reportDetailTime();
            }
            detailStartTime = System.currentTimeMillis();
            detailUrl = url;
            detailReferrer = referer;
        }

        if (pendingTimeTracker != null) {
            detailLoadDuration = pendingTimeTracker.elapsedFor(url);
            pendingTimeTracker = null;
        }
    }

    @Override
    public void refresh() {
        PageConfig pageConfig = getWindowSize();
        // Passes the current window width, height and orientation to the page's onWindowChanged
        // function.
        evaluateJs("onWindowChanged(" + pageConfig.getWidth() + ", " + pageConfig.getHeight() + ", " + pageConfig.getOrientation() + ")");
    }

    @Override
    public void onAction(String actionCode) {
        // Passes the action code to the page's onCapturePictureError function along with the fixed
        // value -101.
        evaluateJs("onCapturePictureError('" + actionCode + "', -101)");
    }

    /**
     * With a top web view present, a URL equal to the last request or to the page already shown is
     * ignored, and the second case also records it as lastUrl. Otherwise the loading flag is set
     * when the URL differs from the app URL. A web view from getEvictableWebView loads the URL
     * directly; without one, a new web view is pushed and set up by setupWebView.
     */
    public void loadUrl(String url) {
        ManagedWebView managedWebView = webWindow.getTopWebView();
        if (managedWebView != null) {
            if (TextUtils.equals(url, lastUrl)) {
                return;
            }
            if (TextUtils.equals(url, managedWebView.getUrl())) {
                lastUrl = url;
                return;
            }
        }
        lastUrl = url;
        getUiController().setLoading(!isCurrentUrl(url));
        updateNetworkState();
        ManagedWebView webView = webWindow.getEvictableWebView();
        if (webView == null) {
            webView = new ManagedWebView(context);
            webWindow.addWebView(webView);
            // The new web view is still set up and told to load while offline; the error pane
            // covers it and keeps the URL for retry.
            if (!networkConnected) {
                showErrorPage(url);
            }
            setupWebView(webView, url);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean canGoBack() {
        // Back is possible while more than one web view is stacked or the top page is not the app
        // URL.
        return webWindow.hasMultipleWebViews() || !isAtStartPage();
    }

    @Override
    public void goBack() {
        hideProgress();
        // With a stack, the top web view is popped. With one web view away from the start page,
        // the app reloads from its URL, which also sends a page-refreshed notice.
        if (webWindow.hasMultipleWebViews()) {
            webWindow.goBackOrRemove();
        } else if (!isAtStartPage()) {
            reload();
        }
        getUiController().setLoading(!isAtStartPage());
    }

    /**
     * A URL counts as shareable when it is not empty, except for one app id whose URLs under a
     * fixed prefix are shared as screenshots instead.
     */
    public boolean isShareable(String url) {
        return !TextUtils.isEmpty(url) &&
                !(appInfo.getId().equals("D4OgLafOfW") && url.startsWith("https://www.yahoo.com/news/weather"));
    }

    /**
     * Does nothing when no web view is on the stack.
     */
    public void evaluateJs(String script) {
        ManagedWebView webView = this.webWindow.getTopWebView();
        if (webView != null) {
            webView.injectFunction(script);
        }
    }

    @Override
    public boolean isAtStartPage() {
        WebView webView = webWindow.getTopWebView();
        return webView != null && TextUtils.equals(appInfo.getUrl(), webView.getUrl());
    }

    /**
     * Hides the page content behind the error pane and keeps the URL for the retry button.
     */
    protected void showErrorPage(String url) {
        pageContent.setVisibility(GONE);
        errorPane.setVisibility(VISIBLE);
        pendingUrl = url;
    }

    @Override
    protected String getReportContent() {
        WebView webView = webWindow.getTopWebView();
        return webView == null ? null : webView.getUrl();
    }

    public ParentCallback getUiController() {
        return callback;
    }

    public String getUrl() {
        WebView webView = webWindow.getTopWebView();
        // Falls back to the app URL when no web view exists yet.
        return webView != null ? webView.getUrl() : appInfo.getUrl();
    }

    public Handler getWebAppHandler() {
        return webAppHandler;
    }

    public ManagedWebView getWebView() {
        return webWindow.getTopWebView();
    }

    /**
     * The event is built inside the posted runnable, so getUrl and getScene are read when the main
     * handler runs it, not at call time.
     */
    public void shareItem(final String type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventLog log = new EventLog("itemshare", "click")
                        .setType(type)
                        .setContentId(getUrl())
                        .setAppId(appInfo.getId())
                        .setScene(getScene());
                handler.obtainMessage(13, log).sendToTarget();
            }
        });
    }

    /**
     * Logs the sent item as message 13 and marks the session's end type as send.
     */
    public void sendItem(String url) {
        EventLog log = new EventLog("itemsend", "click")
                .setContentId(url)
                .setAppId(appInfo.getId())
                .setScene(getScene());
        handler.obtainMessage(13, log).sendToTarget();
        setEndType("send");
    }

    /**
     * Receives codes from the injectors and bridges wired in setupWebView. It holds the view only
     * weakly, so a queued message does not keep the view alive, and messages that arrive after the
     * view is collected are dropped.
     */
    private static class WebAppHandler extends Handler {
        private final WeakReference<WebAppView> ownerRef;

        public WebAppHandler(WebAppView webAppView) {
            ownerRef = new WeakReference<>(webAppView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WebAppView webAppView = ownerRef.get();
            if (webAppView == null) {
                return;
            }
            // Codes map to view calls: 0 page shown, 1 page refreshed, 3 notifyParent with true
            // when arg1 is 0, 4 back, 5 close, 6 home, 7 the page ready call sent by
            // WebAppPropertyInjector, and 8 forwards msg.obj to the main handler as code 15; other
            // codes are ignored.
            switch (msg.what) {
                case 0:
                    webAppView.notifyPageShown();
                    break;
                case 1:
                    webAppView.notifyPageRefreshed();
                    break;
                case 3:
                    webAppView.notifyParent(msg.arg1 == 0);
                    break;
                case 4:
                    webAppView.onBackClicked();
                    break;
                case 5:
                    webAppView.onCloseClicked();
                    break;
                case 6:
                    webAppView.onHomeClicked();
                    break;
                case 7:
                    webAppView.notifyKikaReady();
                    break;
                case 8:
                    webAppView.handler.obtainMessage(15, msg.obj).sendToTarget();
                    break;
            }
        }
    }

    /**
     * Codes 5 and 6 here go to the main handler and are separate from the WebAppHandler codes.
     */
    public void notifyPageShown() {
        handler.obtainMessage(5).sendToTarget();
    }

    public void notifyPageRefreshed() {
        handler.obtainMessage(6).sendToTarget();
    }

    @Override
    public void onShow() {
        WebView webView = webWindow.getTopWebView();
        if (webView != null) {
            webView.onResume();
        }

        // The start URL is used only on the first show that has one, and that show also notifies
        // the parent; every other show loads the app URL, which loadUrl skips when it is already
        // shown.
        String startUrl = appInfo.getStartUrl();
        if (startUrl != null && !startUrlHandled) {
            loadUrl(startUrl);
            notifyParent(true);
            startUrlHandled = true;
        } else {
            loadUrl(appInfo.getUrl());
        }
        webView = webWindow.getTopWebView();
        // The rotation setting is read again on each show; it affects only web views set up
        // afterwards.
        readRotationSetting();
        // Timing state is cleared without reporting, then a list or detail visit starts depending
        // on whether the top page is the app URL.
        listStartTime = 0;
        listUrl = null;
        listReferrer = null;
        detailStartTime = 0;
        detailUrl = null;
        detailReferrer = null;
        if (isCurrentUrl(webView.getUrl())) {
            startListPage(webView.getUrl(), null);
        } else {
            startDetailPage(webView.getUrl(), null);
        }
    }

    @Override
    public void onHide() {
        hideProgress();
        // For two specific app ids, all web views are dropped on hide, so the next show rebuilds
        // the page.
        if (TextUtils.equals("LM5bOh3CJC", appInfo.getId())
                || TextUtils.equals("3hI024d9WC", appInfo.getId())) {
            webWindow.removeAllWebViews();
        }
        // Open visits are reported here because onShow later clears timing without reporting.
        reportListTime();
        reportDetailTime();
    }

    @Override
    protected void onDestroy() {
        reportListTime();
        reportDetailTime();
        // Web view removal is posted to WebAppHandler, so it runs after messages already queued
        // there rather than inside onDestroy.
        webAppHandler.post(new Runnable() {
            @Override
            public void run() {
                webWindow.removeAllWebViews();
            }
        });
    }

    /**
     * Calls the page's ready function; reached through WebAppHandler code 7.
     */
    public void notifyKikaReady() {
        evaluateJs("onKikaReady()");
    }

    /**
     * Shares the top page as a link when isShareable allows it, otherwise as a screenshot file
     * URL, then logs an itemshare click as message 13. If the screenshot cannot be saved, nothing
     * is shared or logged.
     */
    public void shareContent() {
        WebView webView = webWindow.getTopWebView();
        if (webView != null) {
            String type, contentId = null;
            if (isShareable(webView.getUrl())) {
                type = "link";
                contentId = webView.getUrl();
            } else {
                type = "image";
                String imagePath = null;
                try {
                    imagePath = OpenPlatformUtils.saveScreenshot(webView);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                contentId = OpenPlatformUtils.replaceFileUrl(imagePath);
            }
            new LegacyWebBridge(this, webAppHandler).shareToApp(type, contentId);
            EventLog log = new EventLog("itemshare", "click")
                    .setAppId(appInfo.getId())
                    .setType(type)
                    .setContentId(contentId);
            handler.obtainMessage(13, log).sendToTarget();
        }
    }
}
