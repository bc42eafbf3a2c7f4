package com.bralerix.application;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.bralerix.billing.IabHelper;
import com.bralerix.billing.IabResult;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.bralerix.modularization.ModuleRegistry;
import com.kikatech.ime.indian.R;

/**
 * The keyboard's Application: the one instance the rest of the code reaches through
 * {@link #getInstance()}, and the start-up wiring that nothing else does.
 */
public class IMEApplication extends Application {

    private static IMEApplication sInstance;

    private Handler mHandler;

    /** The notification channel of the app's notifications (push, promotion, dictionary downloads). */
    public static final String NOTIFICATION_CHANNEL = "ime_notifications";

    public static IMEApplication getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mHandler = new Handler(Looper.getMainLooper());
        createNotificationChannel();
        registerModules();
        // The stored theme, fonts and emoji style, read once for the keyboard and the app.
        com.android.inputmethod.latin.settings.SettingsManager.initSettings(this);
        com.bralerix.launch.AnalyticsTracker.getInstance().setContext(this);
        com.bralerix.launch.Sticker2Manager.getInstance().refreshGifEmojiState();
        com.bralerix.push.PushMessageStore.getInstance().init(this);
        com.bralerix.push.PushMsgManager.getInstance();
        scheduleUserInfoJob();
        com.bralerix.push2.PluginScanner.scanPackages();
        // The languages (Settings waits for them) and their dictionary check with the server.
        com.bralerix.dictdownload.SubtypeManager.getInstance(this);
        com.bralerix.launch.MauiManager.getInstance().checkInstalledMaui(this);
        com.bralerix.launch.AdsManager.getInstance(this).initMobileAds(this);
        if (com.bralerix.util.PromoHelper.getLastUsedTime(this) == 0) {
            // The promotion counts its days from the first start (ConnectionChangeReceiver).
            com.bralerix.util.PromoHelper.saveLastUsedTime(this);
        }
    }

    /**
     * The optional modules of this build (J §7): each is supported when its implementation is
     * in the build, and getInstance() creates it.
     */
    private void registerModules() {
        com.bralerix.modularization.Theme.setGetInstanceCallback(ModuleRegistry.register(
                com.bralerix.modularization.Theme.MODULE_NAME, "com.bralerix.theme.ThemeModule"));
        com.bralerix.modularization.Sound.setGetInstanceCallback(ModuleRegistry.register(
                com.bralerix.modularization.Sound.MODULE_NAME, "com.bralerix.sound.SoundModule"));
        com.bralerix.modularization.Font.setGetInstanceCallback(ModuleRegistry.register(
                com.bralerix.modularization.Font.MODULE_NAME, "com.bralerix.font.Font"));
        com.bralerix.modularization.CoolFont.setGetInstanceCallback(ModuleRegistry.register(
                com.bralerix.modularization.CoolFont.MODULE_NAME, "com.bralerix.coolfont.CoolFontModule"));
        if (com.bralerix.modularization.Font.isSupport()) {
            com.bralerix.modularization.Font.getInstance().initFontCenter(null, this);
        }
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /** A handler on the main thread. */
    public Handler getHandler() {
        return mHandler;
    }

    /** True while the app runs as installed, before any update of it. */
    public boolean isNewUser() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    private FirebaseJobDispatcher mJobDispatcher;
    private IabHelper mIabHelper;
    private boolean mIabSetupDone;

    /** The dispatcher that runs the app's background jobs (FirebaseJobService). */
    public synchronized FirebaseJobDispatcher getJobDispatcher() {
        if (mJobDispatcher == null) {
            mJobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        }
        return mJobDispatcher;
    }

    /**
     * Schedules the job that posts the app version, maker and push token to the server
     * (FirebaseJobService's "update_user_info_job").
     */
    private void scheduleUserInfoJob() {
        FirebaseJobDispatcher dispatcher = getJobDispatcher();
        dispatcher.schedule(dispatcher.newJobBuilder()
                .setService(com.bralerix.service.FirebaseJobService.class)
                .setTag("update_user_info_job")
                .setRecurring(false)
                .setReplaceCurrent(true)
                .setTrigger(com.firebase.jobdispatcher.Trigger.executionWindow(0, 60 * 60))
                .setConstraints(new int[]{2})
                .build());
    }

    /** The billing helper, or null before setupIabHelper and after releaseIabHelper. */
    public IabHelper getIabHelper() {
        return mIabHelper;
    }

    public boolean isIabSetupDone() {
        return mIabSetupDone;
    }

    /** Creates the billing helper and starts its setup; a failed setup releases it again. */
    public void setupIabHelper() {
        if (mIabHelper != null) {
            return;
        }
        final IabHelper helper = new IabHelper(this);
        mIabHelper = helper;
        mIabSetupDone = false;
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (mIabHelper != helper) {
                    return;
                }
                if (result.isSuccess()) {
                    mIabSetupDone = true;
                } else {
                    releaseIabHelper();
                }
            }
        });
    }

    public void releaseIabHelper() {
        if (mIabHelper != null) {
            mIabHelper.dispose();
            mIabHelper = null;
        }
        mIabSetupDone = false;
    }
}
