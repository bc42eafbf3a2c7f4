package com.speech.recognizer.api;

import android.content.Context;

/**
 * Stand-in for the speech SDK's recognizer interface: the members the voice panel calls.
 */
public interface SpeechRecognizer2 {

    void init(Context context);

    void setListener(RecognizerListener listener);

    boolean isProcessing();

    boolean isListening();

    void startListening();

    void stopListening();

    void release();
}
