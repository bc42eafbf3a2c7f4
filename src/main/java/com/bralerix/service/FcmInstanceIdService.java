package com.bralerix.service;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.firebase.jobdispatcher.e_2;
import com.firebase.jobdispatcher.l;
import com.firebase.jobdispatcher.t;
import com.firebase.jobdispatcher.u;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.bralerix.application.IMEApplication;
import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.push2.FcmTokenTask;
import com.bralerix.util.LogUtils;

/**
 * Posts the new instance id token to our server when it's refreshed,
 * and schedules a retry through the job dispatcher if that fails.
 */
public class FcmInstanceIdService extends FirebaseInstanceIdService {
    /**
     * Job tags in this class must match the ones FirebaseJobService compares in onStartJob.
     */
    private static final String TAG = LogUtils.makeTag("FCM");
    private e_2 dispatcher;

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        super.onTokenRefresh();
        // Uses the same "fcm_token_job" tag as scheduleRetry before a fresh token is read.
        dispatcher.a("fcm_token_job");
        String refreshedToken = FirebaseInstanceId.getInstance().d();
        if (LogUtils.isDebugEnabled(TAG)) {
            Log.v(TAG, "onTokenRefresh->Token: " + refreshedToken);
        }
        // An empty token is never posted; it is only counted as the "fcm_token_empty" event.
        if (!TextUtils.isEmpty(refreshedToken)) {
            sendTokenIfValid(refreshedToken);
        } else {
            AnalyticsTracker.getInstance().logEventTargets("fcm_token_empty", (Bundle) null, 2);
        }
    }

    private void sendTokenIfValid(String token) {
        // A retry job is only scheduled when postFcmToken returns false.
        if (!FcmTokenTask.postFcmToken(token)) {
            scheduleRetry(token);
        }
    }

    public void scheduleRetry(String token) {
        if (LogUtils.isDebugEnabled(TAG)) {
            Log.v(TAG, String.format("Fcm send to server is failed.%nToken is %1$s %n retry by job-dispatcher", token));
        }
        Bundle extras = new Bundle();
        // The "token" key is what FirebaseJobService.onStartJob reads back.
        extras.putString("token", token);
        l job = dispatcher.a()
                .a(FirebaseJobService.class)
                .a("fcm_token_job")
                .b(false)
                .a(true)
                .a(u.a(600, 24 * 60 * 60))
                .a(t.a)
                .a(new int[]{2})
                .a(extras)
                .j();
        dispatcher.b(job);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onTokenRefresh depends on this field, so it must be set here before any callback runs.
        dispatcher = ((IMEApplication)getApplication()).getJobDispatcher();
    }
}
