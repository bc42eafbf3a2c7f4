package com.xinmei365.fontsdk.callback;

/**
 * Stand-in for the font SDK's server-request callback.
 */
public interface IHttpCallBack {

    void onErr(String error);

    void onSuccess(Object data);
}
