package com.xinmei365.fontsdk.callback;

/**
 * Stand-in for the font SDK's download callback.
 */
public interface FontDownloadCallBack {

    void onStart(String fontKey);

    void onUpgrade(String fontKey, long sizeDownloaded, long sizeTotal);

    void onSucceed(String fontKey, String path);

    void onFailed(String fontKey, int errorCode, String message);

    void paused(String fontKey);

    void canceled(String fontKey);

    void waited(String fontKey);
}
