/*
 * Uploads the refreshed instance id token to the server whenever the token changes, and falls back
 * to a one-off retry job when that upload fails. The flow runs onTokenRefresh, then
 * sendTokenIfValid, then scheduleRetry on failure. The dispatcher field is filled in onCreate, so
 * both methods depend on onCreate having run first. The retry job carries the token in its extras
 * under the tag "fcm_token_job", which FirebaseJobService reads when the job fires.
 */
package com.bralerix.service;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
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
    private static final String TAG = LogUtils.makeTag("FCM");
    /**
     * Comes from the application in onCreate; onTokenRefresh and scheduleRetry dereference it
     * without a null check.
     */
    private FirebaseJobDispatcher dispatcher;

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        super.onTokenRefresh();
        // Drops any pending job that still carries an older token before the fresh one is sent; a
        // failed send below schedules a replacement.
        dispatcher.cancel("fcm_token_job");
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if (LogUtils.isLoggable(TAG)) {
            Log.v(TAG, "onTokenRefresh->Token: " + refreshedToken);
        }
        if (!TextUtils.isEmpty(refreshedToken)) {
            sendTokenIfValid(refreshedToken);
        } else {
            // An empty or null token is only reported to analytics; no upload and no retry job
            // follow, so nothing is sent until the next refresh.
            AnalyticsTracker.getInstance().logEventTargets("fcm_token_empty", null, 2);
        }
    }

    private void sendTokenIfValid(String token) {
        // A false result from postFcmToken is the only trigger for a retry; a true result ends the
        // flow here.
        if (!FcmTokenTask.postFcmToken(token)) {
            scheduleRetry(token);
        }
    }

    public void scheduleRetry(String token) {
        if (LogUtils.isLoggable(TAG)) {
            Log.v(TAG, String.format("Fcm send to server is failed.%nToken is %1$s %n retry by job-dispatcher", token));
        }
        Bundle extras = new Bundle();
        extras.putString("token", token);
        Job job = dispatcher.newJobBuilder()
                .setService(FirebaseJobService.class)
                .setTag("fcm_token_job")
                .setRecurring(false)
                .setReplaceCurrent(true)
                .setTrigger(Trigger.executionWindow(600, 24 * 60 * 60))
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(new int[]{2})
                .setExtras(extras)
                .build();
        dispatcher.schedule(job);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dispatcher = ((IMEApplication)getApplication()).getJobDispatcher();
    }
}
