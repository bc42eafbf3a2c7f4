package com.bralerix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.SettingsStore;
import com.bralerix.menu.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.DictServer;

/** A12: sign in with a device account, back the user dictionary up, restore it, sign out. */
@RunWith(RobolectricTestRunner.class)
public class AccountBackupTest {
    final List<Integer> messages = new ArrayList<>();
    final UserAccountManager.AuthListener listener = (Message m) -> messages.add(m.what);

    @Test
    public void dictionaryRoundTripsThroughTheServer() throws Exception {
        DictServer server = new DictServer();
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            UserAccountManager.setServerUrl(server.getBaseUrl());
            shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
            shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.google"));
            LatinIME ime = Robolectric.setupService(LatinIME.class);

            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            Intent chooser = shadowOf(login).getNextStartedActivityForResult().intent;
            shadowOf(login).receiveResult(chooser, Activity.RESULT_OK,
                    new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
            waitFor(() -> UserAccountManager.isSignedIn(app));
            UserAccountManager.fetchDictionary(listener);
            waitFor(() -> messages.contains(UserAccountManager.USER_UPDATE_DICT_FAILED));

            SettingsStore.addUserWords(app, ime.getDictionaryKey(), Collections.singletonList("zorblax"));
            UserAccountManager.refreshLoginState(listener);
            waitFor(() -> messages.contains(UserAccountManager.USER_SYNC_DICT_SUCCESS));
            assertNotNull(server.getDictionary(
                    com.bralerix.util.CodecUtils.encode(UserAccountManager.getEncodedAccountKey())));

            ime.onDestroy();
            new File(app.getFilesDir(), "UserBinaryDictionary." + ime.getDictionaryKey() + ".dict").delete();
            ime = Robolectric.setupService(LatinIME.class);
            assertFalse(SettingsStore.getUserWords(app, ime.getDictionaryKey()).contains("zorblax"));
            UserAccountManager.fetchDictionary(listener);
            waitFor(() -> messages.contains(UserAccountManager.USER_UPDATE_DICT_SUCCESS));
            assertEquals(Collections.singletonList("zorblax"), SettingsStore.getUserWords(app, ime.getDictionaryKey()));

            UserAccountManager.clearUserData();
            assertFalse(UserAccountManager.isSignedIn(app));
        } finally {
            server.stop();
        }
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.holds());
    }
}
