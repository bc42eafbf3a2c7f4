/*
 * Saves base64 data sent by a web app's JavaScript as a file inside that app's own directory and
 * reports the file's URL back to the page. saveBase64 strips any data-URL prefix, decodes the
 * payload, checks that the target stays inside the app directory, writes it and injects
 * onSaveBase64 with the local URL. Failures inject onSaveBase64Error with a message and a numeric
 * code.
 */
package com.bralerix.open.jsbridge;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.kikatech.ime.indian.R;
import com.bralerix.open.data.OpPlatformDirs;
import com.bralerix.open.data.OpenPlatformUtils;
import com.bralerix.open.detail.ManagedWebView;
import com.bralerix.open.detail.WebAppView;
import com.bralerix.open.model.ThirdPartyAppInfo;
import com.bralerix.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IoBridge extends JsBridgeModule {

    private WebAppView webApp;
    private ManagedWebView webView;
    private ThirdPartyAppInfo appInfo;

    /**
     * App info is captured once here, so every file goes to the directory of the app this bridge
     * was created for.
     */
    public IoBridge(WebAppView app) {
        this.webApp = app;
        this.webView = app.getWebView();
        this.appInfo = app.getAppInfo();
    }

    @Override
    public String getNamespace() {
        return "kikaopen.io";
    }

    @Override
    public String getLogicNamespace() {
        return "kikaopen_logicns_io";
    }

    /**
     * 将base64编码的内容保存成文件
     *
     * @param base64    base64编码的字符串
     * @param name      保存的文件名，应包括扩展名，如：saved.png
     */
    @JavascriptInterface
    public void saveBase64(String base64, String name) {
        if (!TextUtils.isEmpty(base64) && !TextUtils.isEmpty(name)) {
            String content = base64;
            final String substring = "base64,";
            // Everything up to and including 'base64,' is dropped, so 'data:image/png;base64,iVBO'
            // decodes only 'iVBO'; input without the marker is decoded whole.
            int start = content.indexOf(substring);
            if (start >= 0) {
                content = content.substring(start + substring.length());
            }
            FileOutputStream fos = null;
            try {
                // Base64.decode throws IllegalArgumentException on malformed input, which the
                // catch reports with code -100.
                byte[] decoded = Base64.decode(content, Base64.DEFAULT);

                File topDir = OpPlatformDirs.getAppDir(webView.getContext(), appInfo);
                File file = new File(topDir, name);
                // A name such as '../x.png' resolves outside topDir and is refused before anything
                // is written, also with code -100.
                if (!OpPlatformDirs.contains(topDir, file)) {
                    throw new IOException("Invalid file name");
                }
                FileUtils.prepareFile(file);

                fos = new FileOutputStream(file);
                fos.write(decoded);

                String localUrl = Uri.fromFile(file).toString();

                // The file URL passes through replaceFileUrl before the page receives it.
                String js = "onSaveBase64('" + OpenPlatformUtils.replaceFileUrl(localUrl) + "')";
                webView.injectFunction(js);
            } catch (Exception e) {
                e.printStackTrace();
                webView.injectFunction("onSaveBase64Error('" + e.getMessage() + "', -100)");
            } finally {
                // Closing in finally keeps the stream from staying open after a failed write.
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // An empty payload or name replies with code -101 rather than -100.
            webView.injectFunction("onSaveBase64Error('" + webApp.getContext().getString(R.string.g9) + "', -101)");
        }
    }
}
