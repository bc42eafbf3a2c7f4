/*
 * Tests SpeechRecognizer2 through its RecognitionListener against a SpeechServer launched by each
 * test. listen initialises TalvaNo, builds an AuthUtil for the given base URL, creates the
 * recognizer, and attaches a WavMicrophone carrying synthesised tone audio for the words. It then
 * starts listening and pumps the main looper until a final result or an error arrives. The
 * Listener writes into the test's partials, result and error fields, which the assertions read,
 * and tearDown shuts down TalvaNo and the server.
 */
package com.talvano.android.sdk.pub.speech;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.talvano.android.sdk.pub.AuthUtil;
import com.talvano.android.sdk.pub.Credentials;
import com.talvano.android.sdk.pub.TalvaNo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

import speech.SpeechServer;
import speech.ToneVoice;
import speech.WavMicrophone;

/**
 * Voice recognition through the SDK's public API: microphone audio streams to the stand-in
 * speech server, and its results come back to the RecognitionListener.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SpeechRecognizer2Test {

    private SpeechServer server;
    private final List<String> partials = new ArrayList<>();
    private String result;
    /**
     * Zero means no error yet; onError keeps only the first non-zero code.
     */
    private int error;

    @After
    public void tearDown() throws Exception {
        TalvaNo.shutdown();
        // The field is set only by the first test; the second test keeps its server in a local
        // variable, hence the null check.
        if (server != null) server.shutdown();
    }

    @Test
    public void spokenWordsComeBackAsPartialAndFinalText() throws Exception {
        server = SpeechServer.launch();
        listen(server, server.baseUrl(), "hello world");
        assertEquals("hello", partials.get(0));
        assertEquals("hello world", result);
        assertEquals(0, error);
    }

    @Test
    public void serverDownReportsSocketError() throws Exception {
        // The server is shut down before listening, so the recognizer reaches no live server and
        // must report error code 21 and no result.
        SpeechServer stopped = SpeechServer.launch();
        stopped.shutdown();
        listen(stopped, stopped.baseUrl(), "hello");
        assertEquals(21, error);
        assertEquals(null, result);
    }

    /** Speaks the words into the microphone once the server takes audio (each frame goes out on its own thread). */
    private void listen(SpeechServer server, String baseUrl, String words) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The recognizer records audio, so RECORD_AUDIO is granted on the shadow application
        // first.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        TalvaNo.initialize(app, null);
        AuthUtil auth = new AuthUtil(new Credentials("DemoApp", "user-1"), baseUrl);
        auth.setReturnType("asrOutput");
        auth.setAppId("DemoApp");
        SpeechRecognizer2 recognizer = SpeechRecognizer2.create(app, auth);
        recognizer.setListener(new Listener());
        // The constructor registers the microphone as ShadowAudioRecord's source provider, so it
        // must run before startListening creates the AudioRecord.
        WavMicrophone mic = new WavMicrophone(ToneVoice.speak(words));
        assertEquals(true, SpeechRecognizer2.isAvailable(app));
        recognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true));
        // At most 600 passes of about 40 ms each, which is roughly 24 seconds; the loop stops
        // early once a result or an error arrives.
        for (int i = 0; i < 600 && result == null && error == 0; i++) {
            // Audio is fed only while the server is taking it; each tick posts one record-position
            // event, so the app reads the next chunk of PCM.
            if (server.isStreaming()) mic.tick();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
    }

    private static final String RESULTS = SpeechRecognizer.RESULTS_RECOGNITION;

    private class Listener implements RecognitionListener {
        /**
         * Keeps the top candidate of each partial bundle; a bundle without the results key is
         * skipped.
         */
        public void onPartialResults(Bundle b) { if (b.containsKey(RESULTS)) partials.add(b.getStringArrayList(RESULTS).get(0)); }
        public void onResults(Bundle b) { result = b.getStringArrayList(RESULTS).get(0); }
        /**
         * A later error cannot overwrite the first one, so the assertion sees the code that ended
         * the session.
         */
        public void onError(int code) { if (error == 0) error = code; }
        public void onReadyForSpeech(Bundle b) { }
        public void onBeginningOfSpeech() { }
        public void onRmsChanged(float rms) { }
        public void onBufferReceived(byte[] buffer) { }
        public void onEndOfSpeech() { }
        public void onEvent(int type, Bundle b) { }
    }
}
