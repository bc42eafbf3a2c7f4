package com.xinmei365.fontsdk.callback;

/**
 * Stand-in for the font SDK's font-pack change callback. The code only ever passes null, and the
 * stand-in never reports a change, so it has no methods.
 */
public interface FontPackChangeFontCallBack {
}
