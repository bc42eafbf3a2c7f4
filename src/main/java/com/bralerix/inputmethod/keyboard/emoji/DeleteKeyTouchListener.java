/*
 * Turns a press on a view into repeated delete actions. A down event fires one action at once and
 * starts a background thread that keeps firing at a fixed interval after a start delay; an up or
 * cancel event stops that thread. The delay and interval come from integer resources read once in
 * the constructor. Each firing calls onRepeatKey(1) on whichever listener is set at that moment.
 */
package com.bralerix.inputmethod.keyboard.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.kikatech.ime.indian.R;
import com.bralerix.inputmethod.keyboard.KeyboardActionListener;
import com.bralerix.util.LogUtils;

public class DeleteKeyTouchListener implements View.OnTouchListener {

    /**
     * RepeatThread treats both values as milliseconds: it sleeps repeatInterval between steps and
     * counts the elapsed time against startDelay.
     */
    private final long startDelay;
    private final long repeatInterval;

    /**
     * Starts as the empty listener, so a touch before setActionListener still has a target to
     * call.
     */
    private KeyboardActionListener actionListener = KeyboardActionListener.EMPTY_LISTENER;
    private RepeatThread repeatThread;

    public DeleteKeyTouchListener(Context context) {
        Resources resources = context.getResources();
        startDelay = resources.getInteger(R.integer.a8);
        repeatInterval = resources.getInteger(R.integer.a7);
    }

    /**
     * Any running thread is told to stop before a new one starts, so a second down event leaves
     * only one RepeatThread firing per listener.
     */
    private synchronized void startRepeat() {
        if (repeatThread != null) {
            stopRepeat();
        }
        repeatThread = new RepeatThread();
        repeatThread.start();
    }

    /**
     * The thread is not interrupted; it sees the flag at its next loop check, at most one
     * repeatInterval later, and exits.
     */
    private synchronized void stopRepeat() {
        repeatThread.requestStop();
        repeatThread = null;
    }

    /**
     * Runs in onTouch for the first delete and on RepeatThread for each repeat, so the listener is
     * called from both threads.
     */
    public void fireAction() {
        this.actionListener.onRepeatKey(1);
    }

    public void setActionListener(KeyboardActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (LogUtils.isLoggable("deleteTouchListener")) {
                    Log.v("deleteTouchListener", "delete: listener object " + this.actionListener.toString());
                    Log.v("deleteTouchListener", "delete: listener latinIme object " + LatinIME.instance.getKeyboardActionListener().toString());
                    Log.v("deleteTouchListener", "delete: ACTION_DOWN");
                }
                // The view gets a pressed background here and a different one on release.
                v.setBackgroundColor(805306368);
                fireAction();
                startRepeat();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                v.setBackgroundColor(16777215);
                stopRepeat();
                return true;
            }
            default: {
                // Returning false leaves moves and other actions unhandled; the repeat keeps
                // running until up or cancel arrives.
                return false;
            }
        }
    }

    private class RepeatThread extends Thread {
        /**
         * Volatile so that the write made by stopRepeat on the touch thread is seen by the loop
         * running on this thread.
         */
        public volatile boolean stopRequested = false;

        public void requestStop() {
            this.stopRequested = true;
        }

        // Repeats the action once the start delay has passed, until stopped or 30 seconds have elapsed.
        @Override
        public void run() {
            int count = 0;
            int actionCount = 1;
            while (count < 30000L && !this.stopRequested) {
                // Repeats begin only once count exceeds startDelay. With startDelay 400 and
                // repeatInterval 50, the first repeat fires at count 450, after nine sleeps.
                if (count > DeleteKeyTouchListener.this.startDelay) {
                    DeleteKeyTouchListener.this.fireAction();
                }
                count = (int) (count + DeleteKeyTouchListener.this.repeatInterval);
                actionCount++;
                // An interrupt is only logged; the loop goes on until the flag is set or the time
                // limit is reached.
                try {
                    Thread.sleep(DeleteKeyTouchListener.this.repeatInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
