package com.bralerix.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.bralerix.application.IMEApplication;
import com.bralerix.download.log.DownloadLog;
import com.bralerix.util.LogUtils;

/**
 * Process-wide entry point that passes incoming push messages and trigger events on to
 * PushManager.
 */
public class PushMsgManager {
    private static final String TAG = LogUtils.makeTag("PushManager");

    private static PushMsgManager instance;
    private Context context;

    private PushMsgManager() {
        context = IMEApplication.getAppContext();

        // The receiver is registered on the application context once per instance. Being
        // registered at runtime, it only gets broadcasts while the process is alive.
        registerUserPresentReceiver(context);
    }

    /**
     * Use singleton pattern to ensure only one instance of PushMsgManager exists.
     */
    public static PushMsgManager getInstance() {
        if (instance == null) {
            synchronized (PushMsgManager.class) {
                // The second check stops two threads that both saw null from each building an
                // instance and registering a second receiver.
                if (instance == null) {
                    instance = new PushMsgManager();
                }
            }
        }
        return instance;
    }

    private void checkSavedMsgByTrigCon(int trigCon, String packageName) {
        if (LogUtils.isLoggable(TAG)) {
            Log.v(TAG, "checkSavedMsgByTrigCon() trigCon: " + trigCon + ", packageName: " + packageName);
        }
        PushManager.PushPayload payload = new PushManager.PushPayload();
        // The trigger condition travels in pubId, and the package name or intent URI travels in
        // extra.
        payload.pubId = trigCon;
        payload.extra = packageName;
        PushManager.getInstance().checkSavedMessages(payload);
    }

    /**
     * User present receiver trigger push msg show
     */
    private void registerUserPresentReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(new UserPresentReceiver(), intentFilter);
    }

    private class UserPresentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                DownloadLog.log("PushMsgManager::onReceive() ACTION_SCREEN_ON");
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                DownloadLog.log("PushMsgManager::onReceive() ACTION_SCREEN_OFF");
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                if (LogUtils.isLoggable(TAG)) {
                    Log.v(TAG, "onReceive() ACTION_USER_PRESENT");
                }
                // Unlocking the device re-checks saved messages with trigger condition 7 and no
                // package.
                checkSavedMsgOnUserPresent();
            }
        }
    }

    /**
     * Check saved push messages on system trigger condition: USER_PRESENT(7)
     */
    private void checkSavedMsgOnUserPresent() {
        checkSavedMsgByTrigCon(7, null);
    }

    /**
     * Check saved push messages on trigger condition 1 for the given package.
     *
     * @param appName target application name
     */
    public void checkSavedMsgByPackage(String appName) {
        checkSavedMsgByTrigCon(1, appName);
    }

    /**
     * Received push message, register it to local push database.
     *
     * @param ext  message extend parameter
     * @param pid  the push message public id
     * @param data message content
     */
    public void registerPushMsg(String ext, String pid, String data) {
        if (LogUtils.isLoggable(TAG)) {
            Log.v(TAG, "regPushMsg():\n\t" + data);
        }
        PushManager.PushPayload payload = new PushManager.PushPayload();
        // ext becomes messageId and pid is kept as text in pubIdText. pubId is not set here.
        payload.messageId = ext;
        payload.content = data;
        payload.pubIdText = pid;
        PushManager.getInstance().registerMessage(payload);
    }

    public void release() {

    }

    /**
     * Check saved push messages on trigger condition 3.
     *
     * @param appName target application name
     */
    public void checkSavedMsgOnTrigger3(String appName) {
        checkSavedMsgByTrigCon(3, appName);
    }

    /**
     * Check saved push messages on trigger condition 4.
     */
    public void checkSavedMsgOnTrigger4(String intentUri) {
        checkSavedMsgByTrigCon(4, intentUri);
    }

    /**
     * Check saved push messages on trigger condition 9.
     */
    public void checkSavedMsgOnTrigger9(String intentUri) {
        checkSavedMsgByTrigCon(9, intentUri);
    }


}
