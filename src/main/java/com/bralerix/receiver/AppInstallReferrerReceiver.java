/*
 * Logs the referrer extra of the store's INSTALL_REFERRER broadcast as one StatsReporter event;
 * null intents, other actions and missing or empty referrers log nothing.
 */
package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bralerix.inputmethod.stats.StatsReporter;

/**
 * Reports the install referrer of the store's install broadcast as an event.
 */
public class AppInstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            return;
        }
        // getStringExtra gives null when the extra is absent, and TextUtils.isEmpty treats null
        // and "" alike.
        String referrer = intent.getStringExtra("referrer");
        if (!TextUtils.isEmpty(referrer)) {
            StatsReporter.logEvent(context, "app", "install_referrer", "tech", "referrer", referrer);
        }
    }
}
