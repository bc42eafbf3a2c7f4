/*
 * Holds one process-wide platform SpeechRecognizer and turns its callbacks into "msgType" messages
 * handed to MultipartUploader, using the Bundle keys RecognitionHandler reads. initialize must run
 * before getInstance, which throws otherwise; shutdown destroys the recognizer and clears the
 * instance. startListening records timing, resets the per-session flags and starts a free-form
 * recognition; stopListening, results and errors clear the listening flag and unmute the system
 * stream. The callbacks add two rules: a no-match error within 500 ms of the request is dropped,
 * and listening stops if no speech has begun 3.5 seconds after the start.
 */
package com.talvano.android.sdk.internal.asr;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.talvano.android.sdk.internal.audio.capture.MultipartUploader;
import com.talvano.android.sdk.internal.request.VoiceRequest;
import com.talvano.android.sdk.pub.AuthUtil;
import com.talvano.android.sdk.pub.MessageHandler;

import java.util.ArrayList;

public class RecognitionManager {
    private static Context context = null;
    private static SpeechRecognizer recognizer = null;
    private static boolean _muted = false;

    private static RecognitionManager _instance = null;

    // state
    private boolean listening = false;
    // we will ignore any results once stopped
    private boolean ignoreResults = false;
    private long listenStartTime = 0;
    private boolean speechDetected = false;

    /**
     * Wall-clock start of the latest startListening call, used by onError; listenStartTime uses
     * elapsed realtime for the silence timeout.
     */
    protected long requestStartMillis = 0;

    private RecognitionManager(Context context) {
        super();
        this.context = context;
    }

    public static void shutdown() {
        if (_instance != null) {
            _instance.destroyRecognizer();
        }
        _instance = null;
    }

    /**
     * Mutes or unmutes STREAM_SYSTEM through AudioManager.
     */
    private void setMicMuted(boolean muted) {
        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mgr.setStreamMute(AudioManager.STREAM_SYSTEM, muted);
    }

    /**
     * A second call keeps the first instance and context. Returns true even if the recognizer
     * could not be created; startListening retries creation then.
     */
    public static boolean initialize(Context context) {
        if (_instance == null) {
            _instance = new RecognitionManager(context);
            _instance.createRecognizer();
        }
        return true;
    }

    public static RecognitionManager getInstance() {
        if (_instance != null) {
            return _instance;
        } else {
            throw new IllegalStateException("RecognitionManager not Initialized");
        }
    }

    /**
     * Any existing recognizer is torn down first; if the platform throws, the failure is only
     * logged and recognizer stays null.
     */
    private void createRecognizer() {
        if (recognizer != null) {
            destroyRecognizer();
        }
        try {
            recognizer = SpeechRecognizer.createSpeechRecognizer(this.context);
        } catch (RuntimeException re) {
            Log.w("VB::SDK::RecognitionManager", "Cannot set up Speech Recognizer: " + re.getMessage());
            return;
        }
        recognizer.setRecognitionListener(new RecognitionListener() {

            final float scale = 1;
            // Starts below the clamped 0..10 range, so the first level callback always differs by
            // more than 1 and is dispatched. The listener outlives single sessions, so this
            // carries over between them.
            float lastLevel = -10;
            float minLevel = 1E07F;
            float maxLevel = -1.1111112E09F;

            @Override
            public void onBeginningOfSpeech() {
                speechDetected = true;

            }
            @Override
            public void onBufferReceived(byte[] wavBuffer) {

            }

            @Override
            public void onEndOfSpeech() {
                setMicMuted(false);
                listening = false;
                String msg = MessageHandler.MessageType.MsgStopListening.name();
                MultipartUploader.postMessage(msg, null);

            }

            @Override
            public void onError(int error) {
                long duration = System.currentTimeMillis() - requestStartMillis;
                // Example: with a request at t=0, ERROR_NO_MATCH at 300 ms is dropped without any
                // message; the same error at 800 ms is dispatched as MsgListeningError with its
                // code.
                if (duration < 500 && error == SpeechRecognizer.ERROR_NO_MATCH) {
                    // The recognizer may report this error immediately
                    // without having tried to listen.
                    Log.d("VB::SDK::RecognitionManager","Doesn't seem like the system tried to listen at " +
                            "all. duration = " + duration + "ms. " +
                            "This might be a bug with onError and startListening methods of SpeechRecognizer");
                    Log.d("VB::SDK::RecognitionManager", "Going to ignore the error");
                    return;
                }

                setMicMuted(false);
                listening = false;
                Bundle bundle = new Bundle();
                bundle.putString("msgType", MessageHandler.MessageType.MsgListeningError.name());
                bundle.putInt("error", error);
                Message protMsg = Message.obtain();
                protMsg.setData(bundle);

                MultipartUploader.dispatchMessage(protMsg);
                Log.d("VB::SDK::RecognitionManager", "onError() Error='" + String.valueOf(error) + "'");
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }

            @Override
            public void onPartialResults(Bundle partialResults) {

            }

            @Override
            public void onReadyForSpeech(Bundle params) {
                String msg = MessageHandler.MessageType.MsgStartListening.name();
                MultipartUploader.postMessage(msg, null);
            }

            @Override
            public void onResults(Bundle results) {
                setMicMuted(false);
                listening = false;
                Bundle logBundle = new Bundle();
                logBundle.putString("msgType", MessageHandler.MessageType.MsgResults.name());
                // Defaults to one empty string, so "utterance" is "" when results are ignored
                // after stopListening or the list is null or empty; otherwise it is the first of
                // up to five results.
                String[] uttArr = {""};
                if (!ignoreResults) {
                    ArrayList<String> resultsArray = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                    if (resultsArray != null && resultsArray.size() > 0) {
                        uttArr = new String[resultsArray.size()];
                        resultsArray.toArray(uttArr);
                    }
                }
                logBundle.putString("utterance", uttArr[0]);
                Message msg = Message.obtain();
                msg.setData(logBundle);
                MultipartUploader.dispatchMessage(msg);
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                maxLevel = Math.max(rmsdB, maxLevel);
                minLevel = Math.min(rmsdB, minLevel);

                // Clamps to 0..10 and acts only when that moves more than 1 from the last
                // dispatched level; after 4.5, a reading of 5.2 is skipped while 6.0 is sent and
                // becomes the new reference.
                float logLevel = Math.min(Math.max(0, rmsdB), 10);
                if (Math.abs(lastLevel - logLevel) > 1.00f) {
                    // The timeout is only checked when a level change passes the threshold, so it
                    // can fire later than 3.5 s if the level stays steady.
                    long now = SystemClock.elapsedRealtime();
                    // stop listening if no speech was detected within 3.5 secs after start
                    if (!_muted && (now - listenStartTime) > 3500 && !speechDetected) {
                        RecognitionManager.recognizer.stopListening();
                        // Keeps the stop from being issued again on later level changes.
                        speechDetected = true;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("msgType", MessageHandler.MessageType.MsgChangeRms.name());
                    bundle.putFloat("rmsdB", rmsdB);
                    Message protMsg = Message.obtain();
                    protMsg.setData(bundle);

                    MultipartUploader.dispatchMessage(protMsg);
                    lastLevel = logLevel;
                }
            }
        });
    }

    public void startListening(VoiceRequest request, AuthUtil au) {
        // Set first so onError's 500 ms window counts from this call, including recognizer
        // creation.
        this.requestStartMillis = System.currentTimeMillis();
        // Rebuilds a recognizer destroyed earlier or never created; if that fails again, only a
        // MsgListeningError type is posted.
        if (recognizer == null) {
            createRecognizer();
            if (recognizer == null) {
                MultipartUploader.postMessageType(MessageHandler.MessageType.MsgListeningError.name());
                return;
            }
        }
        // Stopping sets ignoreResults, which is cleared just below so the new session's results
        // are kept.
        if (listening) {
            this.stopListening();
        }
        ignoreResults = false;
        speechDetected = false;
        listenStartTime = SystemClock.elapsedRealtime();
        listening = true;

        Intent asrIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        asrIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        asrIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                "com.talvano.lampos.android.services.speech");
        asrIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        // Applies the _muted setting for this session; it also decides whether the silence timeout
        // applies.
        setMicMuted(_muted);
        recognizer.startListening(asrIntent);
    }

    public void destroyRecognizer() {
        if (this.listening) {
            this.stopListening();
        }
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }
    }

    public void stopListening() {
        setMicMuted(false);
        // Set even when not listening, so any results that still arrive carry an empty utterance.
        this.ignoreResults = true;
        if (recognizer != null && this.listening) {
            recognizer.stopListening();
        }
        this.listening = false;
    }
}
