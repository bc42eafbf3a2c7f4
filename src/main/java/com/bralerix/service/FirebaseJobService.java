package com.bralerix.service;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.e_2;
import com.firebase.jobdispatcher.p;
import com.firebase.jobdispatcher.t;
import com.firebase.jobdispatcher.u;
import com.google.firebase.iid.FirebaseInstanceId;
import com.bralerix.application.IMEApplication;
import com.bralerix.model.Empty;
import com.bralerix.model.app.ResultData;
import com.bralerix.push2.FcmTokenTask;
import com.bralerix.request.RequestManager;
import com.bralerix.util.LogUtils;

import e.l;

import java.io.IOException;

public class FirebaseJobService extends JobService implements FcmTokenTask.FcmTokenListener {
    @Override
    public boolean onStartJob(p job) {
        // Tags here must match the ones used when scheduling in FcmInstanceIdService and
        // onSuccess. Jobs with any other tag do nothing.
        if ("fcm_token_job".equals(job.e())) {
            Bundle extra = job.b();
            // A token job with no extras is dropped without uploading.
            if (extra != null) {
                String token = extra.getString("token");
                uploadToken(token);
            }
        } else if (TextUtils.equals("update_user_info_job", job.e())) {
            uploadUserInfo();
        }
        // Returning false tells the job library that no work is still running for this job. The
        // token upload below carries on in its own task.
        return false;
    }

    private void uploadUserInfo() {
        String refreshedToken = FirebaseInstanceId.getInstance().d();
        // When the instance id has no token, an empty string is sent instead.
        RequestManager.getInstance().getApi().updateUserInfo("1.0.18",
                Build.MANUFACTURER, !TextUtils.isEmpty(refreshedToken) ? refreshedToken : "")
                .a(new RequestManager.RequestCallback<ResultData<Empty>>() {
                    @Override
                    public void onSuccess(l<ResultData<Empty>> response, ResultData<Empty> body) {
                        if (LogUtils.isDebugEnabled("ImeLog")){
                            Log.v("ImeLog", "Update user info succeed!");
                        }
                    }

                    @Override
                    public void onFailure(IOException t) {
                        super.onFailure(t);
                        if (LogUtils.isErrorEnabled("ImeLog")){
                            Log.e("ImeLog", "Update user info failed!", t);
                        }
                    }
                });
    }

    private void uploadToken(String token) {
        new FcmTokenTask(token, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onStopJob(p job) {
        // Returning true asks the library to retry only token jobs. The user-info job is not
        // retried.
        return "fcm_token_job".equals(job.e());
    }

    @Override
    public void onSuccess(FcmTokenTask task, String token) {
        Bundle extra = new Bundle();
        extra.putString("token", token);
        // Token uploaded; schedule the next upload.
        e_2 dispatcher = ((IMEApplication)getApplication()).getJobDispatcher();
        com.firebase.jobdispatcher.l job = dispatcher.a()
                .a(FirebaseJobService.class)
                .a("fcm_token_job")
                .b(false)
                .a(true)
                .a(u.a(4 * 60 * 60, 2 * 24 * 60 * 60))
                .a(t.a)
                .a(new int[]{2})
                .a(extra)
                .j();
        dispatcher.b(job);
    }

    @Override
    public void onFailure(FcmTokenTask task, String token) {
        IMEApplication app = ((IMEApplication)getApplication());
        // Same tag as the scheduled token job.
        app.getJobDispatcher().a("fcm_token_job");
    }
}
