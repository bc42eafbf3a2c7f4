/*
 * Exposes context queries to a web app's JavaScript: device location, a reverse-geocoded address,
 * the host app's share abilities, a per-app token, a first-cell content provider lookup and
 * whether the app's package is installed. Asynchronous results come back by injecting a JavaScript
 * call such as onLocation, onAddress or onContentProvider into the same ManagedWebView, with an
 * Error-suffixed call for failures, while the plain getters return to the caller directly. The
 * WebAppView, its web view and that view's Context are captured once in the constructor and shared
 * by every method and by the reverse geocoding thread.
 */
package com.bralerix.open.jsbridge;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.android.inputmethod.latin.LatinIME;
import com.kikatech.ime.indian.R;
import com.bralerix.application.IMEApplication;
import com.bralerix.open.data.LocationHelper;
import com.bralerix.open.data.OpenPlatformUtils;
import com.bralerix.open.detail.ManagedWebView;
import com.bralerix.open.detail.WebAppView;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.PermissionUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上下文信息相关接口
 */
public class ContextBridge extends JsBridgeModule {

    /**
     * Supplies the app info and the handler for permission messages; only the permission branch
     * checks it for null.
     */
    private WebAppView webApp;
    private ManagedWebView webView;
    private Context context;

    /**
     * The web view must already exist on app, because its Context is read here and reused for
     * string resources, the location helper and the geocoder.
     */
    public ContextBridge(WebAppView app) {
        this.webApp = app;
        this.webView = app.getWebView();
        this.context = webView.getContext();
    }

    /**
     * JavaScript namespace under which these methods are reached; getLogicNamespace returns a
     * separate logical name.
     */
    @Override
    public String getNamespace() {
        return "kikaopen.context";
    }

    @Override
    public String getLogicNamespace() {
        return "kikaopen_logicns_context";
    }

    /**
     * 获取当前经纬度坐标
     */
    @JavascriptInterface
    public void getGeographicCoordinate() {
        // Location is looked up only when fine location permission is held; otherwise the page
        // gets no callback, and message 8 carrying the permission name and a text goes to the
        // app's handler instead.
        if (PermissionUtils.hasPermission(IMEApplication.getInstance(),
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationHelper.LocationCallback callback = new LocationHelper.LocationCallback() {

                @Override
                public void onLocationFound(String coordinate) {
                    // The coordinate string is wrapped in single quotes unchanged, so the page
                    // receives it as one string argument.
                    String msg = "onLocation('" + coordinate + "')";
                    webView.injectFunction(msg);
                }

                @Override
                public void onLocationError(int code, String reason) {
                    // The reason comes first and the numeric code second, so the page's
                    // onLocationError must take (reason, code).
                    String msg = "onLocationError('" + reason + "', " + code + ")";
                    webView.injectFunction(msg);
                }
            };
            // A new helper is made for each call, and its result reaches the page only through the
            // callback above, not through a return value.
            LocationHelper locationHelper = new LocationHelper(context, callback);
            locationHelper.connect();
        } else {
            JSONObject data = new JSONObject();
            try {
                data.put("permissions", new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                data.put("content", context.getString(R.string.gp, context.getString(R.string.m8)));
                // Without a WebAppView or handler the message is dropped and the page hears
                // nothing.
                if (null != webApp && null != webApp.getWebAppHandler()) {
                    webApp.getWebAppHandler().obtainMessage(8, data).sendToTarget();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 获取宿主App信息
     */
    @JavascriptInterface
    public String getHostApplicationInfo() {
        // Package of the app the keyboard is typing into; when it is empty or null, all three
        // flags stay false.
        String targetApp = LatinIME.instance.getCurrentPackageName();
        boolean imageSupport = false;
        boolean videoSupport = false;
        boolean linkSupport = false;

        if (!TextUtils.isEmpty(targetApp)) {
            // Each media kind has its own share target list, and the package is trimmed before
            // matching, so ' com.x ' still matches an entry 'com.x'.
            List<String> targetImageApps = OpenPlatformUtils.getShareTargets(context, "image");
            List<String> targetVideoApps = OpenPlatformUtils.getShareTargets(context, "video");
            List<String> targetLinkApps = OpenPlatformUtils.getShareTargets(context, "link");

            imageSupport = targetImageApps.contains(targetApp.trim());
            videoSupport = targetVideoApps.contains(targetApp.trim());
            linkSupport = targetLinkApps.contains(targetApp.trim());
        }

        // Returns e.g.
        // {"packageName":"com.x","imageSharable":true,"videoSharable":false,"linkSharable":true};
        // a JSON failure returns an empty string.
        JSONObject data = new JSONObject();
        String ret = "";
        try {
            data.put("packageName", targetApp);
            data.put("imageSharable", imageSupport);
            data.put("videoSharable", videoSupport);
            data.put("linkSharable", linkSupport);
            ret = data.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取当前keyboard的唯一ID
     */
    @JavascriptInterface
    public String getUniqueID() {
        // Rebuilt on every call from the Context and this app's info; nothing is cached here.
        return OpenPlatformUtils.buildAppToken(context, webApp.getAppInfo());
    }

    /**
     * 请求根据经纬度返回当前地址
     *
     * @param latitude  待解析的纬度数据。单位：度。
     * @param longitude 待解析的经度数据。单位：度。
     */
    @JavascriptInterface
    public void requestAddress(String latitude, String longitude) {
        try {
            // Null arguments reply with code -100, and unparsable numbers throw
            // NumberFormatException, replying with -101, so requestAddress('abc', '1') yields
            // onAddressError(text, -101).
            if (latitude == null || longitude == null) {
                webView.injectFunction("onAddressError('" + context.getString(R.string.gg) + "', -100)");
            } else {
                double lat = Double.valueOf(latitude);
                double lon = Double.valueOf(longitude);
                // Geocoding runs on its own thread, so this returns at once and the answer arrives
                // later as onAddress or onAddressError with -102.
                new ReverseGeocodeThread(lat, lon).start();
            }
        } catch (Exception err) {
            webView.injectFunction("onAddressError('" + context.getString(R.string.g8) + "', -101)");
        }
    }

    /**
     * 查询content provider，返回首行第一列数据
     * Only a provider of the app's own package is queried; any other gets onContentProviderError.
     *
     * @param provider 待查询的content provider uri
     */
    @JavascriptInterface
    public void requestContentProvider(String provider) {
        // The provider is queried only when isAppProvider accepts the URI for this app; a rejected
        // URI and a null cursor both give the same error text.
        ContentResolver contentResolver = webView.getContext().getContentResolver();
        Uri uri = Uri.parse(provider);
        final Cursor cursor = OpenPlatformUtils.isAppProvider(context, webApp.getAppInfo(), uri)
                ? contentResolver.query(uri, null, null, null, null) : null;
        if (null != cursor) {
            try {
            // Only the first column of the first row is read; an empty result gives a different
            // error text than a rejected provider.
            if (!cursor.moveToNext()) {
                webView.injectFunction("onContentProviderError('" + context.getString(R.string.gf) + "')");
            } else {
                String key = cursor.getString(0);
                // JSONObject.quote wraps and escapes the value into a valid JavaScript string
                // literal, and a null value becomes an empty literal.
                webView.injectFunction("onContentProvider(" + JSONObject.quote(key) + ")");
            }
            } finally {
                // Closing in finally releases the cursor even when getString or the injection
                // throws.
                cursor.close();
            }
        } else {
            webView.injectFunction("onContentProviderError('" + context.getString(R.string.ge) + "')");
        }
    }

    /**
     * 判定当前 webView 是否已经被宿主应用集成
     * 具体机制由宿主内部进行校验
     *
     * @return true 当前 WebView 的加载url被原生应用集成
     * false 当前WebView的加载url没被原生应用集成
     */
    @JavascriptInterface
    public boolean verifyNativeApp() {
        // True when the package named in this app's info is installed on the device.
        return EmojiUtils.isAppInstalled(context , webApp.getAppInfo().getPackageName());
    }

    /**
     * 反向地址解析线程
     */
    private class ReverseGeocodeThread extends Thread {

        /**
         * Coordinates in degrees, fixed when the thread is created.
         */
        private double latitude;
        private double longitude;

        public ReverseGeocodeThread(double lat, double lon) {

            latitude = lat;
            longitude = lon;
        }

        public void run() {

            super.run();
            Geocoder geocoder = new Geocoder(context);
            // A reply built from the coordinates with a null address is prepared first, so a null
            // or empty result list still answers onAddress with coordinates only.
            String res = OpenPlatformUtils.addressToJson(null, latitude, longitude);
            try {
                // At most one address is asked for; Geocoder.getFromLocation blocks on I/O, which
                // is why it runs on this worker thread.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (null != addresses) {
                    if (addresses.size() == 0) {
                    } else {
                        res = OpenPlatformUtils.addressToJson(addresses.get(0), latitude, longitude);
                    }
                }
            } catch (Exception e) {
                // Any failure, including an IOException from the geocoder, replies with code -102
                // and returns before the success call.
                e.printStackTrace();
                webView.injectFunction("onAddressError('" + context.getString(R.string.g7) + "', -102)");
                return;
            }

            // The JSON text is wrapped in single quotes, so the page receives it as a string to
            // parse.
            webView.injectFunction("onAddress('" + res + "')");
        }
    }
}
