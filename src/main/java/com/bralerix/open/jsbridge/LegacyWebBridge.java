/*
 * Provides the older single-namespace JavaScript interface for a third-party web app shown in the
 * keyboard: sharing or committing content, location and address, file saving, screenshots, HTTP
 * GET, event reporting, provider queries and UI requests. Requests that need the UI, such as
 * capturing or picking a picture and resizing the window, become numbered messages on the Handler
 * passed in by the caller. Results for the page return as injected JavaScript calls or scripts
 * evaluated through the WebAppView. The web view, its Context, the app info and the handler are
 * fixed in the constructor and shared by every method and by the reverse geocoding thread. Several
 * methods match ones in the namespaced bridges but send callbacks without numeric error codes.
 */
package com.bralerix.open.jsbridge;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.android.inputmethod.latin.LatinIME;
import com.kika.pluto.ad.AdManager;
import com.kikatech.ime.indian.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.gif.GifUtils;
import com.bralerix.model.keyboard.LocalGif;
import com.bralerix.open.EventLog;
import com.bralerix.open.data.Logger;
import com.bralerix.open.data.LocationHelper;
import com.bralerix.open.data.OpPlatformDirs;
import com.bralerix.open.data.OpenPlatformUtils;
import com.bralerix.open.data.UrlQueryNormalizer;
import com.bralerix.open.detail.ManagedWebView;
import com.bralerix.open.detail.WebAppView;
import com.bralerix.open.model.ThirdPartyAppInfo;
import com.bralerix.request.RequestManager;
import com.bralerix.util.FileUtils;
import com.bralerix.util.PermissionUtils;

import retrofit2.Call;
import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方应用web中通过此对象和Java代码交互
 */
public class LegacyWebBridge extends JsBridgeModule {

    private WebAppView webApp;
    private ManagedWebView webView;
    private Context context;
    private ThirdPartyAppInfo appInfo;
    /**
     * Receives message codes 3, 4, 5, 6 and 8 plus posted screenshot tasks; what each code does is
     * decided by the handler's owner.
     */
    private Handler handler;

    public LegacyWebBridge(WebAppView webApp, Handler handler) {
        this.webApp = webApp;
        this.webView = webApp.getWebView();
        this.context = webView.getContext();
        this.appInfo = webApp.getAppInfo();
        this.handler = handler;
    }

    /**
     * Posts code 6; shareContent calls it after every share with non-empty arguments, whatever the
     * media type.
     */
    private void notifyDone() {
        handler.obtainMessage(6).sendToTarget();
    }

    private static String jsString(String s) {
        return JSONObject.quote(s).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * Both names are the same plain prefix, unlike the dotted namespaces of the other bridges.
     */
    @Override
    public String getNamespace() {
        return "kikaopen";
    }

    @Override
    public String getLogicNamespace() {
        return "kikaopen";
    }

    /**
     * 调用相机拍照
     */
    @JavascriptInterface
    @Deprecated
    public void capturePicture() {
        // Code 5 carries no data, and any resulting picture reaches the page through the handler's
        // owner, not from here.
        handler.obtainMessage(5).sendToTarget();
    }

    /**
     * 获取系统窗口大小
     *
     * @return JSON格式的窗口大小
     */
    @JavascriptInterface
    public String getWindowInfo() {
        // Returns the window size JSON from OpenPlatformUtils directly to the caller.
        return OpenPlatformUtils.getSizeJson();
    }

    /**
     * 从媒体库中选择一张图片
     */
    @JavascriptInterface
    @Deprecated
    public void pickPicture() {
        // Code 4 carries no data, the same as capturePicture.
        handler.obtainMessage(4).sendToTarget();
    }

    /**
     * 根据提供的contentId和当前列表页统计数据，进入详情页
     *
     * @param contentId 指定打开详情页的内容id，由当前页面元素提供
     * @param viaTabId  来源列表页Id
     */
    @JavascriptInterface
    public void reportEnterDetailPage(String contentId, String viaTabId) {
        // An empty contentId or a missing webApp makes this a silent no-op; viaTabId may be empty
        // or null and is passed on as is.
        if (!TextUtils.isEmpty(contentId) && null != webApp) {
            webApp.startDetailPage(contentId, viaTabId);
        }
    }

    /**
     * 上报进入列表页
     *
     * @param pageId  某一列表页标识Id
     * @param viaPage 跳转来源列表页Id
     */
    @JavascriptInterface
    public void reportEnterListPage(String pageId, String viaPage) {
        // An empty pageId or a missing webApp makes this a silent no-op; viaPage is passed on
        // unchecked.
        if (!TextUtils.isEmpty(pageId) && null != webApp) {
            webApp.startListPage(pageId, viaPage);
        }
    }

    /**
     * 使用此接口来在java中上报JS端统计
     *
     * @param category 事件类型
     * @param action   事件动作
     * @param label    事件标签
     * @param extras   事件附加数据，Json格式
     */
    @JavascriptInterface
    public void reportEvent(final String category, final String action, final String label, String extras) {
        // All four arguments must be non-empty or the event is dropped without notice; extras must
        // parse as a JSON object, otherwise the JSONException is only printed and nothing is sent.
        if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(action)
                && !TextUtils.isEmpty(label) && !TextUtils.isEmpty(extras)) {
            try {
                JSONObject json = new JSONObject(extras);
                EventLog log = new EventLog(category, action, label);
                // The parsed extras are attached to the event before it is handed to the
                // WebAppView.
                log.putJson(json);
                if (null != webApp) {
                    webApp.sendReport(log);
                }
                Logger.logError("web event : " + category + "," + action + "," + extras);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求返回当前地址信息
     */
    @JavascriptInterface
    @Deprecated
    public void requestAddress() {
        // Without fine location permission, code 8 is posted with the permission name and a text;
        // unlike ContextBridge, it is posted even when building the JSON failed and without
        // checking the handler for null.
        if (PermissionUtils.hasPermission(IMEApplication.getInstance(),
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationHelper.LocationCallback callback = new LocationHelper.LocationCallback() {

                @Override
                public void onLocationFound(String coordinate) {
                    try {
                        // The coordinate is split as 'lat,lon', so '12.5,77.6' gives latitude 12.5
                        // and longitude 77.6; a malformed string throws here, is only printed, and
                        // the page gets no reply.
                        String[] parts = coordinate.split(",");
                        final double lat = Double.valueOf(parts[0]);
                        final double lon = Double.valueOf(parts[1]);
                        new ReverseGeocodeThread(lat, lon).start();
                        // setLocation takes longitude first, then latitude, both as strings.
                        AdManager.setLocation(String.valueOf(lon), String.valueOf(lat));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLocationError(int error, String reason) {
                    // Only the reason is passed, without the numeric code that ContextBridge adds.
                    webView.injectFunction("onLocationError('" + reason + "')");
                }
            };
            LocationHelper locationHelper = new LocationHelper(context, callback);
            locationHelper.connect();
        } else {
            JSONObject data = new JSONObject();
            try {
                data.put("permissions", new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                data.put("content", context.getString(R.string.gp, context.getString(R.string.m8)));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            handler.obtainMessage(8, data).sendToTarget();
        }
    }

    /**
     * 查询content provider，返回首行第一列数据
     * Only a provider of the app's own package is queried; any other gets onContentProviderError.
     *
     * @param provider 待查询的content provider uri
     */
    @JavascriptInterface
    @Deprecated
    public void requestContentProvider(String provider) {
        // Same provider check and first-cell read as ContextBridge, but the value is quoted with
        // jsString, so U+2028 and U+2029 are escaped too.
        ContentResolver contentResolver = webView.getContext().getContentResolver();
        Uri uri = Uri.parse(provider);
        final Cursor cursor = OpenPlatformUtils.isAppProvider(context, appInfo, uri)
                ? contentResolver.query(uri, null, null, null, null) : null;
        if (null != cursor) {
            try {
                if (!cursor.moveToNext()) {
                    webView.injectFunction("onContentProviderError('" + context.getString(R.string.gf) + "')");
                } else {
                    String key = cursor.getString(0);
                    webView.injectFunction("onContentProvider(" + jsString(key) + ")");
                }
            } finally {
                cursor.close();
            }
        } else {
            webView.injectFunction("onContentProviderError('" + context.getString(R.string.ge) + "')");
        }
    }

    /**
     * 通过当前 webview 代理进行 http get请求
     *
     * @param url       请求的地址
     */
    @JavascriptInterface
    public void requestHttpGet(String url) {
        // Uses onHttpGet as the callback name, so results arrive as onHttpGet(data) or
        // onHttpGetError(message).
        requestHttpGet(url, "onHttpGet");
    }

    /**
     * 通过当前 webview 代理进行 http get请求
     *
     * @param url       请求的地址
     * @param callback  接受该请求响应数据的js 回调
     */
    @JavascriptInterface
    public void requestHttpGet(String url, final String callback) {
        // The url is given to get() on an API object from RequestManager and queued, so this
        // returns before any response arrives.
        RequestManager.getInstance()
                .getApi("https://mock.api.url/api/")
                .get(url)
                .enqueue(new RequestManager.RequestCallback<String>() {

                    @Override
                    public void onFailure(Call<String> task, Throwable error) {
                        super.onFailure(task, error);
                        // The failure callback is the given name plus 'Error', so callback 'cb'
                        // gets cb("...") on success and cbError("...") on failure, both through
                        // evaluateJs; a null error message becomes an empty string literal.
                        webApp.evaluateJs(callback + "Error(" + jsString(error.getMessage()) + ")");
                    }

                    @Override
                    public void onSuccess(Response<String> response, String data) {
                        webApp.evaluateJs(callback + "(" + jsString(data) + ")");
                    }
                });
    }

    /**
     * 将base64编码的字符串保存成文件，并包装成fileUri
     *
     * @param base64    base64编码的字符串
     * @param name      保存的文件名，应包括扩展名，如：saved.png
     */
    @JavascriptInterface
    @Deprecated
    public void saveBase64(String base64, String name) {
        // An empty payload or name returns silently, with no error callback, unlike IoBridge.
        if (!TextUtils.isEmpty(base64) && !TextUtils.isEmpty(name)) {
            String content = base64;
            final String substring = "base64,";
            int start = content.indexOf(substring);
            if (start >= 0) {
                content = content.substring(start + substring.length());
            }
            try {
                byte[] decoded = Base64.decode(content, Base64.DEFAULT);
                File topDir = OpPlatformDirs.getAppDir(webView.getContext(), appInfo);

                File file = new File(topDir, name);
                if (!OpPlatformDirs.contains(topDir, file)) {
                    // A name that resolves outside the app directory also returns silently.
                    return;
                }
                FileUtils.prepareFile(file);

                FileOutputStream fos = new FileOutputStream(file);
                fos.write(decoded);
                fos.close();

                String localUrl = Uri.fromFile(file).toString();

                String js = "onSaveBase64('" + OpenPlatformUtils.replaceFileUrl(localUrl) + "')";
                webView.injectFunction(js);
            } catch (Exception e) {
                e.printStackTrace();
                // Failures report only the exception message, without a numeric code.
                webView.injectFunction("onSaveBase64Error('" + e.getMessage() + "')");
            }
        }
    }

    /**
     * 分享内容到原host App, 各个host APP处理机制可能不同
     *
     * @param mediaType 分享内容类型，可选 text, link, image, video
     * @param content   分享内容数据
     */
    @JavascriptInterface
    public void shareContent(String mediaType, String content) {
        // Both arguments must be non-empty; an unknown media type shares nothing but still reaches
        // sendItem and notifyDone.
        if (!TextUtils.isEmpty(mediaType) && !TextUtils.isEmpty(content)) {
            if ("text".equals(mediaType)) {
                // Text is committed to the current input through LatinIME rather than shared.
                LatinIME.instance.commitText(content);
            } else if ("link".equals(mediaType)) {
                OpenPlatformUtils.shareLink(context, content);
            } else if ("image".equals(mediaType)) {
                // Images are routed by form: a name ending in .gif goes to shareGif, a URL on the
                // local 8080 server is shared as a file, any other http or https URL is shared as
                // a remote image, and anything else is not shared but is still reported.
                if (content.endsWith(".gif")) {
                    LocalGif gif = new LocalGif();
                    gif.gifUrl = content;
                    GifUtils.shareGif(webView.getContext(), gif);
                } else if (content.startsWith("http://127.0.0.1:8080/")){
                    // Removing the server prefix with its trailing slash turns a URL ending in
                    // '/sdcard/a.png' into 'sdcard/a.png', and that stripped name is what sendItem
                    // later receives.
                    String fileName = content.replace("http://127.0.0.1:8080/", "");
                    content = fileName;

                    Context context = webView.getContext();
                    String targetApp = LatinIME.instance.getCurrentPackageName();

                    GifUtils.shareFile(context, targetApp, fileName,
                            null, 2, "image/*");
                } else if (content.startsWith("http://") || content.startsWith("https://")) {
                    GifUtils.shareImageUrl(webView.getContext(), content);
                }
            } else if ("video".equals(mediaType)) {
                // The local server prefix is removed when present, and any other value is shared
                // as a file unchanged.
                content = content.replace("http://127.0.0.1:8080/", "");
                GifUtils.shareVideoFile(webView.getContext(), LatinIME.instance.getCurrentPackageName(), content);
            }
            if (null != webApp) {
                // sendItem gets the content as rewritten above, so for local images and videos it
                // receives the file name rather than the URL.
                webApp.sendItem(content);
            }
            notifyDone();
        }
    }

    /**
     * 分享内容到当前宿主 App, 各个Host App处理机制可能不同
     *
     * @param mediaType 分享内容类型，可选 text, link, image
     * @param content   分享内容数据
     */
    @JavascriptInterface
    public void shareToApp(String mediaType, String content) {
        // Unlike shareContent, this only decides whether an item may go to the host app and hands
        // it to the UI controller: text, links and remote image URLs pass, while GIFs, local
        // server images, other image strings, videos and unknown types show a toast.
        if (!TextUtils.isEmpty(mediaType) && !TextUtils.isEmpty(content)) {

            boolean allow = true;

            // Links and remote image URLs are normalized by UrlQueryNormalizer before use; text
            // passes unchanged.
            if ("text".equals(mediaType)) {
                // allowed
            } else if ("link".equals(mediaType)) {
                // allowed
                content = UrlQueryNormalizer.normalizeUrl(content);
            } else if ("image".equals(mediaType)) {
                // The .gif test comes first, so a remote https GIF is refused even though it would
                // match the URL rule below.
                if (content.endsWith(".gif")) {
                    // not allowed
                    allow = false;
                } else if (content.startsWith("http://127.0.0.1:8080/")){
                    // not allowed
                    allow = false;
                } else if (content.startsWith("http://") || content.startsWith("https://")) {
                    // allow
                    content = UrlQueryNormalizer.normalizeUrl(content);
                } else {
                    // fail
                    allow = false;
                }
            } else if ("video".equals(mediaType)) {
                // not allowed
                allow = false;
            } else {
                // unsupported type
                allow = false;
            }

            // An allowed item still does nothing when webApp or its UI controller is missing;
            // onItemOpened gets the normalized content and shareItem only the type.
            if (allow) {
                if (null != webApp && null != webApp.getUiController()) {
                    webApp.getUiController().onItemOpened(mediaType , content);
                    webApp.shareItem(mediaType);
                }
            } else {
                // Empty arguments never reach this toast; they return silently.
                Toast.makeText(context, R.string.gs, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 对当前webview进行截屏
     */
    @JavascriptInterface
    @Deprecated
    public void shotScreen() {
        // The screenshot runs later on the handler's thread, not on the thread that took the
        // JavaScript call.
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
                    // The error reply carries only a text, without the code -100 that MediaBridge
                    // sends.
                    webView.injectFunction("onShotScreenError('" + context.getString(R.string.gh) + "')");
                }
            }
        };
        handler.post(task);
    }

    /**
     * 调整键盘窗口大小
     *
     * @param flag 伸缩标记
     */
    @JavascriptInterface
    public void stretchWindow(boolean flag) {
        // true becomes arg1 0 and false becomes arg1 1 in message code 3; arg2 is always 0.
        handler.obtainMessage(3, flag ? 0 : 1, 0).sendToTarget();
    }

    /**
     * 将信息 显示在toast上
     *
     * @param message 将要显示的信息
     */
    @JavascriptInterface
    public void toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 反向地址解析线程
     */
    private class ReverseGeocodeThread extends Thread {

        private double latitude;
        private double longitude;

        public ReverseGeocodeThread(double lat, double lon) {

            latitude = lat;
            longitude = lon;
        }

        public void run() {


            super.run();
            Geocoder geocoder = new Geocoder(context);
            // As in ContextBridge, the reply built from the coordinates alone is the default when
            // no address is found, but a failure injects onAddressError with a text and no code.
            String res = OpenPlatformUtils.addressToJson(null, latitude, longitude);
            try {
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (null != addresses) {
                    if (addresses.size() == 0) {
                    } else {
                        res = OpenPlatformUtils.addressToJson(addresses.get(0), latitude, longitude);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                webView.injectFunction("onAddressError('" + context.getString(R.string.g7) + "')");
                return;
            }

            webView.injectFunction("onAddress('" + res + "')");
        }
    }
}
