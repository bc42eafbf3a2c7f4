/*
 * A WebViewClient for an app page that reports load events to a weakly held WebAppView, re-runs
 * the page injectors and restores a saved scroll position. onPageStarted records the URL and
 * resets tracking. onLoadResource re-injects after a resource with the page's own URL has loaded.
 * onPageFinished sends message code 3, runs the injectors, and starts a ScrollRestoreTask when the
 * WebAppView holds saved state for that URL. URLs that the base class does not claim go to
 * WebAppView.loadUrl instead of loading in place.
 */
package com.bralerix.open.detail;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class PageWebViewClient extends UrlHandlingWebViewClient {
    protected final Handler handler;
    protected final WeakReference<WebAppView> listenerRef;
    private String currentUrl;
    private boolean needsReinject;
    private InputRepeatDetector pageTracker;
    private ScrollRestoreTask scrollTask;
    protected final Handler uiHandler;
    protected final ManagedWebView webView;

    /**
     * Retries the scroll every 500 ms on the handler until the content height matches. The first
     * run is inline with attempts 0. Failed runs at attempts 0 to 4 reschedule, and the run at
     * attempts 5 still tries but then stops, so there are at most six tries over about 2.5 s.
     */
    private class ScrollRestoreTask implements Runnable {
        private int attempts;
        private PageInfo pageInfo;

        private ScrollRestoreTask(PageInfo pageInfo) {
            this.pageInfo = pageInfo;
            this.attempts = 0;
        }

        public void run() {
            if (PageWebViewClient.this.trySetScroll(this.pageInfo.getPosition(), this.pageInfo.getContentHeight()) || this.attempts == 5) {
                PageWebViewClient.this.scrollTask = null;
            } else {
                PageWebViewClient.this.handler.postDelayed(this, 500);
            }
            this.attempts++;
        }
    }

    public PageWebViewClient(WebAppView webAppView, ManagedWebView webView, Handler handler, Handler uihandler) {
        this.listenerRef = new WeakReference(webAppView);
        this.webView = webView;
        this.handler = handler;
        this.uiHandler = uihandler;
        this.pageTracker = new InputRepeatDetector();
    }

    protected boolean isActive() {
        return this.webView.isAlive() && this.listenerRef.get() != null;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Always returns true, so the WebView never loads the URL itself; when the base class does
        // not handle it, the active WebAppView loads it.
        if (!super.shouldOverrideUrlLoading(view, url) && isActive()) {
            this.listenerRef.get().loadUrl(url);
        }
        return true;
    }

    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        if (isActive()) {
            this.pageTracker.isSpamming(url);
            // Set by the previous resource load, so injection runs on the load after one that
            // matched the page URL.
            if (this.needsReinject) {
                this.webView.activateInput();
                this.webView.initServices();
            }
            // An empty or different URL disarms re-injection; a resource equal to the page URL
            // arms it for the next load and resets the image count.
            if (TextUtils.isEmpty(url) || !url.equals(this.currentUrl)) {
                this.needsReinject = false;
            } else {
                this.needsReinject = true;
                this.pageTracker.resetImageCount();
            }
        }
    }

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Queried before the isActive check, so the tracker sees every finished page, active or
        // not.
        InputRepeatDetector.RepeatSnapshot snapshot = this.pageTracker.takeRepeatSnapshot(url);
        if (isActive()) {
            if (snapshot != null) {
                this.listenerRef.get().restoreTimes(snapshot);
            }
            if (this.handler != null) {
                this.handler.obtainMessage(3).sendToTarget();
            }
            this.webView.activateInput();
            this.webView.initServices();
            this.webView.deactivateInput();
            PageInfo restoredPageState = this.listenerRef.get().restoredPageState;
            // Without saved state for this URL, a pending restore task for another URL is
            // cancelled; one for the same URL keeps running.
            if (restoredPageState == null || !org.apache.commons.lang3.StringUtils.equals(url, restoredPageState.getUrl())) {
                if (this.scrollTask != null && !org.apache.commons.lang3.StringUtils.equals(url, this.scrollTask.pageInfo.getUrl())) {
                    if (this.handler != null) {
                        this.handler.removeCallbacks(this.scrollTask);
                    }
                    this.scrollTask = null;
                }
            } else {
                // The first attempt runs immediately, and the saved state is cleared so a later
                // finish of the same URL does not restore again.
                this.scrollTask = new ScrollRestoreTask(restoredPageState);
                this.scrollTask.run();
                this.listenerRef.get().restoredPageState = null;
            }
        }
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Tracking updates before the isActive check, so it also runs after release.
        this.pageTracker.recordInput(url);
        this.pageTracker.resetImageCount();
        this.currentUrl = url;
        this.needsReinject = false;
        if (isActive()) {
            if (this.handler != null) {
                this.handler.obtainMessage(3).sendToTarget();
            }
            // Any URL other than the app's own start URL switches the scene to "appdetail".
            if (!TextUtils.equals(url, this.listenerRef.get().getAppInfo().getUrl())) {
                this.listenerRef.get().setScene("appdetail");
            }
        }
    }

    // Returns false only while the page is still active and its height does not match yet
    private boolean trySetScroll(int position, int contentHeight) {
        if (isActive()) {
            if (this.webView.getContentHeight() != contentHeight) {
                return false;
            }
            this.webView.setScrollY(position);
        }
        // An inactive page also returns true, which ends the ScrollRestoreTask.
        return true;
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (isActive()) {
            // Authentication, unsupported-scheme and file-not-found errors make the WebAppView
            // reload; any other error stops loading and shows the error page for the failing URL.
            if (errorCode == ERROR_AUTHENTICATION || errorCode == ERROR_UNSUPPORTED_AUTH_SCHEME || errorCode == ERROR_UNSUPPORTED_SCHEME || errorCode == ERROR_FILE_NOT_FOUND) {
                this.listenerRef.get().reload();
                return;
            } else {
                view.stopLoading();
                this.listenerRef.get().showErrorPage(failingUrl);
                return;
            }
        }
    }
}
