/*
 * Adds custom-view handling to BaseChromeClient. Showing a view first asks the WebAppView to
 * notify its parent, unless the window is already full screen. It then sends message code 14 to
 * the handler with the view and its callback. Hiding sends the same code with a null object.
 */
package com.bralerix.open.detail;

import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;

public class CustomViewChromeClient extends BaseChromeClient {
    public CustomViewChromeClient(WebAppView webAppView, ManagedWebView webView, Handler handler) {
        super(webAppView, webView, handler);
    }

    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (isActive()) {
            if (!this.listenerRef.get().getWindowSize().isFullScreen()) {
                this.listenerRef.get().notifyParent(true);
            }
            // The holder carries the view and its callback to the handler together, in one message
            // object.
            this.handler.sendMessage(this.handler.obtainMessage(14, new CustomViewHolder(view, callback)));
            super.onShowCustomView(view, callback);
        }
    }

    public void onHideCustomView() {
        if (isActive()) {
            // A null object under code 14 is the hide case, so the receiver must check for null.
            this.handler.obtainMessage(14, null).sendToTarget();
            super.onHideCustomView();
        }
    }

    /**
     * A non-static inner class, so each holder also references its enclosing client.
     */
    public class CustomViewHolder {
        private View view;
        private WebChromeClient.CustomViewCallback callback;

        public CustomViewHolder(View view, WebChromeClient.CustomViewCallback callback) {
            this.view = view;
            this.callback = callback;
        }

        public View getView() {
            return this.view;
        }

        public WebChromeClient.CustomViewCallback getCallback() {
            return this.callback;
        }
    }
}
