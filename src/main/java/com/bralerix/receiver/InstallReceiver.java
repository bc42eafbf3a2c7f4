/*
 * Fans a single install broadcast out to four handlers in a fixed order, each given the same
 * context and intent; the three receiver objects are created fresh for every broadcast.
 */
package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.bralerix.application.AppInstallHandler;
import com.bralerix.datacollect.receiver.ReferrerReceiver;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppInstallHandler.handleInstall(context, intent);
        (new ReferrerReceiver()).onReceive(context, intent);
        (new AppInstallReferrerReceiver()).onReceive(context, intent);
        (new CampaignTrackingReceiver()).onReceive(context, intent);
    }
}
