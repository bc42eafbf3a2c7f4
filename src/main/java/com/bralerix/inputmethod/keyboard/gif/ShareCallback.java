/*
 * Lets callers follow a download before sharing: start, then success or failure.
 */
package com.bralerix.inputmethod.keyboard.gif;

public interface ShareCallback {
    void onStart();
    void onSuccess();
    void onFailure();
}
