package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookCallback (sign-in is answered from a local account list
 * here): how a login request ends.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
