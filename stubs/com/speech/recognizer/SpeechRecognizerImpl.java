package com.speech.recognizer;

import android.content.Context;

import com.speech.recognizer.api.RecognizerListener;
import com.speech.recognizer.api.SpeechRecognizer2;

/**
 * Stand-in for the speech SDK's recognizer. Speech recognition is not available here: the
 * recognizer never starts listening and never processes, so the panel stays idle.
 */
public class SpeechRecognizerImpl implements SpeechRecognizer2 {

    private RecognizerListener listener;

    @Override
    public void init(Context context) {
    }

    @Override
    public void setListener(RecognizerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isProcessing() {
        return false;
    }

    @Override
    public boolean isListening() {
        return false;
    }

    /** Not available: nothing starts. */
    @Override
    public void startListening() {
    }

    @Override
    public void stopListening() {
    }

    @Override
    public void release() {
        listener = null;
    }
}
