package com.bralerix.open.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.kikatech.ime.indian.R;
import com.bralerix.open.data.OpenPlatformUtils;
import com.bralerix.open.detail.ManagedWebView;
import com.bralerix.open.detail.WebAppView;

public class MediaBridge extends JsBridgeModule {

    private ManagedWebView webView;
    private Context context;
    private Handler handler;

    public MediaBridge(WebAppView app, Handler m) {
        this.webView = app.getWebView();
        this.context = webView.getContext();
        this.handler = m;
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
        Message msg = handler.obtainMessage(5);
        msg.sendToTarget();
    }

    /**
     * 从媒体库中选择一张图片
     */
    @JavascriptInterface
    public void pickPicture() {
        Message msg = handler.obtainMessage(4);
        msg.sendToTarget();
    }

    /**
     * 对当前webview进行截屏
     */
    @JavascriptInterface
    public void shotScreen() {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                try {
                    String uri = OpenPlatformUtils.saveScreenshot(webView);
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
