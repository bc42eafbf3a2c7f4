/*
 * Keeps a stack of ManagedWebViews in a FrameLayout, with the top at the end of the list and drawn
 * last. addWebView allows at most 5 and first discards the top view if it was never touched.
 * goBackOrRemove handles back: when the stack is full it navigates back in the top view if it can,
 * and otherwise it pops and destroys the top view. Every removal goes through destroyWebView.
 */
package com.bralerix.open.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bralerix.open.detail.ManagedWebView;

import java.util.ArrayList;
import java.util.List;

public class WebViewWindow extends FrameLayout {

    private List<ManagedWebView> webViews = new ArrayList<>();

    public WebViewWindow(Context context) {
        super(context);
    }

    public WebViewWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void destroyWebView(ManagedWebView webView) {
        // Touch state and injectors are released before destroy, and the view is detached last.
        webView.resetTouchState();
        webView.releaseInjectors();
        webView.destroy();
        this.removeView(webView);
    }

    public ManagedWebView getTopWebView() {
        int size = webViews.size();

        return size < 1 ? null : webViews.get(size - 1);
    }

    public void addWebView(ManagedWebView webView) {
        int size = webViews.size();

        // Limit maximum number of webviews
        if (size < 5) {
            // If last webview hasn't been touched, dispose it
            if (size > 0) {
                ManagedWebView currentWebView = webViews.get(size - 1);
                // An untouched top is replaced: with [A touched, B untouched], adding C gives [A,
                // C].
                if (!currentWebView.isTouched()) {
                    webViews.remove(currentWebView);
                    destroyWebView(currentWebView);
                }
            }

            webViews.add(webView);
            this.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public boolean hasMultipleWebViews() {
        return webViews.size() > 1;
    }

    /**
     * Returns the top view only when the stack is full; otherwise returns null.
     */
    public ManagedWebView getEvictableWebView() {
        return webViews.size() >= 5 ? getTopWebView() : null;
    }

    public void goBackOrRemove() {
        // When the stack is full and the top webview can go back, go back.
        // Otherwise, remove the top webview.
        ManagedWebView evictableWebView = getEvictableWebView();
        // Below 5 entries, back always pops the top view, even if it could navigate back.
        if (evictableWebView != null && evictableWebView.canGoBack()) {
            evictableWebView.goBack();
        } else {
            ManagedWebView topWebView = getTopWebView();
            if (topWebView != null) {
                webViews.remove(topWebView);
                destroyWebView(topWebView);
            }
        }
    }

    public void removeAllWebViews() {
        int size = webViews.size();
        // destroyWebView does not change the list, so indexing stays valid; the list is emptied
        // afterwards.
        for (int i = 0; i < size; ++i) {
            destroyWebView(webViews.get(i));
        }
        webViews.clear();
    }
}
