/*
 * Runs one sign-in and then closes itself with closePage. The LOGIN_TYPE extra picks the flow: 0
 * opens a Google account chooser, and 1 starts a Facebook login whose outcome arrives on callback.
 * Google chooser results come back to onActivityResult, which saves the chosen account name to
 * preferences and starts Google sign-in; other request codes are passed to UserAccountManager.
 * onMessage shows a toast chosen by the message's what and then closes.
 */
package com.bralerix.menu.login;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.kikatech.ime.indian.R;
import com.bralerix.account.UserAccountManager;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.ui.BaseActivity;
import com.bralerix.util.AccountPicker;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.PrefUtils;

public class LoginActivity extends BaseActivity implements UserAccountManager.AuthListener {

    /**
     * Cancel and error show the same toast and close at once. Success closes only when
     * SignUpCallback.onComplete runs after fetchFacebookProfile.
     */
    FacebookCallback callback = new FacebookCallback<LoginResult>() {

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, R.string.kw, Toast.LENGTH_SHORT).show();
            closePage();
        }

        @Override
        public void onError(FacebookException error) {
            Toast.makeText(LoginActivity.this, R.string.kw, Toast.LENGTH_SHORT).show();
            closePage();
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            UserAccountManager.fetchFacebookProfile(LoginActivity.this, loginResult, new UserAccountManager.SignUpCallback() {
                @Override
                public void onComplete() {
                    Toast.makeText(LoginActivity.this, R.string.ky, Toast.LENGTH_SHORT).show();
                    closePage();
                }
            });
        }
    };

    @Override
    public String getPageName() {
        return "Login";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, so the Google flow is the default; values other than 0 and 1
        // start no sign-in.
        int loginType = getIntent().getIntExtra("LOGIN_TYPE", 0);
        switch (loginType) {
            case 0:
                Intent intent = AccountPicker.createChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
                // Request code 234 marks this chooser, so onActivityResult can tell it apart from
                // codes meant for UserAccountManager.
                startActivityForResult(intent, 234);
                StatsReporter.logEvent(this, "account", "account_google", "item");
                break;
            case 1:
                boolean emojiEnabled = EmojiUtils.isNetworkConnected(this);
                // When isNetworkConnected returns false, the page ends with finish rather than
                // closePage, and no Facebook login starts.
                if (!emojiEnabled) {
                    Toast.makeText(this, getString(R.string.fy), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                StatsReporter.logEvent(this, "account", "account_facebook", "item");
                UserAccountManager.handleFacebookToken(callback);
                UserAccountManager.loginWithPublicProfile(this);
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only codes 234 and 236 are handled here. Any other code goes to
        // UserAccountManager.onActivityResult, and this method does not close the page for it.
        if (requestCode != 234 &&
                requestCode != 236) {
            UserAccountManager.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // A result other than OK skips sign-in and goes straight to closePage.
        if (resultCode == RESULT_OK) {
            // 236 logs a setup step event and 234 a login popup event. For example, 236 with
            // RESULT_OK and an account name logs setup_step4, saves the name, starts Google
            // sign-in and closes.
            if (requestCode == 236) {
                StatsReporter.logEvent(this, "setup_step4", "complete_google", "item");
            } else {
                StatsReporter.logEvent(this, "login_popup_google", "ok", "item");
            }
            if (data == null) {
                closePage();
                return;
            }
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            // The same account name is stored under both preference keys.
            PrefUtils.putString(IMEApplication.getInstance(), "user_account_key", accountName);
            PrefUtils.putString(IMEApplication.getInstance(), "user_account_name", accountName);
            UserAccountManager.signInWithGoogle(this);
        }
        closePage();
    }

    @Override
    public void onMessage(Message msg) {
        // Every message, including an unknown what, ends with closePage. Only what 2 also clears
        // user data.
        switch (msg.what) {
            case 1:
                Toast.makeText(this, getString(R.string.ky), Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, getString(R.string.kw), Toast.LENGTH_SHORT).show();
                UserAccountManager.clearUserData();
                break;
            case 3:
                Toast.makeText(this, getString(R.string.kx), Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(this, getString(R.string.ku), Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(this, getString(R.string.kz), Toast.LENGTH_SHORT).show();
                break;
            case 6:
                Toast.makeText(this, getString(R.string.kv), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        closePage();
    }
}
