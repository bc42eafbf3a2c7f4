/*
 * Builds an Activity with a focused EditText and starts the LatinIME service under Robolectric. It
 * creates the service's input view and starts input on the editor's InputConnection, as though the
 * host had bound the keyboard to that app. The constructor must run before any other call. layout
 * gives the input view a 1080-pixel width; type taps the centre of each character's key and waits
 * for suggestion work; idle advances the main looper while real time passes for other threads.
 */
package com.android.inputmethod.latin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bralerix.inputmethod.keyboard.Key2;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.MainKeyboardView;

import org.robolectric.Robolectric;

import java.time.Duration;

/** The keyboard service started by its host over an EditText of another app (its package name). */
public class KeyboardRunner {
    public final LatinIME ime;
    public final EditText editor;
    public final View input;

    public KeyboardRunner(String packageName, int inputType) {
        // The activity is given window focus, so the editor can take focus and create an input
        // connection.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        editor = new EditText(activity);
        editor.setInputType(inputType);
        activity.setContentView(editor);
        editor.requestFocus();
        ime = Robolectric.setupService(LatinIME.class);
        input = ime.onCreateInputView();
        ime.setInputView(input);
        EditorInfo info = new EditorInfo();
        android.view.inputmethod.InputConnection ic = editor.onCreateInputConnection(info);
        // Set after the connection is created; this is the app the keyboard believes it is
        // serving.
        info.packageName = packageName;
        ((InputMethodService.InputMethodImpl) ime.onCreateInputMethodInterface()).startInput(ic, info);
        // Input is started on the service's interface first, and then the input view is started
        // for the same EditorInfo.
        ime.onStartInputView(info, false);
        // One layout pass and 50 ms of idling let the views settle before any test touches a key.
        layout();
        idle(50);
    }

    /** Lays the input view out across the screen, as its window would. */
    public void layout() {
        // Exactly 1080 wide with an unspecified height, so the view chooses its own height for
        // that width.
        input.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        input.layout(0, 0, input.getMeasuredWidth(), input.getMeasuredHeight());
    }

    /** Runs the main looper for ms, letting worker threads and the network answer meanwhile. */
    public static void idle(long ms) {
        // Works in steps of 10 ms, each followed by a 2 ms real sleep. For example, 50 gives five
        // steps, 5 still gives one step, and zero or less gives none.
        for (long i = 0; i < ms; i += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Touches the keys of text at their centres. */
    public void type(String text) {
        MainKeyboardView view = KeyboardSwitcher.getInstance().getMainKeyboardView();
        for (char c : text.toCharArray()) {
            // Each character is looked up as a key of the keyboard shown now, so text may only use
            // characters that keyboard has.
            Key2 key = view.getKeyboard().getKey(c);
            float x = key.getX() + key.getWidth() / 2f, y = key.getY() + key.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
            // 150 ms of looper time after the tap, then a wait of up to 100 real sleeps of 10 ms
            // while message 18 is pending, then a final idle that runs what the answer posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            // The suggestion worker answers in real time, before its 200 ms timeout (message 18).
            for (int i = 0; i < 100 && ime.uiHandler.hasMessages(18); i++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public String text() {
        return editor.getText().toString();
    }
}
