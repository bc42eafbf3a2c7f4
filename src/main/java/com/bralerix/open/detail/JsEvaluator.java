/*
 * Runs JavaScript in a ManagedWebView on the given handler's thread and can pass the result back.
 * On KitKat and later it uses evaluateJavascript. Older versions load a javascript: URL, and when
 * a result is wanted they register a one-off JS interface that the script calls with its value.
 * Once the view reports it is released, the reference is dropped and every later evaluate does
 * nothing.
 */
package com.bralerix.open.detail;

import android.os.Build;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

public abstract class JsEvaluator {
    protected Handler handler;
    protected ManagedWebView webView;

    /**
     * The base for the one-off result receiver registered on older WebViews.
     */
    public abstract class JsResultReceiver {
        @JavascriptInterface
        public abstract void onReceiveData(String str);
    }

    public JsEvaluator(ManagedWebView webView, Handler handler) {
        this.webView = webView;
        this.handler = handler;
    }

    /**
     * Ready only when a view is set and not released and a handler exists; a released view is
     * cleared here, so later calls stop at the null check.
     */
    private boolean isWebViewReady() {
        if (this.webView == null) {
            return false;
        }
        if (this.webView.isAlive()) {
            return this.handler != null;
        } else {
            this.webView = null;
            return false;
        }
    }

    /**
     * When not ready, nothing is posted and the callback is never called. The work is posted, not
     * run inline, so WebView calls happen on the handler's thread.
     */
    public void evaluate(final String script, final ValueCallback<String> callback) {
        if (isWebViewReady()) {
            this.handler.post(new Runnable() {
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        JsEvaluator.this.webView.evaluateJavascript(script, callback);
                    } else if (callback == null) {
                        JsEvaluator.this.webView.loadUrl("javascript:" + script);
                    } else {
                        // Older WebViews cannot return a value, so the result is passed back through a temporary JS interface
                        final String name = "I_" + System.currentTimeMillis();
                        final ManagedWebView view = JsEvaluator.this.webView;
                        view.addJavascriptInterface(new JsResultReceiver() {
                            public void onReceiveData(String result) {
                                // JS interface methods run on a WebView background thread, so
                                // removal is posted back to the handler while the callback is
                                // invoked on that background thread.
                                JsEvaluator.this.handler.post(new Runnable() {
                                    public void run() {
                                        view.removeJavascriptInterface(name);
                                    }
                                });
                                callback.onReceiveValue(result);
                            }
                        }, name);
                        // A trailing semicolon is trimmed so the script can sit as a call
                        // argument; e.g. "f();" becomes name.onReceiveData(f()).
                        String code = script.endsWith(";") ? script.substring(0, script.length() - 1) : script;
                        JsEvaluator.this.webView.loadUrl("javascript:" + name + ".onReceiveData(" + code + ");");
                    }
                }
            });
        }
    }
}
