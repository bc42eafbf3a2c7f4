/*
 * Process-wide singleton that starts and stops capture runs. initialize must precede getInstance,
 * which otherwise throws. startStreaming signals any current run to stop, plays a beep, and
 * launches a new PostAudioStreamTask on AsyncTask's thread pool. The task's onPostExecute override
 * turns its ResponseModel into a broadcast or an error message; destroy stops the run and releases
 * the tone generator.
 */
package com.talvano.android.sdk.internal.audio.capture;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.util.Log;

import com.talvano.android.sdk.internal.model.ResponseModel;
import com.talvano.android.sdk.internal.request.VoiceRequest;
import com.talvano.android.sdk.internal.transaction.CallbackManager;
import com.talvano.android.sdk.pub.AuthUtil;
import com.talvano.android.sdk.pub.MessageHandler;
import com.talvano.android.sdk.pub.RecordingOptions;
import com.talvano.android.sdk.pub.TalvaNoSdk;

public class VbtRecognizer {

    private static final String TAG = "VB::SDK::VbtRecognizer";

    private static VbtRecognizer instance = null;
    /**
     * The current run, or null when none is active; stopListening signals it and clears it.
     */
    private Task streamTask;
    private VoiceRequest session;
    private AuthUtil request;
    private boolean listening = false;
    /**
     * Created lazily on STREAM_SYSTEM at volume 100 and released only by destroy.
     */
    private ToneGenerator toneGenerator;


    private VbtRecognizer(Context context) {
    }

    /**
     * Stops any run before releasing the tone generator, and does nothing beyond nulling the field
     * when the singleton was never initialized.
     */
    public static void destroy() {
        if (instance != null) {
            instance.stop();
            if (instance.toneGenerator != null) {
                instance.toneGenerator.release();
                instance.toneGenerator = null;
            }
        }
        instance = null;
    }

    /**
     * Always returns true; repeated calls keep the existing instance.
     */
    public static boolean initialize(final Context context) {
        if (instance == null) {
            instance = new VbtRecognizer(context);
        }
        return true;
    }

    public static VbtRecognizer getInstance() {

        if (instance == null)
            throw new IllegalStateException("VbtRecognizer not Initialized");

        return instance;
    }

    /**
     * The new session is stored before the previous task is signalled; the old task keeps the
     * session it was built with.
     */
    public void startStreaming(VoiceRequest session, AuthUtil request) {
        this.session = session;
        this.request = request;
        stopListening();

        if (toneGenerator == null)
            toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);

        Log.d(TAG, "Streamed Audio");
        streamTask = createStreamTask();
        listening = true;
        ((AsyncTask) streamTask).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});

    }

    public void stop() {
        stopListening();
    }

    /**
     * Each call builds a fresh task that reads the current session and request.
     */
    Task createStreamTask() {
        return new PostAudioStreamTask(session, request) {
            // Runs on the main thread after streamAudio returns. Nothing is reported for a
            // cancelled task or for intermediate listening modes. RECORD streaming posts
            // MsgResults and marks the session IDLE. Otherwise a non-null result is broadcast, and
            // a null one is posted as a server error.
            protected void handleResult(ResponseModel resultJSON) {
                //Handle onPostExecute
                Log.d(TAG, "onPostExecute stopListening");
                stopListening();
                if (!isCancelled()) {

                    if (session.getSettings().isStreaming() &&
                            session.getSettings().getStreamMode() == RecordingOptions.StreamMode.RECORD) {
                        // If streaming to a file, just report that the file streaming completed
                        MultipartUploader.postMessage(MessageHandler.MessageType.MsgResults.name(), null);
                        CallbackManager.broadcastSessionProgress2(session.getTransactionId(), CallbackManager.SessionState.IDLE);
                    } else if (session.getSettings().getListeningMode().equals(TalvaNoSdk.ListeningMode.INTERMEDIATE) ||
                            session.getSettings().getListeningMode() == TalvaNoSdk.ListeningMode.INTERMEDIATE_FULL) {
                        // Nothing to report for intermediate listening modes
                    } else {

                        if (resultJSON != null) {
                            try {
                                Log.d(TAG, "onPostExecute resultJSON is not null");
                                CallbackManager.broadcastResponse(resultJSON);
                            } catch (Exception e) {
                                String errMsg = "getAudioStreamingTask onPostExecute exception:  " + e.getMessage();
                                Log.e(TAG, errMsg);
                                MultipartUploader.postMessage(MessageHandler.MessageType.MsgListeningError.name(), errMsg);
                            }
                        } else {
                            String errMsg = "A server error occurred. Please try again.";
                            Log.e(TAG, errMsg);
                            MultipartUploader.postMessage(MessageHandler.MessageType.MsgListeningError.name(), errMsg);
                        }
                    }
                }

            }

            @Override
            protected void onPostExecute(Object result) {
                handleResult((ResponseModel) result);
            }
        };
    }

    /**
     * Task.execute() passes a stop or restart request to the running PostAudioStreamTask; the
     * reference is dropped either way.
     */
    public void stopListening() {
        Log.d(TAG, "stopListening");
        listening = false;
        if (streamTask != null)
            streamTask.execute();
        streamTask = null;
    }

}
