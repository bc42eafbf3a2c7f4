/*
 * Voice panel variant that supplies SpeechRecognizerImpl as its recognizer and "layout_kika_voice"
 * as its stats name. isAvailable returns false for any context, so VoiceInputStats never reports
 * type "kika".
 */
package com.bralerix.inputmethod.keyboard.voice;

import android.content.Context;

import com.speech.recognizer.SpeechRecognizerImpl;
import com.speech.recognizer.api.SpeechRecognizer2;

public class KikaVoicePanel extends VoicePanel {

    public KikaVoicePanel() {
    }

    @Override
    protected void onInflated(Context context) {
        super.onInflated(context);
    }

    @Override
    String getStatsName() {
        return "layout_kika_voice";
    }

    public static boolean isAvailable(Context context) {
        return false;
    }

    @Override
    SpeechRecognizer2 createRecognizer() {
        return new SpeechRecognizerImpl();
    }
}
