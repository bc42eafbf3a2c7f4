package com.bralerix.datacollect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bralerix.util.PrefUtils;

/**
 * Keeps the install referrer the store sends with its install broadcast, so that later checks
 * (e.g. MauiManager.getStarReferral) can read it.
 */
public class ReferrerReceiver extends BroadcastReceiver {
    private static final String PREF_REFERRER = "install_referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            return;
        }
        String referrer = intent.getStringExtra("referrer");
        if (!TextUtils.isEmpty(referrer)) {
            PrefUtils.putString(context, PREF_REFERRER, referrer);
        }
    }

    /** The saved referrer, or null before any install broadcast. */
    public static String getReferrer(Context context) {
        return PrefUtils.getString(context, PREF_REFERRER, null);
    }
}
