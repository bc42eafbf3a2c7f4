/*
 * Schedules a promotional notification 30 seconds after each broadcast, provided the promo gates
 * pass and at least five days have passed since the stored last-used time. A new broadcast cancels
 * any task still pending in this receiver instance before deciding again. The gates in
 * canShowNotification are checked both when scheduling and again when the task runs. Showing a
 * notification updates the push count, promo resource index, last-used time and no-click count
 * held by PromoHelper, and logs two stats events.
 */
package com.bralerix.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.android.inputmethod.latin.settings.SettingsManager;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.launch.SetupWizardState;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.PromoHelper;

import java.util.Calendar;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    private static class NotificationTask implements Runnable {
        private Context appContext;
        private int iconResId;
        private String title;
        private String content;

        /**
         * Promo icon, title and message are read now, at scheduling time; only the gates are
         * re-checked when the task runs.
         */
        NotificationTask(Context context) {
            super();
            this.iconResId = PromoHelper.getIconResId(context, R.mipmap.b);
            this.title = PromoHelper.getPromoTitle(context);
            this.content = PromoHelper.getPromoMessage(context);
            this.appContext = context.getApplicationContext();
        }

        @Override public void run() {
            if (this.content != null && canShowNotification(this.appContext)) {
                createNotification(this.appContext, this.iconResId, this.title, this.content);
            }
        }
    }

    private static boolean isActiveHours() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Local-time window from 09:00 to 21:59; hour 21 passes and hour 22 fails.
        return hour >= 9 && hour < 22;
    }

    private static void createNotification(Context context, int iconResId, String title, String content) {
        // The count is raised and saved before the notification is built, so the first
        // notification carries "1"; the index extra is read before advanceResIndex moves it on.
        int pushCount = PromoHelper.getPushCount(context) + 1;
        PromoHelper.setPushCount(context, pushCount);
        String str_count = String.valueOf(pushCount);
        String str_text = String.valueOf(PromoHelper.getResIndex(context));

        Intent intent = new Intent(context, NavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("from_silent_push", true);
        intent.putExtra("from_silent_push_count", str_count);
        intent.putExtra("from_silent_push_text", str_text);
        // Request code 0 with FLAG_UPDATE_CURRENT means each new notification replaces the extras
        // of the previous pending intent.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, IMEApplication.NOTIFICATION_CHANNEL);
        mBuilder.setSmallIcon(R.drawable.ll)
                .setAutoCancel(true)
                .setContentIntent(pi)
                .setPriority(2)
                .setContentText(content)
                .setContentTitle(title)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconResId));
        // Id 0 is fixed, so a new notification replaces an earlier one that is still showing.
        mNotificationManager.notify(0, mBuilder.build());
        PromoHelper.advanceResIndex(context);

        PromoHelper.saveLastUsedTime(context);

        // This counter feeds the limit in canShowNotification: once it reaches 2, no further
        // notification passes.
        PromoHelper.setPushNoClickCount(context, PromoHelper.getPushNoClickCount(context) + 1);

        Analytics.Extra extra = Analytics.newExtra();
        extra.putExtra("count", str_count);
        extra.putExtra("text", str_text);
        StatsReporter.logEvent(context, "push", "notification", "item", extra);
        StatsReporter.logEvent(context, "push_notification", "show", "page", extra);
    }

    private static boolean canShowNotification(Context context) {
        return SettingsManager.isPushKeyEnabled() &&
                isActiveHours() &&
                EmojiUtils.isEnabled(context) &&
                SetupWizardState.isImeNotReady(context) &&
                (PromoHelper.getPushNoClickCount(context) < 2);
    }

    private long daysSinceInstall(Context context) {
        long lastUsedTime = PromoHelper.getLastUsedTime(context);
        if (0 != lastUsedTime) {
            long now = System.currentTimeMillis();
            // Whole days by integer division, so 5.5 days in milliseconds gives 5. With nothing
            // stored (0) it yields 0, which fails the five-day check.
            return (now - lastUsedTime) / (24 * 60 * 60 * 1000);
        }
        return 0;
    }

    /**
     * Bound to the looper of the thread that constructs the receiver; pendingTask lives only as
     * long as this instance.
     */
    private Handler handler = new Handler();
    private NotificationTask pendingTask;

    @Override public void onReceive(final Context context, Intent intent) {
        if (context == null || context.getResources() == null) {
            return;
        }

        if (null != this.pendingTask) {
            handler.removeCallbacks(this.pendingTask);
            this.pendingTask = null;
        }

        if (canShowNotification(context) && (int) daysSinceInstall(context) >= 5) {
            this.pendingTask = new NotificationTask(context);
        }

        if (null != this.pendingTask) {
            handler.postDelayed(this.pendingTask, 1000L * 30);
        }
    }
}
