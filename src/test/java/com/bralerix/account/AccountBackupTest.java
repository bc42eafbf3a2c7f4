/*
 * Runs two sign-in and dictionary backup flows against a local DictServer. One signs in through
 * the account chooser result given to LoginActivity. The other signs in through the launcher's
 * Facebook button and uses the drawer's backup and restore items. Both point UserAccountManager at
 * the server, add user words through SettingsStore and upload them. Both then destroy the LatinIME
 * service and delete its user dictionary file before restoring, so the words can only come back
 * from the server. Asynchronous results are awaited with waitFor, which keeps idling the main
 * looper so posted callbacks run.
 */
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
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.SettingsStore;
import com.bralerix.ikeyboarduirestruct.LauncherTest;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.menu.login.LoginActivity;
import com.facebook.FacebookActivity;
import com.kikatech.ime.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.DictServer;

/** Sign in with a device account, back the user dictionary up, restore it, sign out. */
@RunWith(RobolectricTestRunner.class)
public class AccountBackupTest {
    /**
     * Collects the what code of every message the listener receives. The waits only test
     * membership, so codes repeated across calls do no harm.
     */
    final List<Integer> messages = new ArrayList<>();
    final UserAccountManager.AuthListener listener = (Message m) -> messages.add(m.what);

    @Test
    public void dictionaryRoundTripsThroughTheServer() throws Exception {
        DictServer server = new DictServer();
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Set before any sign-in so every account request goes to the local server.
            UserAccountManager.setServerUrl(server.getBaseUrl());
            // The permission is granted and one device account added so the chooser has an account
            // to return.
            shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
            shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.google"));
            LatinIME ime = Robolectric.setupService(LatinIME.class);

            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // LoginActivity has started the account chooser for a result by now. The test answers
            // it with the account name, as the chooser would.
            Intent chooser = shadowOf(login).getNextStartedActivityForResult().intent;
            shadowOf(login).receiveResult(chooser, Activity.RESULT_OK,
                    new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
            waitFor(() -> UserAccountManager.isSignedIn(app));
            // Before any upload the server holds no dictionary for this account, so this fetch is
            // expected to report USER_UPDATE_DICT_FAILED.
            UserAccountManager.fetchDictionary(listener);
            waitFor(() -> messages.contains(UserAccountManager.USER_UPDATE_DICT_FAILED));

            SettingsStore.addUserWords(app, ime.getDictionaryKey(), Collections.singletonList("zorblax"));
            // Here refreshLoginState is what leads to the sync. Success means the server stores a
            // dictionary under the encoded account key, which is checked next.
            UserAccountManager.refreshLoginState(listener);
            waitFor(() -> messages.contains(UserAccountManager.USER_SYNC_DICT_SUCCESS));
            assertNotNull(server.getDictionary(
                    com.bralerix.util.CodecUtils.encode(UserAccountManager.getEncodedAccountKey())));

            // The service is destroyed and its UserBinaryDictionary file deleted before a new
            // service starts, so no local copy of the word remains.
            ime.onDestroy();
            new File(app.getFilesDir(), "UserBinaryDictionary." + ime.getDictionaryKey() + ".dict").delete();
            ime = Robolectric.setupService(LatinIME.class);
            assertFalse(SettingsStore.getUserWords(app, ime.getDictionaryKey()).contains("zorblax"));
            UserAccountManager.fetchDictionary(listener);
            waitFor(() -> messages.contains(UserAccountManager.USER_UPDATE_DICT_SUCCESS));
            assertEquals(Collections.singletonList("zorblax"), SettingsStore.getUserWords(app, ime.getDictionaryKey()));

            // Clearing user data must leave the app signed out.
            UserAccountManager.clearUserData();
            assertFalse(UserAccountManager.isSignedIn(app));
        } finally {
            server.stop();
        }
    }

    /** From the launcher, a Facebook-signed user backs three words up and restores them. */
    @Test
    public void facebookUserBacksUpAndRestoresFromTheLauncher() throws Exception {
        DictServer server = new DictServer();
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            UserAccountManager.setServerUrl(server.getBaseUrl());
            LauncherTest.enableKeyboard(app, true);
            LatinIME ime = Robolectric.setupService(LatinIME.class);
            NavigationActivity activity = LauncherTest.launch(app);
            // The header toggle is clicked before the Facebook login button is.
            activity.findViewById(R.id.header_toggle).performClick();
            activity.findViewById(R.id.btn_login_facebook).performClick();
            Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
            FacebookActivity accounts = Robolectric.buildActivity(FacebookActivity.class, login).setup().get();
            // The first child of the content view is read as the account list. Clicking its first
            // item gives the result that is handed back to the launcher's pending request.
            ListView list = (ListView) ((ViewGroup) accounts.findViewById(android.R.id.content)).getChildAt(0);
            list.performItemClick(null, 0, 0);
            shadowOf(activity).receiveResult(login, shadowOf(accounts).getResultCode(), shadowOf(accounts).getResultIntent());
            // Both conditions are checked, so a sign-in of another user type does not end the
            // wait.
            waitFor(() -> UserAccountManager.isSignedIn(app) && "facebook".equals(UserAccountManager.getUserType()));

            List<String> words = Arrays.asList("zorblax", "quimble", "fnordic");
            SettingsStore.addUserWords(app, ime.getDictionaryKey(), words);
            activity.findViewById(R.id.header_toggle).performClick();
            NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation_view);
            // Backup and, later, restore are driven by passing the drawer's menu items to
            // onNavigationItemSelected.
            activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_backup));
            waitFor(() -> server.getDictionary(
                    com.bralerix.util.CodecUtils.encode(UserAccountManager.getEncodedAccountKey())) != null);

            ime.onDestroy();
            new File(app.getFilesDir(), "UserBinaryDictionary." + ime.getDictionaryKey() + ".dict").delete();
            ime = Robolectric.setupService(LatinIME.class);
            assertTrue(SettingsStore.getUserWords(app, ime.getDictionaryKey()).isEmpty());
            activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_restore));
            // The lambda below needs an effectively final reference, and ime has been reassigned.
            final LatinIME restored = ime;
            waitFor(() -> SettingsStore.getUserWords(app, restored.getDictionaryKey()).containsAll(words));
        } finally {
            server.stop();
        }
    }

    /**
     * Lets waitFor take any check as a lambda.
     */
    interface Condition {
        boolean holds();
    }

    /**
     * Tries up to 500 times, sleeping 10 ms and idling the main looper between tries, then asserts
     * once more. A condition still false after the loop therefore fails the test instead of
     * passing silently.
     */
    static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.holds());
    }
}
