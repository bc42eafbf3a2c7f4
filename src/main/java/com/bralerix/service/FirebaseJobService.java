/*
 * Runs the dispatcher jobs this app schedules, choosing the work by job tag. A "fcm_token_job"
 * takes its token from the job extras and uploads it on a background FcmTokenTask, which calls
 * back onSuccess or onFailure on this service. Success schedules the next non-recurring token job,
 * so uploads repeat as a chain of single jobs, while failure cancels the chain. An
 * "update_user_info_job" sends the version string, the device manufacturer and the current token
 * in one request.
 */
package com.bralerix.service;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.bralerix.application.IMEApplication;
import com.bralerix.model.Empty;
import com.bralerix.model.app.ResultData;
import com.bralerix.push2.FcmTokenTask;
import com.bralerix.request.RequestManager;
import com.bralerix.util.LogUtils;

import retrofit2.Response;

import java.io.IOException;

public class FirebaseJobService extends JobService implements FcmTokenTask.FcmTokenListener {
    @Override
    public boolean onStartJob(JobParameters job) {
        // Tags here must match the ones used when scheduling in FcmInstanceIdService, onSuccess
        // and IMEApplication. Jobs with any other tag do nothing.
        if ("fcm_token_job".equals(job.getTag())) {
            Bundle extra = job.getExtras();
            if (extra != null) {
                String token = extra.getString("token");
                uploadToken(token);
            }
        } else if (TextUtils.equals("update_user_info_job", job.getTag())) {
            uploadUserInfo();
        }
        // Returns false so the dispatcher treats the job as done at once, even though the upload
        // continues on another thread; further runs come only from onSuccess rescheduling.
        return false;
    }

    private void uploadUserInfo() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // A null or empty token is sent as "" so the request always has a value in that position.
        RequestManager.getInstance().getApi().updateUserInfo("1.0.18",
                Build.MANUFACTURER, !TextUtils.isEmpty(refreshedToken) ? refreshedToken : "")
                .enqueue(new RequestManager.RequestCallback<ResultData<Empty>>() {
                    @Override
                    public void onSuccess(Response<ResultData<Empty>> response, ResultData<Empty> body) {
                        if (LogUtils.isLoggable("ImeLog")){
                            Log.v("ImeLog", "Update user info succeed!");
                        }
                    }

                    @Override
                    public void onNetworkError(IOException t) {
                        // Keeps the base callback's own network-error handling before logging.
                        super.onNetworkError(t);
                        if (LogUtils.isLoggable("ImeLog")){
                            Log.e("ImeLog", "Update user info failed!", t);
                        }
                    }
                });
    }

    /**
     * Runs on the shared thread pool instead of the serial executor, so the upload does not wait
     * behind other AsyncTasks; the result returns through this service's listener methods.
     */
    private void uploadToken(String token) {
        new FcmTokenTask(token, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Asks the dispatcher to reschedule an interrupted job only for token uploads; user-info
        // jobs are dropped when stopped.
        return "fcm_token_job".equals(job.getTag());
    }

    @Override
    public void onSuccess(FcmTokenTask task, String token) {
        Bundle extra = new Bundle();
        extra.putString("token", token);
        // Token uploaded; schedule the next upload.
        FirebaseJobDispatcher dispatcher = ((IMEApplication)getApplication()).getJobDispatcher();
        com.firebase.jobdispatcher.Job job = dispatcher.newJobBuilder()
                .setService(FirebaseJobService.class)
                .setTag("fcm_token_job")
                .setRecurring(false)
                .setReplaceCurrent(true)
                .setTrigger(Trigger.executionWindow(4 * 60 * 60, 2 * 24 * 60 * 60))
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(new int[]{2})
                .setExtras(extra)
                .build();
        dispatcher.schedule(job);
    }

    @Override
    public void onFailure(FcmTokenTask task, String token) {
        IMEApplication app = ((IMEApplication)getApplication());
        // Ends the upload chain; no token job runs again until something else schedules one, such
        // as the next token refresh.
        app.getJobDispatcher().cancel("fcm_token_job");
    }
}
