/*
 * Repeats a D-pad key event on the input method's current connection for as long as a direction is
 * set. setDirection stores the direction, picks the repeat delay and posts this runnable; run
 * sends one key event and reposts itself, and stops once it finds the direction null. The
 * scheduled flag keeps at most one post pending, so repeated setDirection calls do not speed up
 * the repeat.
 */
package com.bralerix.inputmethod.keyboard;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.application.IMEApplication;

public class DirectionRepeater implements Runnable {
    private Handler handler = IMEApplication.getInstance().getHandler();
    Direction direction = null;
    long delay = 200;
    /**
     * True from posting until run sees a null direction; setDirection posts only while it is
     * false.
     */
    private boolean scheduled = false;

    public enum Direction {
        top, bottom, left, right;
    }

    private void sendCurrentDirection() {
        if (direction != null) {
            sendDirectionKey(direction);
        }
    }

    private InputConnection getInputConnection() {
        if (LatinIME.instance != null) {
            return LatinIME.instance.getInputConnection();
        }
        return null;
    }

    /**
     * Sends nothing when there is no IME instance, no input connection or no direction.
     */
    private void sendDirectionKey(Direction direction) {
        if (getInputConnection() != null) {
            if (!(LatinIME.instance == null || direction == null)) {
                if (direction == Direction.top) {
                    LatinIME.instance.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_UP);
                } else if (direction == Direction.bottom) {
                    LatinIME.instance.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_DOWN);
                } else if (direction == Direction.left) {
                    LatinIME.instance.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                } else if (direction == Direction.right) {
                    LatinIME.instance.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
                }
            }
        }
    }

    /**
     * The delay changes only with the direction: 200 ms for left and right, 300 ms for up and
     * down, and null keeps the old one. From idle, setDirection(left) sends the first DPAD_LEFT
     * after 200 ms, then one every 200 ms.
     */
    public void setDirection(Direction direction) {
        if (this.direction != direction) {
            this.direction = direction;
            if (this.direction == Direction.right || this.direction == Direction.left) {
                this.delay = 200;
            } else if (this.direction == Direction.top || this.direction == Direction.bottom) {
                this.delay = 300;
            }
        }
        // While a post is pending, a new direction is picked up by the next run, which already
        // carries the earlier delay.
        if (this.direction != null && !this.scheduled) {
            this.scheduled = true;
            this.handler.postDelayed(this, this.delay);
        }
    }

    @Override
    public void run() {
        // Drops any other queued copy of this runnable before reposting, so at most one stays
        // queued.
        this.handler.removeCallbacks(this);
        if (this.direction == null) {
            this.scheduled = false;
            return;
        }
        sendCurrentDirection();
        this.scheduled = true;
        this.handler.postDelayed(this, this.delay);
    }

}
