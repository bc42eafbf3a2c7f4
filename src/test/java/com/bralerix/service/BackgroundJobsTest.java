/*
 * Drives the app's background receivers and services under Robolectric and checks what they leave
 * behind: stored pushes, posted notifications, HTTP posts received by a local ContentServer,
 * started jobs, applied settings and toasts. Tests that use the network point RequestManager, and
 * ThemeRecommendManager where used, at a freshly started ContentServer. They reset the base URL to
 * null in finally, so a failed assertion does not leave the address set for later tests. Work on
 * other threads is awaited by polling with short sleeps. Work queued on the main looper is run
 * with idle() or moved forward in time with idleFor.
 */
package com.bralerix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.InputType;

import com.android.inputmethod.latin.KeyboardRunner;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.bralerix.launch.EmojiPackageManager;
import com.bralerix.launch.MauiManager;
import com.bralerix.launch.ThemeRecommendManager;
import com.bralerix.push.PushManager;
import com.bralerix.push.PushMessageStore;
import com.bralerix.request.RequestManager;
import com.bralerix.util.PromoHelper;
import com.firebase.jobdispatcher.JobService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import server.ContentServer;

/** B1-B5, B7: the manifest's receivers and services doing their background jobs. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadowed through shadowOf to read back the notifications the code under test posts.
     */
    final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    void idle() {
        // Runs only the main-looper tasks due at the current clock; tasks posted with a delay stay
        // queued until idleFor moves the clock past them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** B1: a push delivered to the push service is stored in pushmsg.db and shown when the user is present. */
    @Test
    public void pushIsStoredThenShown() throws Exception {
        // trigCondition 7 ties this push to the re-check below, and the start and end times are
        // far enough apart that the current date falls between them.
        String json = "{\"data\":{\"pubId\":4242,\"msgType\":1,\"trigCondition\":7,"
                + "\"startTime\":\"2000-01-01 00:00:00\",\"endTime\":\"2999-01-01 00:00:00\","
                + "\"content\":{\"notification\":{\"title\":\"New themes\",\"subTitle\":\"Try them\","
                + "\"targetInfo\":{\"targetType\":3}}}}}";
        Intent push = new Intent(FirebaseMessagingService.ACTION_RECEIVE).putExtra("pid", "4242").putExtra("data", json);
        // Storing happens off the test thread, so the store is polled below for at most 100 rounds
        // of 50 ms, about 5 seconds.
        Robolectric.buildService(PushMessageService.class, push).create().startCommand(0, 1);
        for (int i = 0; i < 100 && PushMessageStore.getInstance().findByPubId(4242) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull("not stored", PushMessageStore.getInstance().findByPubId(4242));
        assertEquals("New themes", PushMessageStore.getInstance().findByPubId(4242).title);

        // What PushMsgManager's USER_PRESENT receiver runs (it is registered on the first Application
        // this JVM made): re-check the saved pushes of trigger 7.
        PushManager.PushPayload userPresent = new PushManager.PushPayload();
        // Matches the trigCondition of the push stored above.
        userPresent.pubId = 7;
        PushManager.getInstance().checkSavedMessages(userPresent);
        // Each round sleeps and then idles the main looper, so work handed to the main thread can
        // post the notification; after about 5 seconds the loop gives up and get(0) fails.
        for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New themes", shadowOf(n).getContentTitle().toString());
    }

    /** B2: a failed token post schedules the retry job; the job runs and posts the token to the server. */
    @Test
    public void tokenRetryJobPostsToken() throws Exception {
        // Binding port 0 takes a free port, and closing it at once leaves a base URL where nothing
        // listens, so the token post made by onTokenRefresh fails.
        ServerSocket closed = new ServerSocket(0);
        RequestManager.setBaseUrl("http://127.0.0.1:" + closed.getLocalPort() + "/api/");
        closed.close();
        ContentServer server = new ContentServer();
        try {
            Robolectric.setupService(FcmInstanceIdService.class).onTokenRefresh();
            // The server starts only after the failed post, so what reaches it is the retry and
            // not the first attempt.
            server.start();
            RequestManager.setBaseUrl(server.getBaseUrl());
            // Moves the main looper's clock 601 seconds ahead so that a job scheduled with a delay
            // of up to about ten minutes has been started before startedJob looks for it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
            Intent job = startedJob("fcm_token_job");
            // The dispatcher only records the start intent, so the test runs FirebaseJobService
            // with it itself.
            Robolectric.buildService(FirebaseJobService.class, job).create().startCommand(0, 1);
            String token = FirebaseInstanceId.getInstance().getToken();
            for (int i = 0; i < 100 && server.getPosts("push_token").isEmpty(); i++) {
                Thread.sleep(50);
            }
            // The posted token must equal the instance ID's current token.
            assertEquals(token, server.getPosts("push_token").get(0).getString("token"));
        } finally {
            server.stop();
            RequestManager.setBaseUrl(null);
        }
    }

    /** The job of that tag the dispatcher started (FirebaseJobService with the job), skipping others. */
    Intent startedJob(String tag) {
        // Drains the application's queue of started services in order; intents with other tags are
        // consumed and dropped, so a later call cannot see them again.
        for (Intent job; (job = shadowOf(app).getNextStartedService()) != null; ) {
            if (tag.equals(job.getStringExtra("tag"))) {
                assertEquals(JobService.ACTION_EXECUTE, job.getAction());
                assertEquals(new ComponentName(app, FirebaseJobService.class), job.getComponent());
                return job;
            }
        }
        // Reached when the queue runs empty without a match.
        throw new AssertionError("job not started: " + tag);
    }

    /** B2: the start-up schedules the user-info job; it posts app version, maker and token. */
    @Test
    public void startUpSchedulesUserInfoJob() throws Exception {
        ContentServer server = new ContentServer();
        server.start();
        RequestManager.setBaseUrl(server.getBaseUrl());
        try {
            // Runs the start-up work queued on the main looper so the user-info job has been
            // started before startedJob looks for it.
            idle();
            Robolectric.buildService(FirebaseJobService.class, startedJob("update_user_info_job"))
                    .create().startCommand(0, 1);
            for (int i = 0; i < 100 && server.getPosts("user_info").isEmpty(); i++) {
                Thread.sleep(50);
            }
            JSONObject info = server.getPosts("user_info").get(0);
            assertEquals(FirebaseInstanceId.getInstance().getToken(), info.getString("token"));
            assertEquals(Build.MANUFACTURER, info.getString("manufacturer"));
        } finally {
            server.stop();
            RequestManager.setBaseUrl(null);
        }
    }

    /** B7: the keyboard's start refreshes the app config and with it the theme recommendations. */
    @Test
    public void keyboardStartFetchesThemeRecommendations() throws Exception {
        ContentServer server = new ContentServer();
        server.start();
        RequestManager.setBaseUrl(server.getBaseUrl());
        ThemeRecommendManager.setServerUrl(server.getBaseUrl());
        try {
            // Creating the runner starts the keyboard, which sets off the config refresh; the
            // polling below waits with the runner's own idle(50) instead of Thread.sleep.
            new KeyboardRunner(app.getPackageName(), InputType.TYPE_CLASS_TEXT);
            for (int i = 0; i < 100 && ThemeRecommendManager.getInstance().getRecommendPair().second.isEmpty(); i++) {
                KeyboardRunner.idle(50);
            }
            List<ThemeRecommendManager.RecommendData> second =
                    ThemeRecommendManager.getInstance().getRecommendPair().second;
            // Three recommendations are expected: the first a category entry, the second a theme
            // package.
            assertEquals(3, second.size());
            assertEquals(ThemeRecommendManager.RecommendType.cata, second.get(0).type);
            assertEquals("nature", second.get(0).pkgName);
            assertEquals("com.kikatech.theme.forest", second.get(1).pkgName);
            String first = ThemeRecommendManager.getInstance().getRecommendPair().first.get(0).name;
            // Either name is accepted, so the test does not depend on which one comes first.
            assertTrue(first, first.equals("Ocean") || first.equals("Sunset"));
        } finally {
            ThemeRecommendManager.setServerUrl(null);
            RequestManager.setBaseUrl(null);
            server.stop();
        }
    }

    /** B4: an installed emoji plugin is found, then its enable broadcast applies it with a toast. */
    @Test
    public void emojiPluginIsAddedAndEnabled() {
        String pkg = "com.ikeyboard.emoji.red";
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        // PACKAGE_ADDED is a system broadcast: the host delivers it to the manifest receiver.
        assertTrue(shadowOf(app).hasReceiverForIntent(added));
        // Called directly on a new receiver instance because the broadcast is never sent through
        // the app; the assertion above only proves that a receiver for it is declared.
        new com.bralerix.receiver.ApkMonitorReceiver().onReceive(app, added);
        idle();
        assertTrue(EmojiPackageManager.getInstance().getEmojis().toString(),
                EmojiPackageManager.getInstance().getEmojis().stream().anyMatch(e -> pkg.equals(e.pkgName)));
        // The enable broadcast carries the style's display name and package, and the toast text
        // must begin with that name.
        app.sendBroadcast(new Intent("com.kikatech.ime.indian.action.PLUGIN_ENABLE")
                .putExtra("emojiname", "Red").putExtra("emojipackname", pkg));
        idle();
        assertEquals(pkg, SettingsManager.emojiStylePackage);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Red "));
    }

    /** B5: a connectivity change 5 days after the last use, IME not set up, posts the promotion 30 s later. */
    @Test
    public void connectionChangePostsPromotion() {
        // The default zone is saved and restored in finally because TimeZone.setDefault changes it
        // for the whole JVM.
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks the offset that makes the local hour 12 whatever the UTC hour is: at 03:00 UTC the
        // zone becomes GMT+9, at 20:00 UTC GMT-8, so the result does not depend on when the test
        // runs.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        try {
            // Last use is set 6 days back (6 × 86,400,000 ms), and the assertion below checks that
            // the helper reads it as more than 5 days ago.
            app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                    .putLong("app_last_used_time", System.currentTimeMillis() - 6 * 86400000L).commit();
            assertTrue(PromoHelper.getLastUsedTime(app) < System.currentTimeMillis() - 5 * 86400000L);
            app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            idle();
            // Nothing may be posted right away; the notification has to appear only after the
            // clock moves 31 seconds, past the 30-second delay.
            assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            assertNotNull(shadowOf(nm).getNotification(0));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** B3: a referrer from the companion app turns on companion-app mode for its installed package. */
    @Test
    public void referrerOpensCompanionMode() {
        String pkg = "com.kikatech.theme.red";
        // A launcher activity for the package is added to the shadow package manager so the
        // package looks installed with a launchable entry.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        } catch (Exception e) {
            // The checked exception from addIntentFilterForActivity is rethrown unchecked so the
            // test method needs no throws clause.
            throw new RuntimeException(e);
        }
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=kika_maui_app&utm_campaign=" + pkg));
        idle();
        assertEquals(pkg, MauiManager.getInstance().pkgName);
        assertTrue(MauiManager.getInstance().isMauiModeActive());
    }
}
