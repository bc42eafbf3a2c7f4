/*
 * Turns messages whose data Bundle names a "msgType" into calls on an optional
 * RecognitionListener, on whatever thread this Handler's looper runs. handleMessage resolves the
 * type with getMessageType2, then passes it with the message to dispatchMessage, which reads
 * payload keys such as "error", "rmsdB" and "wavBuffer" from the same Bundle. A small state field
 * makes onReadyForSpeech fire once per session and onEndOfSpeech fire only after a session has
 * started.
 */
package com.talvano.android.sdk.internal.asr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.talvano.android.sdk.pub.MessageHandler;

public class RecognitionHandler extends Handler {
        /**
         * IDLE before a start, PROCESSING after one, ERROR after a reported error; results, stops
         * and cancels return it to IDLE.
         */
        private enum ListeningState {
        IDLE,
        PROCESSING,
        ERROR
    }

    private RecognitionListener listener;
    private ListeningState state = ListeningState.IDLE;

    /**
     * Falls back to MsgUnknown when "msgType" is absent (valueOf(null) throws
     * NullPointerException) or is not a constant name (IllegalArgumentException), so a malformed
     * message reaches the default branch instead of throwing.
     */
    public static MessageHandler.MessageType getMessageType2(Message msg) {
        Bundle b = msg.getData();
        MessageHandler.MessageType msgType = MessageHandler.MessageType.MsgUnknown;
        try {
            msgType = MessageHandler.MessageType.valueOf(b.getString("msgType"));
        } catch (IllegalArgumentException | NullPointerException iae) {
            Log.d("VB::MessageHandler", "getMessageType() failed", iae);
        }
        return msgType;
    }

    private boolean dispatchMessage(MessageHandler.MessageType msgType, Message msg) {
        Bundle b = msg.getData();
        switch (msgType) {
            case MsgStartListening:
                Log.v("VB::MessageHandler", "msgStartListening");
                // Only the first start of a session reports readiness; a repeated start while
                // PROCESSING still reports beginning of speech.
                if (this.state == ListeningState.IDLE) {
                    this.state = ListeningState.PROCESSING;
                    if (listener != null) {
                        listener.onReadyForSpeech(null);
                    }
                }
                if (listener != null) {
                    listener.onBeginningOfSpeech();
                }
                break;
            case MsgIntermediateUtterance:
                Log.v("VB::MessageHandler", "msgIntermediateUtterance");
                if (listener != null) {
                    listener.onPartialResults(b);
                }
                break;
            case MsgTtsCancel:
                Log.v("VB::MessageHandler", "msgTtsCancel");
                this.state = ListeningState.IDLE;
                break;
            case MsgResults:
                Log.v("VB::MessageHandler", "msgResults");
                this.state = ListeningState.IDLE;
                if (listener != null) {
                    listener.onResults(b);
                }
                break;
            case MsgStopListening:
                Log.v("VB::MessageHandler", "msgStopListening");
                // End of speech is reported only for a session that reached PROCESSING, so a stop
                // while IDLE or ERROR is silent.
                if (this.state == ListeningState.PROCESSING) {
                    if (listener != null) {
                        listener.onEndOfSpeech();
                    }
                }
                this.state = ListeningState.IDLE;
                break;
            case MsgListeningCancel:
                Log.v("VB::MessageHandler", "msgListeningCancel");
                this.state = ListeningState.IDLE;
                if (listener != null) {
                    // A cancelled listen reaches the listener as a speech timeout.
                    listener.onError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
                }
                break;
            case MsgListeningError:
                Log.v("VB::MessageHandler", "msgListeningError");
                // Staying in ERROR rather than IDLE means a following start skips onReadyForSpeech
                // until a result, stop or cancel resets the state.
                this.state = ListeningState.ERROR;
                int errorCode = b.getInt("error", 0);
                if (errorCode == 0) {
                    // no error code given; report a client error
                    errorCode = SpeechRecognizer.ERROR_CLIENT;
                }
                if (listener != null) {
                    listener.onError(errorCode);
                }
                break;
            case MsgWavBuffer:
                if (listener != null) {
                    // A message without "wavBuffer" yields null, which is passed on as is.
                    byte[] wavBuffer = b.getByteArray("wavBuffer");
                    listener.onBufferReceived(wavBuffer);
                }
                break;
            case MsgChangeRms:
                // A missing "rmsdB" reads as 0.
                float rms = b.getFloat("rmsdB", 0f);
                if (listener != null) {
                    listener.onRmsChanged(rms);
                }
                break;
            // MsgUnknown and any type without a case here are only logged.
            default:
                Log.d("VB::MessageHandler", "broadcastMessage() - " + msgType.toString());
                break;

        }
        // Every message is reported as handled.
        return true;
    }

    /**
     * Replaces any previous listener; null silences the callbacks while state tracking continues.
     */
    public void setListener(RecognitionListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        this.dispatchMessage(getMessageType2(msg), msg);
    }
}
