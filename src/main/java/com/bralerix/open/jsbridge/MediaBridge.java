/*
 * Gives a web app's JavaScript camera capture, picture picking and screenshots of its web view.
 * Capture and picking only post message codes 5 and 4 to the handler passed in. The screenshot is
 * taken in a task posted to that handler and reported back as onShotScreen with the file URL, or
 * onShotScreenError with a text and code -100.
 */
package com.bralerix.open.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.kikatech.ime.indian.R;
import com.bralerix.open.data.OpenPlatformUtils;
import com.bralerix.open.detail.ManagedWebView;
import com.bralerix.open.detail.WebAppView;

public class MediaBridge extends JsBridgeModule {

    private ManagedWebView webView;
    private Context context;
    private Handler handler;

    public MediaBridge(WebAppView app, Handler handler) {
        this.webView = app.getWebView();
        this.context = webView.getContext();
        this.handler = handler;
    }

    @Override
    public String getNamespace() {
        return "kikaopen.media";
    }

    @Override
    public String getLogicNamespace() {
        return "kikaopen_logicns_media";
    }

    /**
     * 调用相机拍照
     */
    @JavascriptInterface
    public void capturePicture() {
        handler.obtainMessage(5).sendToTarget();
    }

    /**
     * 从媒体库中选择一张图片
     */
    @JavascriptInterface
    public void pickPicture() {
        handler.obtainMessage(4).sendToTarget();
    }

    /**
     * 对当前webview进行截屏
     */
    @JavascriptInterface
    public void shotScreen() {
        // Posting defers the capture to the handler's thread; the result is injected into the same
        // web view afterwards.
        Runnable task = new Runnable() {

            @Override
            public void run() {
                try {
                    String uri = OpenPlatformUtils.saveScreenshot(webView);
                    // The saved file's URL is rewritten by replaceFileUrl before the page receives
                    // it.
                    uri = OpenPlatformUtils.replaceFileUrl(uri);
                    String message = "onShotScreen('" + uri + "')";
                    webView.injectFunction(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    webView.injectFunction("onShotScreenError('" + context.getString(R.string.gh) + "', -100)");
                }
            }
        };
        handler.post(task);
    }
}
