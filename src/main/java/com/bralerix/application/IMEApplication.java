package com.bralerix.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/**
 * The keyboard's Application: the one instance the rest of the code reaches through
 * {@link #getInstance()}, and the start-up wiring that nothing else does.
 */
public class IMEApplication extends Application {

    private static IMEApplication sInstance;

    private Handler mHandler;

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
}
