package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LoginBridge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Stand-in for the Facebook SDK's LoginManager. Sign-in opens the SDK's login activity (here the
 * local account list); its result comes back through the CallbackManager to the registered
 * callback: success with the chosen account's token, cancel when the user went back.
 */
public class LoginManager {

    /** The request code of the login activity (the SDK's own). */
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(LoginBridge.loginIntent(activity, toList(permissions)), LOGIN_REQUEST_CODE);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(LoginBridge.loginIntent(fragment.getActivity(), toList(permissions)), LOGIN_REQUEST_CODE);
    }

    /** Sends login results that reach callbackManager to callback. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        LoginBridge.register(callbackManager, LOGIN_REQUEST_CODE, new LoginBridge.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                handleResult(resultCode, data, callback);
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static void handleResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        AccessToken token = resultCode == Activity.RESULT_OK ? LoginBridge.tokenOf(data) : null;
        if (token == null) {
            callback.onError(new FacebookException("Login failed"));
            return;
        }
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token, new HashSet<>(token.getPermissions())));
    }

    private static ArrayList<String> toList(Collection<String> permissions) {
        return permissions == null ? new ArrayList<String>() : new ArrayList<>(permissions);
    }
}
