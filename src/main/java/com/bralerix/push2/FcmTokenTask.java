/*
 * Sends the device's push token to the server from a background AsyncTask and reports the outcome.
 * postFcmToken makes up to three blocking calls through the request service and stops at the first
 * HTTP code below 300. It then logs one analytics event holding the result, the total time, the
 * retry count and, on failure, the last error. The task runs this in doInBackground, then
 * onPostExecute calls the listener's onSuccess or onFailure if the listener has not been garbage
 * collected.
 */
package com.bralerix.push2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.bralerix.launch.AnalyticsTracker;
import com.bralerix.model.Empty;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.request.RequestService;
import com.bralerix.util.LogUtils;

import retrofit2.Call;
import retrofit2.Response;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FcmTokenTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = LogUtils.makeTag("FCM");

    /**
     * Held weakly so a pending task does not keep the listener alive; if the listener has been
     * collected, no callback is made.
     */
    private WeakReference<FcmTokenListener> listenerRef;
    private String fcmId;

    public FcmTokenTask(String fcmId, FcmTokenListener listener) {
        this.fcmId = fcmId;
        this.listenerRef = new WeakReference<>(listener);
    }

    public static boolean postFcmToken(RequestService mService, String fcmId) {
        boolean result = false;
        // Overwritten on every attempt, so the reported error is always from the last attempt; -1
        // marks an exception with no response.
        int errorCode = 200;
        String errorMsg = "";
        int no = 0;
        final long startTime = SystemClock.elapsedRealtime();
        // no counts attempts as 0, 1 and 2; ++no < 3 ends the loop after the third failure,
        // leaving no at 3.
        do {
            if (LogUtils.isLoggable(TAG)) {
                Log.v(TAG, String.format("The NO.%1$s time to post fcmId to server begins",
                        String.valueOf(no)));
            }
            long time = SystemClock.elapsedRealtime();
            Call<ResultData<Empty>> call = mService.updateFcmToken(fcmId);
            Response<ResultData<Empty>> response = null;
            try {
                // execute blocks until the response arrives, which is why this runs in
                // doInBackground rather than on the main thread.
                response = call.execute();
            } catch (Exception e) {
                errorCode = -1;
                errorMsg = "network error";
                LogUtils.logException(TAG, String.format("The NO.%1$s time to post fcmId to server has network error", String.valueOf(no)), e, false);
            }
            if (response != null) {
                errorCode = response.code();
                // Any code below 300 counts as success and ends the retry loop.
                if (errorCode < 300) {
                    result = true;
                } else {
                    // Retrofit leaves body() null for non-2xx responses, so the usual path parses
                    // the error body as JSON and reads its errorMsg field, keeping "Unknown" if
                    // parsing fails.
                    ResultData<Empty> resultData = response.body();
                    if (resultData != null) {
                        errorMsg = resultData.errorMsg;
                    } else {
                        errorMsg = "Unknown";
                        try {
                            JSONObject object = new JSONObject(response.errorBody().string());
                            errorMsg = object.optString("errorMsg", "Unknown");
                        } catch (Exception e) {
                            // Ignore
                        }
                    }
                }
            }
            long costTime = SystemClock.elapsedRealtime() - time;
            if (result) {
                if (LogUtils.isLoggable(TAG)) {
                    Log.v(TAG, String.format("The NO.%1$s time to post fcmId to server ends;%n cost %2$sms", String.valueOf(no), String.valueOf(costTime)));
                }
                break;
            }
            if (LogUtils.isLoggable(TAG)) {
                Log.v(TAG, String.format("The NO.%1$s time to post fcmId to server fails;%n cost %2$sms, error_code %3$s, error_message %4$s",
                        String.valueOf(no), String.valueOf(costTime), String.valueOf(errorCode), errorMsg));
            }
        } while (++no < 3);
        // Total time across all attempts, including failed ones and their network waits.
        long costTime = SystemClock.elapsedRealtime() - startTime;
        if (LogUtils.isLoggable(TAG)) {
            Log.v(TAG, String.format("Send fcm Token to server ends:%n" +
                            "\t result is %1$s, cost %2$sms, request %3$s times",
                    String.valueOf(result), String.valueOf(costTime), String.valueOf(no)));
        }
        Bundle bundle = new Bundle();
        // The retry count is no on success (0 on the first try, 2 on the third) and no - 1, that
        // is 2, after three failures.
        bundle.putString("retry_count", String.valueOf(result ? no : (no-1)));
        bundle.putLong("time", costTime);
        bundle.putString("result", String.valueOf(result));
        // need to save the error code and message
        if (!result) {
            // A network failure leaves errorCode at -1, so only the error message is recorded and
            // no response code.
            if (errorCode >= 300) {
                bundle.putString("response_code", String.valueOf(errorCode));
            }
            if (!TextUtils.isEmpty(errorMsg)) {
                bundle.putString("error_message", errorMsg);
            }
        }
        // The same bundle is sent to both analytics targets.
        AnalyticsTracker.getInstance().logEventTargets("send_fcm_token", bundle, 2);
        AnalyticsTracker.getInstance().logAnswersEvent("send_fcm_token", bundle);
        return result;
    }

    /**
     * Uses the shared API service from RequestManager.
     */
    public static boolean postFcmToken(String fcmId) {
        RequestService mService = RequestManager.getInstance().getApi();
        return postFcmToken(mService, fcmId);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return postToken(params);
    }

    /**
     * Subclasses can override this to change what doInBackground runs.
     */
    protected Boolean postToken(Void... params) {
        return postFcmToken(fcmId);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        onResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs on the main thread after doInBackground; the Boolean is unboxed to choose between
     * onFailure and onSuccess.
     */
    protected void onResult(Boolean result) {
        if (!result) {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onFailure(this, fcmId);
            }
        } else {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSuccess(this, fcmId);
            }
        }
    }

    public interface FcmTokenListener {
        void onFailure(FcmTokenTask task, String fcmId);
        void onSuccess(FcmTokenTask task, String fcmId);
    }
}
