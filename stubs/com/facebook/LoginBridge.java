package com.facebook;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Part of the Facebook SDK stand-in: what com.facebook.login.LoginManager needs from this package
 * (the login activity's intent and result, the callback registry).
 */
public final class LoginBridge {

    /** Handles the login activity's result. */
    public interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    private LoginBridge() {
    }

    public static Intent loginIntent(Context context, ArrayList<String> permissions) {
        Intent intent = new Intent(context, FacebookActivity.class);
        intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, permissions);
        return intent;
    }

    public static void register(CallbackManager callbackManager, int requestCode, final ResultHandler handler) {
        if (!(callbackManager instanceof CallbackManager.Impl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManager.Impl) callbackManager).registerCallback(requestCode, new CallbackManager.Impl.Handler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                handler.onResult(resultCode, data);
            }
        });
    }

    /** The token of the account chosen in the login activity, or null when there is none. */
    public static AccessToken tokenOf(Intent data) {
        if (data == null) {
            return null;
        }
        String userId = data.getStringExtra(FacebookActivity.EXTRA_USER_ID);
        String token = data.getStringExtra(FacebookActivity.EXTRA_TOKEN);
        if (userId == null || token == null || LocalAccounts.find(userId) == null) {
            return null;
        }
        List<String> permissions = data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS);
        return new AccessToken(token, userId,
                permissions == null ? new HashSet<String>() : new HashSet<>(permissions));
    }
}
