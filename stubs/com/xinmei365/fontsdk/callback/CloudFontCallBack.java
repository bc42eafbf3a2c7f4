package com.xinmei365.fontsdk.callback;

import android.graphics.Typeface;

import com.xinmei365.fontsdk.bean.FailureInfo;

/**
 * Stand-in for the font SDK's typeface callback.
 */
public interface CloudFontCallBack {

    void onSuccess(String fontKey, Typeface typeface);

    void onFailure(FailureInfo failure);
}
