/*
 * Keeps the keyboard user's sign-in state and syncs the user dictionary with a remote server.
 * Sign-in is either Facebook, through LoginManager, or a Google account name already stored in
 * preferences. The account key, display name, user type, encoded profile and online flag all live
 * in preferences through PrefUtils, and isSignedIn, hasValidAccount and getDisplayName read them
 * back. Network calls run on AsyncTask pool threads and report to a single weakly held
 * AuthListener as Message codes from onPostExecute. Facebook login needs handleFacebookToken
 * before the login call, and the activity must forward its result to onActivityResult.
 */
package com.bralerix.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.SettingsStore;
import com.facebook.GraphRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.bralerix.application.IMEApplication;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.request.RequestManager;
import com.bralerix.util.CodecUtils;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.FileNameUtils;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PrefUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserAccountManager {
    /**
     * Message.what codes sent to AuthListener: 1 and 2 come from queryOnlineStatus after
     * registration, 3 and 4 from refreshLoginState, and 5 and 6 from fetchDictionary.
     */
    public static final int USER_ONLINE = 1;
    public static final int USER_OFFLINE = 2;
    public static final int USER_SYNC_DICT_SUCCESS = 3;
    public static final int USER_SYNC_DICT_FAILED = 4;
    public static final int USER_UPDATE_DICT_SUCCESS = 5;
    public static final int USER_UPDATE_DICT_FAILED = 6;

    /** The dictionary server's default address. */
    public static final String DEFAULT_SERVER_URL = "https://api.dict-service.example/";

    /**
     * Volatile so that a URL set on the main thread is seen by the pool threads that build request
     * URLs from it; it always ends in a slash because endpoint names are appended straight after
     * it.
     */
    private static volatile String serverUrl = DEFAULT_SERVER_URL;

    /**
     * Created lazily by handleFacebookToken and dropped after one onActivityResult, so each login
     * flow needs its callback registered again.
     */
    private static CallbackManager callbackManager;

    /**
     * Points the register, backup and restore calls at another dictionary server, e.g.
     * "http://127.0.0.1:8080/"; null or empty restores the default.
     */
    public static void setServerUrl(String url) {
        // A value without a trailing slash gets one, so that appending "register.kb.php" yields a
        // path under it rather than a longer last segment.
        serverUrl = TextUtils.isEmpty(url) ? DEFAULT_SERVER_URL : (url.endsWith("/") ? url : url + "/");
    }

    /**
     * Holds only one listener at a time: signInWithGoogle, refreshLoginState and fetchDictionary
     * each replace it, so a task started earlier reports to whichever listener was set last, and
     * nothing is reported once the listener has been collected.
     */
    private static WeakReference<AuthListener> listenerRef;

    public static void logOut() {
        // Signs out of Facebook only; clearUserData is what wipes the stored account fields.
        LoginManager.getInstance().logOut();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no registered manager the result is ignored; after forwarding, the manager is
        // discarded, so a later result is also ignored until handleFacebookToken runs again.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            callbackManager = null;
        }
    }

    public static void loginWithPublicProfile(Activity activity) {
        // The login result comes back through the activity's onActivityResult, so a callback must
        // already be registered with handleFacebookToken.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    public static void fetchFacebookProfile(final Context context, LoginResult loginResult,
                                            final SignUpCallback signUpCallback) {
        // With a null context or login result nothing is requested and signUpCallback is never
        // called.
        if (context == null || loginResult == null) {
            return;
        }
        // The callback runs when the Graph "me" request finishes; a null object leaves the
        // preferences unchanged and skips signUpCallback.
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object != null) {
                            String accountId = object.optString("id");
                            String accountName = object.optString("name");
                            // The profile id becomes the account key and the type becomes
                            // "facebook"; hasValidAccount then only needs this key to be
                            // non-empty.
                            PrefUtils.putString(context, "user_account_key", accountId);
                            PrefUtils.putString(context, "user_account_name", accountName);
                            PrefUtils.putString(context, "USER_TYPE", "facebook");
                            AnalyticsTracker.getInstance().getFirebaseAnalytics().setUserProperty("sign_up_method", "facebook");

                            // The same encoded JSON is stored and sent, and reportAccountInfo
                            // reads the stored copy when it is called with null info.
                            String json = CodecUtils.encode(object.toString());
                            PrefUtils.putString(context, "USER_info", json);

                            // The report runs in the background, so signUpCallback fires without
                            // waiting for it.
                            checkOnlineStatus(context, json);
                            if (signUpCallback != null) {
                                signUpCallback.onComplete();
                            }
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Every requested field ends up in the stored and reported profile JSON.
        parameters.putString("fields", "id,name,link,birthday,gender,locale,updated_time,timezone,verified,age_range");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Runs reportAccountInfo on a pool thread and stores its result as the online flag; no
     * listener is notified.
     */
    public static void checkOnlineStatus(final Context context, final String info) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                boolean flag = reportAccountInfo(context, info);
                PrefUtils.putBoolean(context, "user_is_online", flag);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public static void loginWithPublicProfile(Fragment fragmentActivity) {
        LoginManager.getInstance().logInWithReadPermissions(fragmentActivity, Arrays.asList("public_profile"));
    }

    /**
     * A null callback does nothing; otherwise the callback is registered on the shared manager,
     * which is reused while it has not yet been consumed by onActivityResult.
     */
    public static void handleFacebookToken(FacebookCallback<LoginResult> accessToken) {
        if (accessToken != null) {
            if (callbackManager == null) {
                callbackManager = CallbackManager.Factory.create();
            }
            LoginManager.getInstance().registerCallback(callbackManager, accessToken);
        }
    }

    /**
     * Marks the user as a Google user and starts registration with whatever account key is already
     * stored; the outcome reaches the listener as USER_ONLINE or USER_OFFLINE. With a null
     * listener or no application instance, nothing happens.
     */
    public static void signInWithGoogle(AuthListener listener) {
        if (IMEApplication.getInstance() != null && listener != null) {
            listenerRef = new WeakReference<>(listener);
            PrefUtils.putString(IMEApplication.getInstance(), "USER_TYPE", "Google");
            queryOnlineStatus();
        }
    }

    /**
     * Example: a Google user whose key matches a device account but whose online flag is false
     * gets false; a Facebook user with a valid key and a stored name gets true whatever the flag
     * says.
     */
    public static boolean isSignedIn(Context context) {
        if (context != null) {
            // hasValidAccount may itself erase the stored key, so this call can change state as
            // well as read it.
            if (!hasValidAccount(context)) {
                PrefUtils.putBoolean(context, "user_is_online", false);
                return false;
            } else {
                String accountName = PrefUtils.getString(context, "user_account_name");
                return ("facebook".equals(PrefUtils.getString(context, "USER_TYPE"))
                        && accountName != null) || PrefUtils.getBoolean(context, "user_is_online");
            }
        }
        return false;
    }

    /**
     * Resets every account field that the sign-in methods write and ends the Facebook session.
     */
    public static void clearUserData() {
        IMEApplication imeApplication = IMEApplication.getInstance();
        PrefUtils.putBoolean(imeApplication, "user_is_online", false);
        PrefUtils.putString(imeApplication, "USER_TYPE", null);
        PrefUtils.putString(imeApplication, "user_account_key", null);
        PrefUtils.putString(imeApplication, "user_account_name", null);
        PrefUtils.putString(imeApplication, "USER_info", null);
        UserAccountManager.logOut();
    }

    /**
     * For any type other than "facebook", including none, the stored key must equal the name of a
     * "com.google" account on the device. Without the GET_ACCOUNTS permission the list counts as
     * empty, so the key is erased and false is returned. A key that matches no account is also
     * erased.
     */
    public static boolean hasValidAccount(Context context) {
        if (context != null) {
            String userType = PrefUtils.getString(context, "USER_TYPE");
            if (userType == null || !userType.equals("facebook")) {
                String accountKey = getAccountKey();

                if (accountKey == null || accountKey.isEmpty()) {
                    return false;
                }

                // The stored Google account must still exist on the device
                Account[] accounts = null;
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.GET_ACCOUNTS)
                        == PackageManager.PERMISSION_GRANTED) {
                    AccountManager accountManager = AccountManager.get(context);
                    accounts = accountManager.getAccountsByType("com.google");
                }
                if (accounts == null || accounts.length == 0) {
                    PrefUtils.putString(context, "user_account_key", null);
                    return false;
                }
                for (Account account : accounts) {
                    if (accountKey.equals(account.name)) {
                        return true;
                    }
                }
                PrefUtils.putString(context, "user_account_key", null);
            } else {
                if (!TextUtils.isEmpty(PrefUtils.getString(context, "user_account_key"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * If the user is not signed in, tries to bring them online and always reports
     * USER_SYNC_DICT_FAILED, because success is not set on that branch. Otherwise uploads the
     * local dictionary and may replace it with the server's reply. The return value is always
     * false; the real result only reaches the listener.
     */
    public static boolean refreshLoginState(AuthListener listener) {
        if (IMEApplication.getInstance() != null && listener != null) {
            listenerRef = new WeakReference<>(listener);
            new AsyncTask<Void, Void, Void>() {
                // Written on the pool thread and read in onPostExecute; AsyncTask runs these one
                // after the other.
                boolean success = false;

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        if (IMEApplication.getInstance() != null) {
                            if (!isSignedIn(IMEApplication.getInstance())) {
                                boolean flag;
                                if ("facebook".equals(PrefUtils.getString(IMEApplication.getInstance(), "USER_TYPE"))) {
                                    flag = reportAccountInfo(IMEApplication.getInstance(), null);
                                } else {
                                    flag = registerAccount(IMEApplication.getInstance());
                                }
                                PrefUtils.putBoolean(IMEApplication.getInstance(), "user_is_online", flag);
                            } else {
                                // Form fields: a is the encoded account key and b is the encoded
                                // dictionary for the keyboard's current dictionary key; a null
                                // LatinIME.instance throws here and ends as failure.
                                HttpUrl u = HttpUrl.parse(
                                        serverUrl + "collectiondicStr.kb.php");
                                String str = "a=" + CodecUtils.encode(getEncodedAccountKey())
                                        + "&b=" + CodecUtils.encodeDictionary(SettingsStore.getDictionaryString(
                                                IMEApplication.getInstance(), LatinIME.instance.getDictionaryKey()));
                                RequestBody body = RequestBody.create(MediaType.parse(
                                        "application/x-www-form-urlencoded"), str);
                                okhttp3.Call call = RequestManager.getInstance().newCall(u, body, null);
                                Response response = call.execute();
                                // The body "succ" means the upload was accepted; any other 200
                                // body is decoded and, if that gives non-null, overwrites the
                                // local dictionary. A non-200 reply is closed and counts as
                                // failure.
                                if (response.code() == 200) {
                                    String result = response.body().string();
                                    if (result.equals("succ")) {
                                        success = true;
                                    } else {
                                        result = CodecUtils.decode(result);
                                        if (result != null) {
                                            SettingsStore.putDictionaryString(IMEApplication.getInstance(),
                                                    LatinIME.instance.getDictionaryKey(), result);
                                            success = true;
                                        }
                                    }
                                } else {
                                    response.close();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, including network errors, is reported to the listener as
                        // a sync failure.
                        success = false;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // The message is dropped if no listener is set or it has been collected.
                    if (listenerRef != null && listenerRef.get() != null) {
                        Message message = new Message();
                        if (success) {
                            message.what = UserAccountManager.USER_SYNC_DICT_SUCCESS;
                        } else {
                            message.what = UserAccountManager.USER_SYNC_DICT_FAILED;
                        }
                        listenerRef.get().onMessage(message);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return false;
    }

    public static String getAccountKey() {
        return PrefUtils.getString(IMEApplication.getInstance(), "user_account_key");
    }

    /**
     * Builds the device id, encoded account key, profile info and package name into a map for
     * AdManager.report. The info comes from the argument, else the stored USER_info, else an empty
     * string. Exceptions from the report are swallowed. Whatever happens, it stores the online
     * flag as false and returns false, so checkOnlineStatus and refreshLoginState record Facebook
     * users as offline through this path.
     */
    private static boolean reportAccountInfo(Context context, String info) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("deviceUid", EmojiUtils.getDeviceId(context));
            params.put("accountId", UserAccountManager.getEncodedAccountKey());
            String accountInfo = info;
            if (accountInfo == null) {
                accountInfo = PrefUtils.getString(context, "USER_info");
            }
            if (accountInfo == null) {
                accountInfo = "";
            }
            params.put("accountInfo", accountInfo);
            params.put("source", "facebook");
            params.put("packageName", context.getPackageName());

            com.kika.pluto.ad.AdManager.report(params);
        } catch (Exception ignored) {
        }
        PrefUtils.putBoolean(context, "user_is_online", false);
        return false;
    }

    /**
     * Unlike the other entry points, this accepts a null listener; the weak reference then simply
     * yields nothing in onPostExecute.
     */
    public static boolean fetchDictionary(AuthListener listener) {
        if (IMEApplication.getInstance() != null) {
            listenerRef = new WeakReference<>(listener);
            // Registration starts in parallel when signed out, so the same listener can receive
            // USER_ONLINE or USER_OFFLINE as well as the dictionary result, in either order.
            if (!isSignedIn(IMEApplication.getInstance())) {
                queryOnlineStatus();
            }
            new AsyncTask<Void, Void, Void>() {
                boolean success = false;

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        if (IMEApplication.getInstance() != null) {
                            HttpUrl u = HttpUrl.parse(serverUrl + "dictionaryStr.kb.php");
                            // Only the account key is sent; the reply is handled like the upload
                            // reply in refreshLoginState, so a decodable body replaces the local
                            // dictionary.
                            String str = "a=" + CodecUtils.encode(getEncodedAccountKey());
                            RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), str);
                            Response response = RequestManager.getInstance().newCall(u, body, null).execute();
                            if (response.code() == 200) {
                                String result = response.body().string();
                                if (result.equals("succ")) {
                                    success = true;
                                } else {
                                    result = CodecUtils.decode(result);
                                    if (result != null) {
                                        SettingsStore.putDictionaryString(IMEApplication.getInstance(),
                                                LatinIME.instance.getDictionaryKey(), result);
                                        success = true;
                                    }
                                }
                            } else {
                                response.close();
                            }
                        }
                    } catch (Exception e) {
                        success = false;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (listenerRef != null && listenerRef.get() != null) {
                        Message message = new Message();
                        if (success) {
                            message.what = UserAccountManager.USER_UPDATE_DICT_SUCCESS;
                        } else {
                            message.what = UserAccountManager.USER_UPDATE_DICT_FAILED;
                        }
                        listenerRef.get().onMessage(message);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return false;
    }

    /**
     * Falls back from name to key to an empty string. Anything longer than 18 characters is cut to
     * 17 plus "...", so a 20-character name shows as 20 characters, while an 18-character one is
     * kept whole.
     */
    public static String getDisplayName() {
        String userName = PrefUtils.getString(IMEApplication.getInstance(), "user_account_name");
        if (TextUtils.isEmpty(userName)) {
            userName = PrefUtils.getString(IMEApplication.getInstance(), "user_account_key");
        }
        if (!TextUtils.isEmpty(userName)) {
            if (userName.length() > 18) {
                userName = userName.substring(0, 17) + "...";
            }
        } else {
            userName = "";
        }
        return userName;
    }

    /**
     * Blocks on the network, so it is only called from pool threads. Fields: regid is the Firebase
     * token or empty, clientid is the device id, and account is the encoded key. The result counts
     * as online only for a 200 reply whose body is exactly "succ". Exceptions are logged and count
     * as offline, and the result is always stored as the online flag.
     */
    private static boolean registerAccount(Context context) {
        String fireBaseToken = FirebaseInstanceId.getInstance().getToken();

        HttpUrl u = HttpUrl.parse(serverUrl + "register.kb.php");
        FormBody formBody = new FormBody.Builder()
                .add("regid", fireBaseToken != null ? fireBaseToken : "")
                .add("clientid", EmojiUtils.getDeviceId(context))
                .add("account", UserAccountManager.getEncodedAccountKey())
                .build();
        okhttp3.Call call = RequestManager.getInstance().newCall(u, formBody, null);
        boolean state = false;
        try {
            Response response = call.execute();
            if (response != null && response.code() == 200
                    && "succ".equals(response.body().string())) {
                state = true;
            } else if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            LogUtils.logException("UserOnline", e, false);
        }
        PrefUtils.putBoolean(context, "user_is_online", state);
        return state;
    }

    /**
     * Passes the stored key through FileNameUtils.toFileName; every server request identifies the
     * user by this value.
     */
    public static String getEncodedAccountKey() {
        return FileNameUtils.toFileName(getAccountKey());
    }

    public static String getUserType() {
        return PrefUtils.getString(IMEApplication.getInstance(), "USER_TYPE");
    }

    /**
     * Runs registerAccount on a pool thread and turns its result into USER_ONLINE or USER_OFFLINE
     * for the current listener.
     */
    private static void queryOnlineStatus() {
        if (IMEApplication.getInstance() != null) {
            new AsyncTask<Void, Void, Void>() {
                boolean success = false;
                @Override
                protected Void doInBackground(Void... voids) {
                    success = registerAccount(IMEApplication.getInstance());
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (listenerRef != null && listenerRef.get() != null) {
                        Message message = new Message();
                        if (success) {
                            message.what = UserAccountManager.USER_ONLINE;
                        } else {
                            message.what = UserAccountManager.USER_OFFLINE;
                        }
                        listenerRef.get().onMessage(message);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Called by fetchFacebookProfile once the profile is stored, before the background report has
     * finished.
     */
    public interface SignUpCallback {
        void onComplete();
    }

    /**
     * Receives each result on the main thread from onPostExecute; message.what is one of the six
     * codes declared at the top of the class.
     */
    public interface AuthListener {
        void onMessage(Message message);
    }
}
