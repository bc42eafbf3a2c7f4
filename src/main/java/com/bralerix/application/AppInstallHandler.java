package com.bralerix.application;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bralerix.launch.MauiManager;

/**
 * Handles the store's install-referrer broadcast: a referrer from the companion app turns on
 * companion-app mode (MauiManager).
 */
public class AppInstallHandler {
    public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    public static void handleInstall(Context context, Intent intent) {
        if (intent == null || !ACTION_INSTALL_REFERRER.equals(intent.getAction())) {
            return;
        }
        String referrer = intent.getStringExtra("referrer");
        if (!TextUtils.isEmpty(referrer)) {
            MauiManager.getInstance().parseReferrer(context, referrer);
        }
    }
}
