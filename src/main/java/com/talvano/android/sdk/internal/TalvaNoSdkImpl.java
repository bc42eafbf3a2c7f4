/*
 * Implements the SDK entry point on top of static subsystems. The constructor stores the context,
 * reads the device ID, and makes a session ID. It then initializes CallbackManager,
 * RecognitionManager and VbtRecognizer, and starts an AsyncTask that checks the native libraries
 * and reports to the init callback on the main thread. sendAudio turns RecordingOptions into a
 * RequestModel wrapped in a VoiceRequest. Register and unregister calls go straight to
 * CallbackManager's static lists, so they throw IllegalStateException before CallbackManager.init
 * or after release, which tears the subsystems down in the same order and drops the context.
 */
package com.talvano.android.sdk.internal;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.talvano.android.sdk.internal.model.RequestModel;
import com.talvano.android.sdk.internal.asr.RecognitionManager;
import com.talvano.android.sdk.internal.audio.capture.VbtRecognizer;
import com.talvano.android.sdk.internal.request.VoiceRequest;
import com.talvano.android.sdk.internal.transaction.CallbackManager;
import com.talvano.android.sdk.pub.ContextHandle;
import com.talvano.android.sdk.pub.MessageHandler;
import com.talvano.android.sdk.pub.RecognitionCallback;
import com.talvano.android.sdk.pub.RecordingOptions;
import com.talvano.android.sdk.pub.SessionHandler;
import com.talvano.android.sdk.pub.TalvaNo;
import com.talvano.android.sdk.pub.TalvaNoSdk;
import com.talvano.android.sdk.pub.VoiceSessionService;
import com.talvano.android.vbtnative.VBTSpeex;
import com.talvano.android.vbtnative.VBTUtteranceDetection;

import java.util.UUID;

/**
 * Concrete TalvaNo that sets up the static callback and recognition subsystems on construction.
 * release() tears them down again, so one live instance at a time is assumed.
 */
public class TalvaNoSdkImpl extends TalvaNo {

    /**
     * Set to null by release, so getContext returns null after teardown.
     */
    private Context context;
    private String androidId = null;
    private String sessionId = null;

    public TalvaNoSdkImpl(Context context, TalvaNoSdk.InitCallback callback) {
        this.context = context;

        // Must run after the context is assigned, because it reads the content resolver through
        // getContext.
        this.initializeIds();

        // Initialize the callback dispatchers
        CallbackManager.init(this.getContext());

        // Initialize the recognition sub-systems
        RecognitionManager.initialize(this.getContext());
        VbtRecognizer.initialize(this.getContext());

        // Started last, so the callback fires only after the static subsystems above exist;
        // onPostExecute delivers it on the main thread.
        this.startBackgroundInitialization(callback);

    }

    /**
     * Factory for the model used by sendAudio; subclasses reach it as a protected static method.
     */
    protected static RequestModel createRequestModel() {
        return new RequestModel();
    }

    private boolean initializeIds() {
        // ANDROID_ID can come back null; the return value below reports whether it was found.
        androidId = Settings.Secure.getString(this.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A random UUID with its hyphens removed: 36 characters minus 4 hyphens leaves 32 hex
        // characters, new for each instance.
        sessionId = UUID.randomUUID().toString().replace("-", "");

        Log.i("VB::SDK", "InitializeInstance() DeviceId:  " + this.getClientId());
        Log.i("VB::SDK", "InitializeInstance() SessionId: " + this.getSessionId());

        return (androidId != null);
    }

    @Override
    public SessionHandler createRequest(RecordingOptions options) {
        // Passes a null conversation context, so the request is not linked to an earlier
        // ContextHandle.
        return sendAudio(null, options);
    }
    
    /**
     * Builds a model tagged "Send Audio", stores the listening mode and encoding as request
     * parameters, and wraps the model and the same options in a VoiceRequest.
     */
    public SessionHandler sendAudio(ContextHandle context, RecordingOptions recordingOptions) {
        checkInitialized();
        RequestModel model = createRequestModel();
        model.setConversationContext(context);
        model.setRequestType("Send Audio");

        // Use default recording options if none were given
        if (recordingOptions == null) {
            recordingOptions = new RecordingOptions();
        }

        // Set Recording Options
        if (recordingOptions.getListeningMode() == TalvaNoSdk.ListeningMode.INTERMEDIATE) {
            // Only INTERMEDIATE mode asks for partial output; every other mode, including the
            // default options, asks for full output.
            model.getRequestParameters().getRequestParams().put("intermediateReturnType", "partialAsrOutput");
        } else {
            model.getRequestParameters().getRequestParams().put("intermediateReturnType", "fullAsrOutput");
        }
        // The encoding parameter is whatever RecordingOptions.toString returns, so changing that
        // method changes what is sent.
        model.getRequestParameters().getRequestParams().put("encoding", recordingOptions.toString());

        return new VoiceRequest(model, recordingOptions);
    }

    @Override
    public void release() {
        Log.i("VB::SDK", "UNInitialize()");

        // Release the callback dispatchers
        CallbackManager.destroy();

        // Release External Sub-Systems
        RecognitionManager.shutdown();
        VbtRecognizer.destroy();

        // Cleared last, after the subsystems that were set up with this context have been shut
        // down.
        this.context = null;
    }

    protected void startBackgroundInitialization(TalvaNoSdk.InitCallback callback) {
        Log.d("VB::SDK", "doBackgroundInitialization()");
        (new SdkInitTask(callback)).execute();
    }

    @Override
    public boolean registerRecognitionCallback(RecognitionCallback callback) throws IllegalStateException {
        // CallbackManager throws IllegalStateException when it is not initialized and
        // IllegalArgumentException for a null interface or Binder.
        return CallbackManager.registerAsrListener(callback);
    }

    @Override
    public boolean registerSessionService(VoiceSessionService service) throws IllegalStateException {
        return CallbackManager.registerSessionListener(service);
    }

    @Override
    public boolean registerMessageHandler(MessageHandler handler) throws IllegalStateException {
        return CallbackManager.registerVoiceListener(handler);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public boolean unregisterRecognitionCallback(RecognitionCallback callback) throws IllegalStateException {
        return CallbackManager.unregisterAsrListener(callback);
    }

    @Override
    public boolean unregisterSessionService(VoiceSessionService service) throws IllegalStateException {
        return CallbackManager.unregisterSessionListener(service);
    }

    @Override
    public boolean unregisterMessageHandler(MessageHandler handler) throws IllegalStateException {
        return CallbackManager.unregisterVoiceListener(handler);
    }

    @Override
    public String getClientId() {
        return androidId;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public boolean isAudioAvailable() {
        // Reports whether the native utterance-detection library is usable.
        return VBTUtteranceDetection.isAvailable();
    }

    @Override
    public boolean isSpeexSupported() {
        return VBTSpeex.isAvailable();
    }

    /**
     * Probes the native libraries on a worker thread and hands a result code to the listener on
     * the main thread.
     */
    private class SdkInitTask extends AsyncTask<Void, Void, Integer> {

        /** The listener to callback with initialization results. */
        private TalvaNoSdk.InitCallback listener;

        public SdkInitTask(TalvaNoSdk.InitCallback listener) {
            this.listener = listener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The result code is 0 on every path here; the two availability checks below only go
            // to the log.
            int rc = 0;
            Log.d("VB::SDK", "SDKInitializationTask");

            // Check Native Support Library
            boolean isAvailable = isAudioAvailable();
            Log.i("VB::SDK", "VB Native Support Library available: " + isAvailable);

            // Check Speex Support Enabled
            isAvailable = TalvaNoSdkImpl.this.isSpeexSupported();
            Log.i("VB::SDK", "VB Speex Support Library available: " + isAvailable);

            return rc;
        }

        /**
         * A null listener is allowed; a result of 0 is logged as fully initialized.
         */
        protected void notifyInitialized(Integer result) {
            if (listener != null) {
                listener.onInitResult(result);
            }

            boolean isOk = (result.intValue() == 0);
            Log.d("VB::SDK", "SDK Fully Initialized: " + isOk);
        }

        @Override
        protected void onPostExecute(Integer result) {
            notifyInitialized(result);
        }

    }

}
