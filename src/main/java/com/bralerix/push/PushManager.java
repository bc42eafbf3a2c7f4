/*
 * Turns incoming push payloads into Android notifications or data-only actions. registerMessage
 * parses the JSON content and validates it, then does one of four things: shows it at once
 * (trigger condition 101), saves it with a serialized intent URI to PushMessageStore, uploads
 * data, or applies red-dot flags. checkSavedMessages later looks stored messages up by trigger
 * value and schedules the first notification-type match. Parsing, validation and storage run on
 * one background executor, while scheduleMessage hands notifyMessage to a main-thread handler,
 * which checks settings, time window and preconditions before posting. The plain style reposts one
 * notification id as Glide delivers pictures, sharing load flags and soft bitmap references across
 * callbacks.
 */
package com.bralerix.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.RemoteViews;

import okhttp3.HttpUrl;
import okhttp3.Request;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.android.inputmethod.latin.hotword.HotWordDownloader;
import com.android.inputmethod.latin.hotword.HotWordSettings;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.android.inputmethod.latin.utils.ImeStatusUtils;
import com.remotecfg.config.ConfigManager;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.datacollect.agent.DataAgent;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.modularization.Font;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.WebPageActivity;
import com.bralerix.util.BitmapTinter;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.FileUtils;
import com.bralerix.util.LogUtils;
import com.bralerix.util.PrefUtils;
import com.bralerix.util.RegionUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton; every field below is shared by all messages it handles, including the image-loading
 * state of the most recent plain-style notification.
 */
public class PushManager {
    /**
     * Log tag checked through LogUtils.isLoggable before each debug or error line.
     */
    private static final String TAG = LogUtils.makeTag("FCM");
    /**
     * Application context taken once when the singleton is built; used for system services,
     * resources, Glide, file paths and stats.
     */
    private Context context = IMEApplication.getInstance();
    /**
     * Bound to the main looper, so every scheduled notifyMessage and every Glide load started from
     * loadImageAndShow runs on the UI thread.
     */
    private Handler handler;
    /**
     * One worker thread: registerMessage and checkSavedMessages tasks run one at a time in
     * submission order, so a message registered earlier is inserted before a later check looks for
     * it.
     */
    private ExecutorService executor;
    /**
     * Set for each plain-style notification from whether its icon URL is non-empty; with
     * hasBigPicture it tells recycleBitmaps which loads to wait for.
     */
    private boolean hasLargeIcon;
    private boolean hasBigPicture;
    /**
     * Set true when the matching Glide load finishes, success or failure; this class only ever
     * sets them to true.
     */
    private boolean largeIconLoaded;
    private boolean bigPictureLoaded;
    /**
     * Soft references to the bitmaps last shown, so a later Glide callback can repost with both
     * pictures; recycleBitmaps clears them once the awaited loads are done.
     */
    private SoftReference<Bitmap> largeIconRef;
    private SoftReference<Bitmap> bigPictureRef;
    /**
     * pubId of the most recent notifyMessage call; showExpandedNotification posts under this id,
     * so updates from image callbacks replace that notification.
     */
    private int notificationId;

    /**
     * Only ordinal values are used: to_theme sends 4 as push_type in buildIntent case 5, so
     * reordering the constants changes that number.
     */
    private enum PushTarget {
        open_app,
        to_theme_base,
        to_emoji,
        to_font,
        to_theme,
        open_web,
        to_app_store
    }

    private static PushManager instance;

    /**
     * Private so getInstance is the only way to create the handler and executor.
     */
    private PushManager() {
        handler = new Handler(Looper.getMainLooper());
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Lazily creates the one instance; synchronized so concurrent first calls from different
     * threads still get the same object.
     */
    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }

        return instance;
    }

    /**
     * Looks up stored messages whose trigger condition equals trigCondition and schedules a
     * message only if its msgType is 1, 6 or 7; the rest stay in the store untouched. A null list
     * does nothing.
     */
    private void checkByTrigger(int trigCondition) {
        List<PushMessage> msgList = PushMessageStore.getInstance().findByTrigCondition(trigCondition);
        if (msgList != null) {
            if (LogUtils.isLoggable(TAG)) {
                Log.d(TAG, "doCheckByTrigCondition() msg list size: " + msgList.size());
            }

            // Only the first matching message is scheduled.
            for (PushMessage m : msgList) {
                if (isTimedTrigger(m)) {
                    // false means trigDelay is honoured, e.g. trigDelay 30 posts after 30000 ms.
                    scheduleMessage(m, false);
                    break;
                }
            }
        }
    }

    /**
     * Posts a fully built notification under pubId and, unless isReportable rejects the id, logs a
     * notify event to StatsReporter and AnalyticsTracker. Any exception, such as a failing system
     * call, is logged and reported as notify_fail instead of reaching the handler or download
     * thread.
     */
    private void showNotification(int pubId, NotificationCompat.Builder builder, Notification notification) {
        try {
            // Locate and cast the NotificationManager service
            NotificationManager firNotificationManager =
                    (NotificationManager) context.getSystemService(
                            Context.NOTIFICATION_SERVICE
                    );
            // The same pubId replaces an earlier notification with that id rather than adding a
            // second one.
            firNotificationManager.notify(pubId, notification);

            // Clear vibration and sound on the builder after posting.
            builder.setVibrate((long[]) null);
            // The posted notification keeps its own sound and vibration; these resets only affect
            // later builds from this shared builder.
            builder.setSound((Uri) null);

            // 99999999 is the only id isReportable rejects; every other id gets a notify event.
            if (isReportable(pubId)) {
                Analytics.Extra extra = Analytics.newExtra();
                extra.putExtra("push_id", String.valueOf(pubId));
                StatsReporter.logEvent(
                        context, "push", "notify",
                        "tech", extra
                );
                AnalyticsTracker.getInstance().logEventTargets("push_message_notify", extra.getBundle(), 2);
            }
        } catch (Exception e) {
            LogUtils.logException(e, false);
            // err_msg may be null when the exception carries no message.
            StatsReporter.logEvent(
                    context, "push", "notify_fail",
                    "tech", Analytics.newExtra()
                            .putExtra("push_id", String.valueOf(pubId))
                            .putExtra("err_msg", e.getMessage())
            );
        }
    }

    /**
     * Shows a single-image notification: builds the builder's standard notification, then swaps
     * its collapsed content view for the R.layout.f6 layout with the bitmap placed in R.id.rn.
     */
    private void showImageNotification(final int pubId, final NotificationCompat.Builder builder , Bitmap bitmap) {
        Notification notification = builder.build();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.f6);
        remoteViews.setImageViewBitmap(R.id.rn, bitmap);
        // Assigning contentView after build replaces the collapsed layout; only the bitmap set
        // above is filled into it.
        notification.contentView = remoteViews;
        showNotification(pubId, builder, notification);
    }

    /**
     * Glide must be started from the main thread, so the load is posted to the handler;
     * notifyMessage itself already runs there when scheduled.
     */
    private void loadImageAndShow(final int pubId, final NotificationCompat.Builder builder, final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Glide.with(context)
                        .load(url)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                // Only a non-null bitmap produces a notification.
                                if (bitmap != null) {
                                    showImageNotification(pubId, builder, bitmap);
                                }
                            }
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                // A failed load posts nothing, so the msgType 6 message does not
                                // appear or get reported; for non-101 triggers notifyMessage has
                                // already deleted its stored copy.
                                super.onLoadFailed(e, errorDrawable);
                            }
                        });
            }
        });
    }

    /**
     * Fills the R.layout.f7 content view with the title and up to six downloaded files. Each image
     * view is set only when its file exists, so an empty URL or an unwritten file leaves that slot
     * as the layout defines it.
     */
    private void showImagesNotification(int pubId, NotificationCompat.Builder builder, String title, File icon
            , File img1, File img2, File img3, File img4, File img5) {
        Notification notification = builder.build();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.f7);
        views.setTextViewText(R.id.rp, title);

        if(FileUtils.exists(icon)) {
            // Uri.parse of an absolute path gives a scheme-less Uri holding the file path.
            views.setImageViewUri(R.id.ro, Uri.parse(icon.getAbsolutePath()));
        }

        if(FileUtils.exists(img1)) {
            views.setImageViewUri(R.id.rq, Uri.parse(img1.getAbsolutePath()));
        }

        if(FileUtils.exists(img2)) {
            views.setImageViewUri(R.id.rr, Uri.parse(img2.getAbsolutePath()));
        }

        if(FileUtils.exists(img3)) {
            views.setImageViewUri(R.id.rs, Uri.parse(img3.getAbsolutePath()));
        }

        if(FileUtils.exists(img4)) {
            views.setImageViewUri(R.id.rt, Uri.parse(img4.getAbsolutePath()));
        }

        if(FileUtils.exists(img5)) {
            views.setImageViewUri(R.id.ru, Uri.parse(img5.getAbsolutePath()));
        }

        // Called from the download thread; NotificationManager.notify may be called from any
        // thread.
        notification.contentView = views;
        showNotification(pubId, builder, notification);
    }

    /**
     * Posts or updates the plain-style notification under the notificationId field. It adds the
     * large icon when one is given. When a big picture is given it switches to BigPictureStyle,
     * copying the title and text out of a throwaway build so the expanded view shows them. Called
     * once with the fallback icon and again from each Glide callback, each call replacing the same
     * notification.
     */
    private void showExpandedNotification(NotificationCompat.Builder builder, Bitmap iconBitmap, Bitmap bigPictureBitmap) {
        if (iconBitmap != null) {
            builder.setLargeIcon(iconBitmap);
        }

        if (bigPictureBitmap != null) {
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            // builder.build() runs twice here just to read EXTRA_TITLE and EXTRA_TEXT from the
            // built notification's extras.
            style.setBigContentTitle(NotificationCompat.getExtras(builder.build()).getCharSequence(NotificationCompat.EXTRA_TITLE));
            style.setSummaryText(NotificationCompat.getExtras(builder.build()).getCharSequence(NotificationCompat.EXTRA_TEXT));
            style.bigPicture(bigPictureBitmap);
            // Replaces the BigTextStyle set in notifyMessage; because the builder is shared, later
            // calls without a big picture keep this style.
            builder.setStyle(style);
        }

        // Locate and cast the NotificationManager service
        NotificationManager firNotificationManager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE
                );
        // Builds an anonymous Notification object from the builder, and passes it to the NotificationManager
        firNotificationManager.notify(notificationId, builder.build());

        // Cleared after the first post so the reposts from image callbacks update silently instead
        // of ringing or vibrating again.
        builder.setVibrate((long[]) null);
        builder.setSound((Uri) null);
    }

    /**
     * Runs notifyMessage on the main thread, either right away or after trigDelay seconds. The
     * delay applies only when scheduleNow is false and trigDelay is non-zero; registerMessage
     * passes true for trigger 101, checkByTrigger passes false.
     */
    private void scheduleMessage(PushMessage message, boolean scheduleNow) {
        if (!scheduleNow && message.trigDelay != 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyMessage(message);
                }
            }, message.trigDelay * 1000);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyMessage(message);
                }
            });
        }
    }

    /**
     * Gatekeeper used by notifyMessage: a message passes only when the push setting is on or its
     * force flag is 1. It must then be inside its time window (not checked for trigger 101) and
     * pass checkPreCondition2. Example: push disabled and force 0 return false without any other
     * check. Push enabled, trigger 5 and a window already over also return false, and
     * isInTimeRange deletes the message too.
     */
    private boolean canExecute(PushMessage msg) {
        boolean canExec = false;

        boolean pushEnable = SettingsManager.isPushKeyEnabled();
        int msgForce = msg.force;
        if (pushEnable || msgForce == 1) {
            // Check start time and end time.
            // Note: It doesn't need to check time if trigCondition is time trigger.
            if (msg.trigCondition != 101
                    && !isInTimeRange(msg, msg.startTime, msg.endTime)) {
                if (LogUtils.isLoggable(TAG)) {
                    Log.d(TAG, "checkBeforeExec() time is not among [startTime, endTime].");
                }
            } else if (!checkPreCondition2(msg)) {
                if (LogUtils.isLoggable(TAG)) {
                    Log.d(TAG, "checkBeforeExec() check preCondition FALSE.");
                }
            } else {
                canExec = true;
            }
        }

        return canExec;
    }

    /**
     * True only when both times parse to positive millis and now lies strictly between them. An
     * expired or inverted window is reported as delete_invalid_msg and removed from the store by
     * pubId; a window not yet started returns false and keeps the message. Example: start 10:00,
     * end 12:00, now 11:00 gives true; now exactly 10:00 gives false because both comparisons are
     * strict.
     */
    private boolean isInTimeRange(PushMessage msg, String startTime, String endTime) {
        boolean res = false;
        long nowTime = System.currentTimeMillis();
        long startTimeMillis = DateParser.parseTimeMillis(startTime);
        long endTimeMillis = DateParser.parseTimeMillis(endTime);
        // If either parsed value is zero or negative, the message is neither shown nor deleted.
        if (startTimeMillis > 0 && endTimeMillis > 0) {
            if (nowTime > endTimeMillis || endTimeMillis < startTimeMillis) {
                if (LogUtils.isLoggable(TAG)) {
                    Log.e(TAG, "checkStartEndTime() delete invalid data, endTime: " + endTime);
                }
                Analytics.Extra extra = Analytics.newExtra();
                extra.putExtra("push_id", String.valueOf(msg.pubId));
                StatsReporter.logRealtime(
                        context, "push", "delete_invalid_msg",
                        "tech", extra
                );

                // Deleting here means a later checkByTrigger will not find this message again.
                PushMessageStore.getInstance().deleteByPubId(msg.pubId);
            } else if (startTimeMillis > nowTime) {
                // Not in period.
            } else if (nowTime > startTimeMillis && nowTime < endTimeMillis) {
                // In period.
                res = true;
            }
        }

        return res;
    }

    /**
     * Builds and posts the notification for one message, on the main thread via scheduleMessage.
     * Target types 21 and 23 and messages rejected by canExecute are dropped. For trigger 101 the
     * intent is built fresh; otherwise the stored copy is deleted first and its saved intent URI
     * is parsed back. msgType then picks the path. 6 loads one image into a custom layout, and 7
     * downloads up to six files on a new thread. Any other type posts a BigTextStyle notification
     * at once and upgrades it as Glide delivers the icon and big picture.
     */
    @SuppressLint("PrivateResource")
    private void notifyMessage(final PushMessage message) {
        if (null == message
                || message.targetType == 21
                || message.targetType == 23) {
            return;
        }

        if (!canExecute(message)) {
            if (LogUtils.isLoggable(TAG)) {
                Log.d(TAG, "doNotify() check preCondition FALSE.");
            }

            return;
        }

        if (LogUtils.isLoggable(TAG)) {
            Log.d(TAG, "Send message to notification bar, PubId: " + message.pubId);
        }

        try {
            Intent intent;
            if (message.trigCondition == 101) {
                intent = buildIntent(message);
            } else {
                String uri;
                // Deleted before posting, so a stored message is shown at most once even if later
                // steps fail or the URI is empty.
                PushMessageStore.getInstance().deleteByPubId(message.pubId);
                uri = message.notiIntent;
                if (TextUtils.isEmpty(uri)) {
                    return;
                }

                // Reverses the intent.toUri(0) string written by registerMessage; a malformed URI
                // throws URISyntaxException, caught below.
                intent = Intent.parseUri(uri, 0);
            }

            // Stored in the field because showExpandedNotification and the Glide callbacks read it
            // later instead of taking the id as a parameter.
            notificationId = message.pubId;

            // pubId as the request code keeps PendingIntents of different messages apart;
            // FLAG_UPDATE_CURRENT replaces extras when the same pubId is posted again, and
            // FLAG_IMMUTABLE stops the sender from filling in the intent.
            final PendingIntent pendIntent = PendingIntent.getActivity(
                    context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            if (pendIntent != null) {
                // The subtitle, which appears under the text title.
                String contentText = message.subTitle;

                // BigTextStyle lets a long subtitle expand in full; the plain path may later
                // replace it with BigPictureStyle.
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.bigText(contentText);

                final NotificationCompat.Builder firBuilder = new NotificationCompat.Builder(context, IMEApplication.NOTIFICATION_CHANNEL)
                        .setSmallIcon(R.drawable.ll)
                        .setContentTitle(message.title)
                        .setContentText(contentText)
                        .setStyle(style)
                        ;
                // Targets 26 and 27 switch to the R.drawable.lm small icon only when the remote
                // config key news_push_icon equals "1"; the default "0" keeps R.drawable.ll.
                if ((message.targetType == 27
                        || message.targetType == 26)
                        && "1".equals(ConfigManager.getInstance().getString("news_push_icon", "0"))) {
                    firBuilder.setSmallIcon(R.drawable.lm);
                }

                firBuilder.setContentIntent(pendIntent);
                firBuilder.setAutoCancel(true);
                // PRIORITY_MAX applies to older Android; on channel-based versions the channel's
                // importance governs instead.
                firBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

                if (message.remindRing == 1) {
                    firBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }

                if (message.remindShock == 1) {
                    // Pattern {1000, 500}: wait 1000 ms, then vibrate for 500 ms.
                    firBuilder.setVibrate(new long[] {1000, 500});
                }

                // msgType 6 shows only image1; the icon and other image fields are not used on
                // this path.
                if(message.msgType == 6) {
                    // Use Glide to download remote image.
                    loadImageAndShow(message.pubId, firBuilder, message.image1);
                } else if(message.msgType == 7){
                    // Download the remote images on a background thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Creates the image cache directory first so the downloads below have
                            // somewhere to write.
                            FileUtils.ensureDir(FileUtils.getImageCacheDir(context));
                            File icon = null;
                            File img1 = null;
                            File img2 = null;
                            File img3 = null;
                            File img4 = null;
                            File img5 = null;
                            if(!TextUtils.isEmpty(message.icon)) {
                                // Each file name is pubId plus a slot suffix, e.g. pubId 42 gives
                                // 42_icon, then 42_img1 and so on, in the image cache directory.
                                icon = new File(FileUtils.getImageCacheDir(context), message.pubId + "_icon");
                                RequestManager.getInstance().download(new Request.Builder().url(message.icon).build(), icon.getAbsolutePath());
                            }

                            if(!TextUtils.isEmpty(message.image1)) {
                                img1 = new File(FileUtils.getImageCacheDir(context), message.pubId + "_img1");
                                RequestManager.getInstance().download(new Request.Builder().url(message.image1).build(), img1.getAbsolutePath());
                            }

                            if(!TextUtils.isEmpty(message.image2)) {
                                img2 = new File(FileUtils.getImageCacheDir(context), message.pubId + "_img2");
                                RequestManager.getInstance().download(new Request.Builder().url(message.image2).build(), img2.getAbsolutePath());
                            }

                            if(!TextUtils.isEmpty(message.image3)) {
                                img3 = new File(FileUtils.getImageCacheDir(context), message.pubId + "_img3");
                                RequestManager.getInstance().download(new Request.Builder().url(message.image3).build(), img3.getAbsolutePath());
                            }

                            if(!TextUtils.isEmpty(message.image4)) {
                                img4 = new File(FileUtils.getImageCacheDir(context), message.pubId + "_img4");
                                RequestManager.getInstance().download(new Request.Builder().url(message.image4).build(), img4.getAbsolutePath());
                            }

                            if(!TextUtils.isEmpty(message.image5)) {
                                img5 = new File(FileUtils.getImageCacheDir(context), message.pubId + "_img5");
                                RequestManager.getInstance().download(new Request.Builder().url(message.image5).build(), img5.getAbsolutePath());
                            }

                            // Files left null or never written are skipped by
                            // showImagesNotification's existence checks.
                            showImagesNotification(message.pubId, firBuilder, message.title, icon, img1, img2, img3, img4, img5);
                        }
                    }).start();
                } else {
                    // Dimensions from R.dimen.hb and R.dimen.ha size both the bundled fallback
                    // icon and the Glide override below, so the downloaded icon matches the
                    // placeholder.
                    int large_icon_with = context.getResources().getDimensionPixelSize(R.dimen.hb);
                    int large_icon_height = context.getResources().getDimensionPixelSize(R.dimen.ha);
                    String largeIconPath = message.icon;
                    String bigPicturePath = message.image1;

                    // Decoded from R.drawable.w7 and scaled without filtering; a null decode
                    // leaves the first post without a large icon.
                    Bitmap largeIconBitmap = BitmapTinter.decodeResource(context.getResources(), R.drawable.w7);
                    if (largeIconBitmap != null) {
                        largeIconBitmap = Bitmap.createScaledBitmap(largeIconBitmap, large_icon_with,
                                large_icon_height, false);
                    }

                    // Posted immediately with the fallback icon so the message appears even if
                    // every download fails.
                    showExpandedNotification(firBuilder, largeIconBitmap, null);

                    // This path reports notify here because showExpandedNotification, unlike
                    // showNotification, logs nothing.
                    if (isReportable(message.pubId)) {
                        Analytics.Extra extra = Analytics.newExtra();
                        extra.putExtra("push_id", String.valueOf(message.pubId));
                        StatsReporter.logEvent(
                                context, "push", "notify",
                                "tech", extra
                        );
                        AnalyticsTracker.getInstance().logEventTargets("push_message_notify", extra.getBundle(), 2);
                    }

                    // Seeds largeIconRef with the fallback so a big picture arriving first still
                    // shows an icon; bigPictureRef is reset so a picture from an earlier message
                    // is not reused.
                    largeIconRef = new SoftReference<>(largeIconBitmap);
                    bigPictureRef = null;

                    // Load the remote images asynchronously.
                    hasLargeIcon = !TextUtils.isEmpty(largeIconPath);
                    if (hasLargeIcon) {
                        if (LogUtils.isLoggable(TAG)) {
                            Log.d(TAG, "Use download image. imgPath: " + largeIconPath);
                        }
                        // Glide scales the icon to the placeholder size; the callback reposts with
                        // the icon and whatever big picture has already arrived.
                        Glide.with(context)
                                .load(largeIconPath)
                                .asBitmap()
                                .override(large_icon_with, large_icon_height)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                        if (bitmap != null) {
                                            showExpandedNotification(firBuilder, bitmap,
                                                    bigPictureRef != null ? bigPictureRef.get() : null);
                                            largeIconRef = new SoftReference<>(bitmap);
                                        }

                                        // Marked loaded even for a null bitmap so recycleBitmaps
                                        // can still release the references.
                                        largeIconLoaded = true;
                                        recycleBitmaps();
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        super.onLoadFailed(e, errorDrawable);
                                        // Failure leaves the fallback notification in place.
                                        largeIconLoaded = true;
                                        recycleBitmaps();
                                    }
                                });
                    }

                    hasBigPicture = !TextUtils.isEmpty(bigPicturePath);
                    if (hasBigPicture) {
                        if (LogUtils.isLoggable(TAG)) {
                            Log.d(TAG, "Use download bigPicturePath. bigPicturePath: " + bigPicturePath);
                        }
                        // Loaded at full size; the callback reuses the current icon reference,
                        // fallback or downloaded.
                        Glide.with(context)
                                .load(bigPicturePath)
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                        if (bitmap != null) {
                                            showExpandedNotification(firBuilder,
                                                    largeIconRef != null ? largeIconRef.get() : null,
                                                    bitmap);

                                            bigPictureRef = new SoftReference<>(bitmap);
                                        }
                                        bigPictureLoaded = true;
                                        recycleBitmaps();
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        super.onLoadFailed(e, errorDrawable);
                                        bigPictureLoaded = true;
                                        recycleBitmaps();
                                    }
                                });
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e, false);
            // Exceptions from intent parsing, PendingIntent creation or builder setup land here;
            // nothing is posted for that message.
            if (isReportable(message.pubId)) {
                Analytics.Extra extra = Analytics.newExtra();
                extra.putExtra("push_id", String.valueOf(message.pubId));
                extra.putExtra("err_msg", e.getMessage());
                StatsReporter.logRealtime(
                        context, "push", "notify_internal",
                        "tech", extra
                );
            }
        }
    }

    /**
     * Gate for most stats events: returns false only for pubId 99999999.
     */
    private boolean isReportable(int pubId) {
        return pubId != 99999999;
    }

    /**
     * Returns true when the string has an http or https scheme and OkHttp can parse it. No network
     * request is made, so the check is about form only. Example: an https address with a host
     * gives true, an ftp or file address gives false.
     */
    private boolean isUrlReachable(String url) {
        boolean isValid = false;
        if (URLUtil.isNetworkUrl(url)) {
            try {
                if (HttpUrl.parse(url) != null) {
                    isValid = true;
                }
            } catch (Exception e) {
                LogUtils.logException(e, false);
            }
        }

        return isValid;
    }

    /**
     * Maps targetType to the Intent the notification opens, or null when the target is unknown or
     * switched off. Most cases reuse the NavigationActivity base intent with its new-task and
     * clear-task flags and add extras, open_page set to the target type. Types 6 and 24 replace it
     * entirely, and 7 and 8 point it at the com.android.vending store activity. registerMessage
     * serializes the result with toUri(0) and drops the message when it is null.
     */
    private Intent buildIntent(PushMessage message) {
        // Creates an Intent for the Activity
        Intent intent = NavigationActivity.newIntent(context, "push_notif");
        // Sets the Activity to start in a new, empty task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        switch (message.targetType) {
            case 1:
                // open_page repeats the target type so the receiving activity can tell which
                // screen to show.
                intent.setClass(context, NavigationActivity.class);
                intent.putExtra("pub_id", message.pubId);
                intent.putExtra("theme_key", message.targetValue);
                intent.putExtra("position", message.position);
                intent.putExtra("count", message.count);
                intent.putExtra("open_page", 1);
                break;
            case 2:
                intent.setClass(context, NavigationActivity.class);
                intent.putExtra("currentFragment", "theme");
                intent.putExtra("pub_id", message.pubId);
                intent.putExtra("theme_key", message.targetValue);
                intent.putExtra("position", message.position);
                intent.putExtra("count", message.count);
                intent.putExtra("open_page", 2);
                break;
            case 3:
                intent.setClass(context, NavigationActivity.class);
                intent.putExtra("currentFragment", "emoji");
                intent.putExtra("pub_id", message.pubId);
                intent.putExtra("open_page", 3);
                break;
            case 4:
                // When fonts are unsupported the base intent from newIntent is returned without
                // any target extras.
                if (Font.isSupport()) {
                    intent.setClass(context, NavigationActivity.class);
                    intent.putExtra("currentFragment", "fonts");
                    intent.putExtra("pub_id", message.pubId);
                    intent.putExtra("open_page", 4);
                }
                break;
            case 5:
                intent.setClass(context, NavigationActivity.class);
                intent.putExtra("currentFragment", "theme");
                intent.putExtra("pub_id", message.pubId);
                intent.putExtra("open_page", 5);
                intent.putExtra("push_type", PushTarget.to_theme.ordinal());
                intent.putExtra("theme_key", message.themeKey);
                break;
            case 6:
                String url = message.targetValue;
                // A fresh Intent drops the new-task and clear-task flags set above;
                // validateMessage requires targetValue to be non-empty for this target.
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                break;
            case 7:
                String pkgName = message.targetValue;
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + pkgName));
                // Pinning the store activity by class name means the intent resolves only when
                // that app and activity exist on the device.
                intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                break;
            case 8:
                try {
                    String pName = context.getPackageName();
                    // A NumberFormatException from parseInt propagates to the caller's catch;
                    // validateMessage rejects non-integer values with 1011 before storage.
                    int serverVersionCode = Integer.parseInt(message.targetValue);
                    int localVersionCode = context.getPackageManager().getPackageInfo(pName, 0).versionCode;
                    if (LogUtils.isLoggable(TAG)) {
                        Log.d(TAG, "serverVersionCode: " + serverVersionCode
                                + ", localVersionCode:" + localVersionCode);
                    }

                    // Example: server 120 and local 118 open the store page for this app; server
                    // 118 or lower returns null, which makes registerMessage drop a stored-trigger
                    // message.
                    if (serverVersionCode > localVersionCode) {
                        // 打开应用市场，驱动应用更新
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + pName));
                        intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                    } else {
                        intent = null;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtils.logException(e, false);
                }
                break;
            case 21:
                intent.setClass(context, NavigationActivity.class);
                intent.putExtra("currentFragment", "sticker");
                intent.putExtra("pub_id", message.pubId);
                intent.putExtra("open_page", 21);
                break;
            case 22:
                intent.setClass(context, NavigationActivity.class);
                intent.putExtra("pub_id", message.pubId);
                intent.putExtra("open_page", 22);
                break;
            case 23:
                intent.setClass(context, NavigationActivity.class);
                intent.putExtra("pub_id", message.pubId);
                intent.putExtra("open_page", 23);
                intent.putExtra("key", message.targetValue);
                break;
            case 24:
                // targetValue gets the region appended by RegionUtils with "indian", and image2 is
                // handed to WebPageActivity as well.
                intent = WebPageActivity.newIntent(context, message.pubId,
                        RegionUtils.appendRegion(message.targetValue, "indian"), message.image2);
                break;
            case 26:
                // Null when the hot-word feature is off, matching validateMessage's 1012
                // rejection.
                if (HotWordSettings.isHotWordFeatureEnabled()) {
                    intent.setClass(context, NavigationActivity.class);
                    intent.putExtra("pub_id", message.pubId);
                    intent.putExtra("open_page", 26);
                } else {
                    intent = null;
                }
                break;
            case 27:
                if (HotWordSettings.isHotWordFeatureEnabled()) {
                    intent.setClass(context, NavigationActivity.class);
                    intent.putExtra("pub_id", message.pubId);
                    intent.putExtra("newsUrl", message.targetValue);
                    intent.putExtra("newsId", message.themeKey);
                    intent.putExtra("open_page", 27);
                } else {
                    intent = null;
                }
                break;
            case 28:
                intent.setClass(context, NavigationActivity.class);
                intent.putExtra("pub_id", message.pubId);
                intent.putExtra("open_page", 28);
                intent.putExtra("title", message.targetValue);
                intent.putExtra("theme_key", message.themeKey);
                break;
            // Unlisted types, such as 25, give null.
            default:
                intent = null;
                break;
        }

        return intent;
    }

    /**
     * Drops the soft bitmap references once every requested image load has finished, success or
     * failure. Example with both icon and big picture requested: the icon finishing first clears
     * nothing, so the big-picture callback can still reuse it; the big picture finishing then
     * clears both. With neither URL requested, nothing is cleared here.
     */
    private void recycleBitmaps() {
        if (hasLargeIcon && hasBigPicture) {
            if (largeIconLoaded && bigPictureLoaded) {
                if (largeIconRef != null) {
                    largeIconRef.clear();
                    largeIconRef = null;
                }

                if (bigPictureRef != null) {
                    bigPictureRef.clear();
                    bigPictureRef = null;
                }
            }
        } else if (hasLargeIcon) {
            if (largeIconLoaded && largeIconRef != null) {
                largeIconRef.clear();
                largeIconRef = null;
            }
        } else if (hasBigPicture) {
            if (bigPictureLoaded && bigPictureRef != null) {
                bigPictureRef.clear();
                bigPictureRef = null;
            }
        }
    }

    /**
     * Returns 0 when the message may be used, otherwise a code. 1003 is a removal message, which
     * deletes by pubId and reports the outcome. 1006 means already stored, and 1007 means trigger
     * 0. 1010 is an empty target for 6 or 7, 1011 a non-integer version for 8, and 1012 a hot-word
     * target with the feature off. 1014 is an unknown msgType and 1015 an image type with no
     * image. 1016 is a malformed image URL and 1017 an expired or inverted window. Checks run in
     * that order and stop at the first failure.
     */
    private int validateMessage(PushMessage pushMessage) {
        int result = 0;
        int pubId = pushMessage.pubId;

        if (pushMessage.msgType == 4) {
            boolean success = PushMessageStore.getInstance().deleteByPubId(pubId);
            if (success) {
                Analytics.Extra extra = Analytics.newExtra();
                extra.putExtra("push_id", String.valueOf(pubId));
                // Status 1 means the store reported the row deleted, 2 means it reported failure.
                extra.putExtra("remove_msg_status", String.valueOf(1));
                StatsReporter.logRealtime(
                        context, "push", "remove_msg",
                        "tech", extra
                );
            } else {
                Analytics.Extra extra = Analytics.newExtra();
                extra.putExtra("push_id", String.valueOf(pubId));
                extra.putExtra("remove_msg_status", String.valueOf(2));
                StatsReporter.logRealtime(
                        context, "push", "remove_msg",
                        "tech", extra
                );
            }
            result = 1003;
        } else if (3 == pushMessage.msgType
                && (2 == pushMessage.type
                || 4 == pushMessage.type)) {
            // Red dot and resource update data messages need no further checks.
        } else if (pushMessage.trigCondition != 101
                && PushMessageStore.getInstance().findByPubId(pubId) != null) {
            if (LogUtils.isLoggable(TAG)) {
                Log.e(TAG, "Message is exist, and pubId: " + pubId);
            }

            // Trigger 101 messages skip this duplicate check because they are shown at once and
            // never stored.
            result = 1006;
        } else if (0 == pushMessage.trigCondition) {
            if (LogUtils.isLoggable(TAG)) {
                Log.e(TAG, "Trigger condition is invalid!!");
            }

            // 0 is what optInt yields when trigCondition is missing from the JSON.
            result = 1007;
        } else {
            switch (pushMessage.msgType) {
                case 1:
                case 6:
                case 7:
                    int targetType = pushMessage.targetType;
                    // Web and store targets need targetValue: a URL for 6, a package name for 7.
                    if (targetType == 6
                            || targetType == 7) {
                        String targetValue = pushMessage.targetValue;
                        if (TextUtils.isEmpty(targetValue)) {
                            if (LogUtils.isLoggable(TAG)) {
                                Log.e(TAG, "TargetValue is empty for notification msg!!");
                            }

                            result = 1010;
                            // break leaves the switch, so the remaining checks are skipped and
                            // this code is returned.
                            break;
                        }
                    } else if (targetType == 8) {
                        try {
                            Integer.parseInt(pushMessage.targetValue);
                        } catch (Exception e) {
                            if (LogUtils.isLoggable(TAG)) {
                                Log.e(TAG, "TargetValue is not int for notification msg!!");
                            }

                            result = 1011;
                            break;
                        }
                    } else if ((targetType == 26
                            || targetType == 27)
                            && !HotWordSettings.isHotWordFeatureEnabled()) {
                        result = 1012;
                        break;
                    }

                    // Check if exist picture, if yes, check picture's url is valid or not.
                    if (pushMessage.msgType == 6
                            || pushMessage.msgType == 7) {
                        // Both image types need at least one image field set, and every non-empty
                        // one must pass isUrlReachable; any of the six fields satisfies the first
                        // rule, including for msgType 6.
                        String icon = pushMessage.icon;
                        String img1 = pushMessage.image1;
                        String img2 = pushMessage.image2;
                        String img3 = pushMessage.image3;
                        String img4 = pushMessage.image4;
                        String img5 = pushMessage.image5;
                        if (TextUtils.isEmpty(icon)
                                && TextUtils.isEmpty(img1)
                                && TextUtils.isEmpty(img2)
                                && TextUtils.isEmpty(img3)
                                && TextUtils.isEmpty(img4)
                                && TextUtils.isEmpty(img5)) {
                            if (LogUtils.isLoggable(TAG)) {
                                Log.e(TAG, "There is no image!!");
                            }

                            // There is no image, so check failure.
                            result = 1015;
                            break;
                        } else if ((!TextUtils.isEmpty(icon) && !isUrlReachable(icon))
                                || (!TextUtils.isEmpty(img1) && !isUrlReachable(img1))
                                || (!TextUtils.isEmpty(img2) && !isUrlReachable(img2))
                                || (!TextUtils.isEmpty(img3) && !isUrlReachable(img3))
                                || (!TextUtils.isEmpty(img4) && !isUrlReachable(img4))
                                || (!TextUtils.isEmpty(img5) && !isUrlReachable(img5))) {
                            if (LogUtils.isLoggable(TAG)) {
                                Log.e(TAG, "Some url is invalid!!");
                            }

                            result = 1016;
                            break;
                        }
                    }

                    // Check startTime, endTime.
                    if (!TextUtils.isEmpty(pushMessage.startTime)
                            && !TextUtils.isEmpty(pushMessage.endTime)) {

                        // Unlike isInTimeRange, this does not require positive parsed values and
                        // deletes nothing. A window that ends before now or before it starts
                        // yields 1017. Example: an end one hour ago gives 1017; a start tomorrow
                        // with an end next week passes.
                        long nowTime = System.currentTimeMillis();
                        long startTimeMillis = DateParser.parseTimeMillis(pushMessage.startTime);
                        long endTimeMillis = DateParser.parseTimeMillis(pushMessage.endTime);
                        if (nowTime > endTimeMillis || endTimeMillis < startTimeMillis) {
                            if (LogUtils.isLoggable(TAG)) {
                                Log.e(TAG, "startTime, endTime is invalid!!");
                            }

                            result = 1017;
                            break;
                        }
                    }

                    break;
                default:
                    // msgType values outside 1, 6 and 7 reach here, including 3 with a type other
                    // than 2 or 4.
                    result = 1014;
                    break;
            }
        }

        return result;
    }

    /**
     * Checks keyboard and network preconditions; a field of 0 skips its check, and both must pass.
     * Keyboard: 3 always passes, 1 needs this IME to be current, 2 needs it not current, any other
     * value fails. Network: 1 needs network type 1, 2 needs type 0, 3 needs a connection, other
     * values pass.
     */
    private boolean checkPreCondition2(PushMessage pushMessage) {
        boolean checkRes = true;

        // Check keyboard status.
        if (pushMessage.preConditionKB != 0) {
            // need to check keyboard status
            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            boolean isKBCurrent = ImeStatusUtils.isImeCurrent(context, imm);
            if (LogUtils.isLoggable(TAG)) {
                Log.d(TAG, "checkPreCondition() isKBCurrent:" + isKBCurrent
                        + ", KbActive(DB):" + pushMessage.preConditionKB);
            }

            // Example: preConditionKB 2 while the keyboard is current matches none of the three
            // exceptions, so the check fails.
            if (pushMessage.preConditionKB != 3
                    && !(pushMessage.preConditionKB == 1 && isKBCurrent)
                    && !(pushMessage.preConditionKB == 2 && !isKBCurrent)) {
                if (LogUtils.isLoggable(TAG)) {
                    Log.e(TAG, "Keyboard status don't meet condition.");
                }
                checkRes = false;
            }
        }

        // Check network type.
        if (pushMessage.preConditionNetwork != 0) {
            // need to check network type
            boolean isNetworkConn = EmojiUtils.isNetworkConnected(context);
            int networkType = EmojiUtils.getNetworkType(context);
            if (LogUtils.isLoggable(TAG)) {
                Log.d(TAG, "checkPreCondition() isNetworkConn: " + isNetworkConn
                        + ", network type: " + networkType
                        + ", condition(DB)" + pushMessage.preConditionNetwork);
            }

            // Values outside 1 to 3 match no case and leave checkRes unchanged.
            switch (pushMessage.preConditionNetwork) {
                case 1:
                    if (networkType != 1) {
                        checkRes = false;
                        if (LogUtils.isLoggable(TAG)) {
                            Log.e(TAG, "Network is not wifi.");
                        }
                    }
                    break;
                case 2:
                    if (networkType != 0) {
                        checkRes = false;
                        if (LogUtils.isLoggable(TAG)) {
                            Log.e(TAG, "Network is not mobile.");
                        }
                    }
                    break;
                case 3:
                    if (!isNetworkConn) {
                        checkRes = false;
                        if (LogUtils.isLoggable(TAG)) {
                            Log.e(TAG, "Network is not connected.");
                        }
                    }
                    break;
            }
        }

        return checkRes;
    }

    /**
     * True for the notification types 1, 6 and 7 that validateMessage accepts; it looks only at
     * msgType, not at any trigger field.
     */
    private boolean isTimedTrigger(PushMessage message) {
        return message.msgType == 1
                || message.msgType == 6
                || message.msgType == 7;
    }

    /**
     * Reads the payload's data object into a PushMessage. It returns null when the root has no
     * data object or any step throws, and reports the raw content with the error. Missing fields
     * take org.json defaults: 0 for optInt and an empty string for optString. An absent
     * trigCondition therefore becomes 0 and is later rejected with 1007.
     */
    public PushMessage parseMessage(String content) {
        PushMessage pushMessage = null;
        try {
            JSONObject root = new JSONObject(content);
            final JSONObject data = root.optJSONObject("data");
            if (data != null) {
                pushMessage = new PushMessage();
                pushMessage.pubId = data.optInt("pubId");
                pushMessage.msgType = data.optInt("msgType");

                // trigCondition
                pushMessage.trigCondition = data.optInt("trigCondition");
                JSONObject trigCondition = data.optJSONObject("trigConditionExtra");
                if (trigCondition != null) {
                    JSONArray packArray = trigCondition.optJSONArray("packName");
                    if (packArray != null && packArray.length() > 0) {
                        // Joins the package names with commas and drops the trailing one: ["a",
                        // "b"] builds "a,b," and stores "a,b". The length check above keeps
                        // substring off an empty string.
                        pushMessage.trigConditionExtra = "";
                        int packLength = packArray.length();
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < packLength; i++) {
                            stringBuilder.append(packArray.get(i));
                            stringBuilder.append(",");
                        }
                        String temp = stringBuilder.toString();
                        pushMessage.trigConditionExtra = temp.substring(0, temp.length() - 1);
                    }
                }

                // preCondition
                final JSONObject preCondition = data.optJSONObject("preCondition");
                if (preCondition != null) {
                    pushMessage.preConditionKB = preCondition.optInt("kbActive");
                    pushMessage.preConditionNetwork = preCondition.optInt("network");
                }

                // validity
                pushMessage.startTime = data.optString("startTime");
                pushMessage.endTime = data.optString("endTime");

                // trigDelay is in seconds; scheduleMessage multiplies it by 1000.
                pushMessage.trigDelay = data.optInt("trigDelay");

                JSONObject content1 = data.optJSONObject("content");
                if(content1 != null) {
                    // notification
                    JSONObject notification = content1.optJSONObject("notification");
                    if(notification != null) {
                        pushMessage.title = notification.optString("title");
                        pushMessage.subTitle = notification.optString("subTitle");

                        // icon
                        pushMessage.icon = notification.optString("icon");

                        pushMessage.image1 = notification.optString("img1");
                        pushMessage.image2 = notification.optString("img2");
                        pushMessage.image3 = notification.optString("img3");
                        pushMessage.image4 = notification.optString("img4");
                        pushMessage.image5 = notification.optString("img5");

                        pushMessage.remindShock = notification.optInt("remindShock");
                        pushMessage.remindRing = notification.optInt("remindRing");
                        pushMessage.force = notification.optInt("force");

                        // targetInfo
                        JSONObject targetInfo = notification.optJSONObject("targetInfo");
                        if (targetInfo != null) {
                            pushMessage.targetType = targetInfo.optInt("targetType");
                            pushMessage.targetValue = targetInfo.optString("targetValue");
                            // themeKey comes from the nested targetThemeInfo object and is read by
                            // targets 5, 27 and 28 in buildIntent.
                            JSONObject target = targetInfo.optJSONObject("targetThemeInfo");
                            if (target != null) {
                                pushMessage.themeKey = target.optString("themeKey");
                            }
                            pushMessage.count = targetInfo.optInt("count");
                            pushMessage.position = targetInfo.optString("position");
                        }
                    }

                    // builtin
                    JSONObject builtin = content1.optJSONObject("builtin");
                    // builtin carries the data-only content of msgType 3: type 2 holds red-dot
                    // flags, type 4 asks for an immediate data upload.
                    if(builtin != null) {
                        pushMessage.type = builtin.optInt("type");
                        JSONObject redDot = builtin.optJSONObject("redDots");
                        if(redDot != null) {
                            PushRedDots redDots = new PushRedDots();
                            redDots.kbTheme = redDot.optInt("kbTheme");
                            redDots.kbEmojiFont = redDot.optInt("kbEmojiFont");
                            redDots.apTheme = redDot.optInt("apTheme");
                            redDots.apFont = redDot.optInt("apFont");
                            redDots.apSound = redDot.optInt("apSound");
                            redDots.apEmoji = redDot.optInt("apEmoji");
                            redDots.apSticker = redDot.optInt("apSticker");
                            redDots.kbGif = redDot.optInt("kbGif");
                            redDots.kbSticker = redDot.optInt("kbSticker");
                            redDots.kbEmojiArt = redDot.optInt("kbEmojiArt");
                            redDots.kbEmotion = redDot.optInt("kbEmotion");
                            redDots.menuCoolfont = redDot.optInt("menuCoolfont");
                            redDots.menuStyle = redDot.optInt("menuStyle");
                            redDots.stickerRight = redDot.optInt("stickerRight");
                            pushMessage.redDots = redDots;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Partial results are discarded so callers see either a whole message or null.
            pushMessage = null;
            LogUtils.reportException(new Exception("Fail to parse original message, "
                    + e.getMessage() + ", " + content, e));
        }

        return pushMessage;
    }

    /**
     * Check saved messages
     * If meet execution condition, then execute.
     */
    public void checkSavedMessages(final PushPayload payload) {
        if(payload == null) {
            return;
        }
        // The payload's pubId is the value checkByTrigger compares against each stored message's
        // trigger condition.
        final int pubId = payload.pubId;
        // The Thread object serves only as a Runnable: submit runs its body on the executor thread
        // and never starts it; exceptions are reported, not thrown.
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    checkByTrigger(pubId);
                } catch (Exception e) {
                    LogUtils.reportException(new Exception(e.getMessage() + ", check saved msg error.", e));
                }
            }
        });

        executor.submit(task);
    }

    /**
     * Fields copied from an incoming push: content is the JSON read by parseMessage, messageId and
     * pubIdText go into stats, and pubId feeds checkSavedMessages.
     */
    public static class PushPayload {
        public String messageId;
        public String extra;
        public String content;
        public String pubIdText;
        public int pubId;
    }

    /**
     * Register push message.
     */
    public void registerMessage(final PushPayload payload) {
        // Null payloads and empty content are ignored before any work is queued.
        if(payload == null || TextUtils.isEmpty(payload.content)) {
            return;
        }
        final String messageId = payload.messageId;
        final String pushContent = payload.content;

        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread, so parsing, validation and store access stay off
                // the main thread.
                PushMessage pushMessage = parseMessage(pushContent);
                if (pushMessage == null) {
                    if (LogUtils.isLoggable(TAG)) {
                        Log.e(TAG, "Fail to parse original message, " + pushContent);
                    }

                    return;
                }

                // One Extra is reused for each event; clear() before each later event keeps the
                // receive fields from leaking into it.
                Analytics.Extra extra = Analytics.newExtra();
                // Report statistic data for message received.
                if (isReportable(pushMessage.pubId)) {
                    extra.putExtra("push_id", String.valueOf(pushMessage.pubId));
                    extra.putExtra("message_id", messageId);
                    extra.putExtra("pub_id", payload.pubIdText);
                    StatsReporter.logEvent(context, "push", "receive",
                            "tech", extra);
                    AnalyticsTracker.getInstance().logEventTargets("push_message_received_1", extra.getBundle(), 2);
                    StatsReporter.recordError(context, "core_count_push_receive");
                }

                try {
                    int checkErrCode = validateMessage(pushMessage);
                    if (checkErrCode == 0) {
                        // Report statistic data for message saved.
                        if (isReportable(pushMessage.pubId)) {
                            extra.clear();
                            extra.putExtra("push_id", String.valueOf(pushMessage.pubId));
                            extra.putExtra("message_id", messageId);
                            extra.putExtra("pub_id", payload.pubIdText);
                            StatsReporter.logEvent(context, "push", "receive_valid",
                                    "tech", extra);
                            AnalyticsTracker.getInstance().logEventTargets("push_message_valid_received", extra.getBundle(), 2);
                        }

                        // 单独处理
                        if (3 == pushMessage.msgType) {
                            // Type 4 asks DataAgent to upload now and ends handling; nothing is
                            // stored or shown.
                            if (4 == pushMessage.type) {
                                DataAgent.uploadNow(context);
                                return;
                            }

                            // do-while(false) gives a block that break can leave: a type 2 message
                            // without red dots drops out and continues to the trigger handling
                            // below.
                            do {
                                if (2 != pushMessage.type
                                        || pushMessage.redDots == null) {
                                    break;
                                }

                                if (LogUtils.isLoggable(TAG)) {
                                    Log.d(TAG, "ed dot data is received!!");
                                }

                                PrefUtils.putInt(context, "pub_id", pushMessage.pubId);

                                PushRedDots redDots = pushMessage.redDots;
                                // Concatenates the fourteen flags in fixed order with no
                                // separator, so each position maps to one flag only while values
                                // are single digits; e.g. kbTheme 1 and the rest 0 gives
                                // "10000000000000".
                                StringBuilder msg = new StringBuilder();
                                msg.append(redDots.kbTheme);
                                msg.append(redDots.kbEmojiFont);
                                msg.append(redDots.apTheme);
                                msg.append(redDots.apFont);
                                msg.append(redDots.apSound);
                                msg.append(redDots.apEmoji);
                                msg.append(redDots.apSticker);
                                msg.append(redDots.kbGif);
                                msg.append(redDots.kbSticker);
                                msg.append(redDots.kbEmojiArt);
                                msg.append(redDots.kbEmotion);
                                msg.append(redDots.menuCoolfont);
                                msg.append(redDots.menuStyle);
                                msg.append(redDots.stickerRight);
                                // Saved to preferences and to SettingsManager.message, then the
                                // local broadcast rd_action lets in-process listeners refresh.
                                PrefUtils.putString(
                                        context,
                                        "msg",
                                        msg.toString()
                                );
                                SettingsManager.message = msg.toString();
                                LocalBroadcastManager.getInstance(context)
                                        .sendBroadcast(new Intent("rd_action"));

                                return;
                            } while (false);
                        }

                        // Hot-word targets request the hot-word file here, at registration, before
                        // the message is shown or stored.
                        if ((pushMessage.targetType == 26
                                || pushMessage.targetType == 27)
                                && HotWordSettings.isHotWordFeatureEnabled()) {
                            new HotWordDownloader().requestHotWordFile();
                        }

                        // Trigger 101 is shown now with no delay and never stored; other triggers
                        // are stored for checkSavedMessages to find later.
                        if (pushMessage.trigCondition == 101) {
                            if (isTimedTrigger(pushMessage)) {
                                scheduleMessage(pushMessage, true);
                            }
                        } else {
                            // intent uri
                            Intent intent = buildIntent(pushMessage);
                            // A null intent, e.g. an unknown target or a version not newer than
                            // the installed one, drops the message without storing or reporting
                            // it.
                            if (intent != null) {
                                String intentUri;
                                // toUri(0) keeps action, data, component, flags and extras in a
                                // string that notifyMessage turns back into an Intent with
                                // Intent.parseUri.
                                intentUri = intent.toUri(0);
                                pushMessage.notiIntent = intentUri;
                            } else {
                                return;
                            }

                            // The insert result is only logged and reported; a failed insert is
                            // not retried.
                            boolean saveSuccess = PushMessageStore.getInstance().
                                    insert(pushMessage);
                            if (LogUtils.isLoggable(TAG)) {
                                Log.d(TAG, "PubId: " + pushMessage.pubId
                                        + ", save to db, result: " + saveSuccess);
                            }

                            if (isReportable(pushMessage.pubId)) {
                                extra.clear();
                                extra.putExtra("push_id",
                                        String.valueOf(pushMessage.pubId));
                                extra.putExtra("result",
                                        String.valueOf(saveSuccess ? 1 : 0));
                                StatsReporter.logRealtime(context,
                                        "push", "save_to_db", "tech", extra);
                            }
                        }
                    } else if (checkErrCode != 1003) {
                        // Any non-zero code except 1003 is reported as reg_msg_fail; removal
                        // messages reported their own outcome inside validateMessage.
                        if (isReportable(pushMessage.pubId)) {
                            extra.clear();
                            extra.putExtra("push_id",
                                    String.valueOf(pushMessage.pubId));
                            extra.putExtra("check_err_code",
                                    String.valueOf(checkErrCode));
                            extra.putExtra("pub_id", payload.pubIdText);
                            StatsReporter.logRealtime(context,
                                    "push", "reg_msg_fail", "tech", extra);
                            AnalyticsTracker.getInstance().logEventTargets("push_message_invalid", extra.getBundle(), 2);
                            AnalyticsTracker.getInstance().logAnswersEvent("push_message_invalid", extra.getBundle());
                        }
                    }
                } catch (Exception e) {
                    // Errors from validation, red-dot handling, intent building or storage end
                    // here, so the executor thread keeps running for later tasks.
                    LogUtils.reportException(new Exception("Register message error, ", e));
                    if (isReportable(pushMessage.pubId)) {
                        extra.clear();
                        extra.putExtra("err_msg", e.getMessage());
                        extra.putExtra("push_id",
                                String.valueOf(pushMessage.pubId));
                        StatsReporter.logRealtime(context,
                                "push", "reg_msg", "tech", extra);
                    }
                }
            }
        });

        // Queued behind earlier registrations and checks on the single executor.
        executor.submit(task);
    }
}
