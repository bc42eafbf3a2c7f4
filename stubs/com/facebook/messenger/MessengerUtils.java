package com.facebook.messenger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Messenger SDK's MessengerUtils: shares content to the Messenger app through
 * intents on this device (or opens its store page when Messenger is missing) and reads the thread
 * parameters Messenger sends when it opens the app. Nothing goes to a server.
 */
public class MessengerUtils {

    public static final String PACKAGE_NAME = "com.facebook.orca";
    public static final String EXTRA_PROTOCOL_VERSION = "com.facebook.orca.extra.PROTOCOL_VERSION";
    public static final String EXTRA_APP_ID = "com.facebook.orca.extra.APPLICATION_ID";
    public static final String EXTRA_REPLY_TOKEN_KEY = "com.facebook.orca.extra.REPLY_TOKEN";
    public static final String EXTRA_THREAD_TOKEN_KEY = "com.facebook.orca.extra.THREAD_TOKEN";
    public static final String EXTRA_METADATA = "com.facebook.orca.extra.METADATA";
    public static final String EXTRA_EXTERNAL_URI = "com.facebook.orca.extra.EXTERNAL_URI";
    public static final String EXTRA_PARTICIPANTS = "com.facebook.orca.extra.PARTICIPANTS";
    public static final String EXTRA_IS_REPLY = "com.facebook.orca.extra.IS_REPLY";
    public static final String EXTRA_IS_COMPOSE = "com.facebook.orca.extra.IS_COMPOSE";
    public static final int PROTOCOL_VERSION_20150314 = 20150314;
    public static final String ORCA_THREAD_CATEGORY_20150314 = "com.facebook.orca.category.PLATFORM_THREAD_20150314";

    private static final String APP_LINK_DATA = "al_applink_data";

    /** Sends the content to Messenger, or opens Messenger's store page when it is not installed. */
    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        // Only the package's presence is checked, while the SDK also asks the installed Messenger
        // which protocol versions it supports and opens the store page when 20150314 is not among
        // them.
        if (!hasMessengerInstalled(activity)) {
            openMessengerInPlayStore(activity);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage(PACKAGE_NAME);
        intent.putExtra(Intent.EXTRA_STREAM, params.uri);
        intent.setType(params.mimeType);
        // The SDK also adds the Facebook app id under EXTRA_APP_ID here and in the reply result;
        // this stub never sets it.
        intent.putExtra(EXTRA_PROTOCOL_VERSION, PROTOCOL_VERSION_20150314);
        intent.putExtra(EXTRA_METADATA, params.metaData);
        intent.putExtra(EXTRA_EXTERNAL_URI, params.externalUri);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Ends a reply flow that Messenger started: returns the content to Messenger as the
     * activity's result and finishes. Outside a reply flow the result is "canceled".
     */
    public static void finishShareToMessenger(Activity activity, ShareToMessengerParams params) {
        Intent original = activity.getIntent();
        Set<String> categories = original == null ? null : original.getCategories();
        if (categories == null || !categories.contains(ORCA_THREAD_CATEGORY_20150314)) {
            activity.setResult(Activity.RESULT_CANCELED, null);
            activity.finish();
            return;
        }
        Bundle extras = appLinkExtras(original);
        Intent result = new Intent();
        result.putExtra(EXTRA_PROTOCOL_VERSION, PROTOCOL_VERSION_20150314);
        result.putExtra(EXTRA_THREAD_TOKEN_KEY, extras.getString(EXTRA_THREAD_TOKEN_KEY));
        result.setDataAndType(params.uri, params.mimeType);
        result.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        result.putExtra(EXTRA_METADATA, params.metaData);
        result.putExtra(EXTRA_EXTERNAL_URI, params.externalUri);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    /** The thread parameters when Messenger opened the app for a reply or compose, else null. */
    public static MessengerThreadParams getMessengerThreadParamsForIntent(Intent intent) {
        Set<String> categories = intent.getCategories();
        if (categories == null || !categories.contains(ORCA_THREAD_CATEGORY_20150314)) {
            return null;
        }
        Bundle extras = appLinkExtras(intent);
        String threadToken = extras.getString(EXTRA_THREAD_TOKEN_KEY);
        String metadata = extras.getString(EXTRA_METADATA);
        String participants = extras.getString(EXTRA_PARTICIPANTS);
        MessengerThreadParams.Origin origin = extras.getBoolean(EXTRA_IS_REPLY)
                ? MessengerThreadParams.Origin.REPLY_FLOW
                : extras.getBoolean(EXTRA_IS_COMPOSE)
                ? MessengerThreadParams.Origin.COMPOSE_FLOW : MessengerThreadParams.Origin.UNKNOWN;
        return new MessengerThreadParams(origin, threadToken, metadata, parseParticipants(participants));
    }

    public static boolean hasMessengerInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openMessengerInPlayStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no app handles market links this gives up silently, where the SDK retries with the
        // store's web page.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private static Bundle appLinkExtras(Intent intent) {
        Bundle appLinkData = intent.getBundleExtra(APP_LINK_DATA);
        Bundle extras = appLinkData == null ? null : appLinkData.getBundle("extras");
        if (extras == null) {
            extras = intent.getExtras();
        }
        return extras == null ? new Bundle() : extras;
    }

    private static List<String> parseParticipants(String participants) {
        if (participants == null || participants.trim().isEmpty()) {
            return Collections.emptyList();
        }
        List<String> list = new ArrayList<>();
        for (String participant : Arrays.asList(participants.split(","))) {
            list.add(participant.trim());
        }
        return list;
    }
}
