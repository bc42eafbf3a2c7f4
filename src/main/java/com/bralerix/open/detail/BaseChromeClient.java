/*
 * A WebChromeClient that answers page dialogs and geolocation requests itself and forwards load
 * progress to a WebAppView. It holds that view only weakly. isActive checks that the
 * ManagedWebView has not been released and the WebAppView is still reachable before anything is
 * shown or forwarded. Alerts, confirms and prompts appear as short toasts and are completed at
 * once, so page scripts do not wait on a dialog.
 */
package com.bralerix.open.detail;

import android.os.Handler;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.bralerix.application.IMEApplication;

import java.lang.ref.WeakReference;

public class BaseChromeClient extends WebChromeClient {
    protected final Handler handler;
    protected final WeakReference<WebAppView> listenerRef;
    protected final ManagedWebView webView;

    public BaseChromeClient(WebAppView webAppView, ManagedWebView webView, Handler handler) {
        this.listenerRef = new WeakReference(webAppView);
        this.webView = webView;
        this.handler = handler;
    }

    private void showToast(String msg) {
        Toast.makeText(IMEApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    protected boolean isActive() {
        return this.webView.isAlive() && this.listenerRef.get() != null;
    }

    /**
     * Grants geolocation to every origin; the final false means the grant is not retained.
     */
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, true, false);
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (isActive()) {
            showToast(message);
        }
        // The result is confirmed even when inactive, because returning true tells WebView the
        // dialog was handled and it then waits for confirm or cancel.
        result.confirm();
        return true;
    }

    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        if (isActive()) {
            showToast(message);
        }
        result.confirm();
        return true;
    }

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (isActive()) {
            showToast(message);
        }
        // Prompts resolve to their default value, which the page receives as the entered text.
        result.confirm(defaultValue);
        return true;
    }

    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (isActive()) {
            this.listenerRef.get().onProgressChanged(view, newProgress);
        }
    }
}
