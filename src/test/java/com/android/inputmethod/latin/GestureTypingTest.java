package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.MainKeyboardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gesture typing: a swipe across the keys of a word types the word. */
@RunWith(RobolectricTestRunner.class)
public class GestureTypingTest {
    final LatinIMETest keyboard = new LatinIMETest();

    @Before
    public void setUp() {
        keyboard.setUp();
    }

    /** Slides a finger from key to key of word, with MOVE events along the way. */
    void swipe(String word) {
        MainKeyboardView view = KeyboardSwitcher.getInstance().getMainKeyboardView();
        long t = SystemClock.uptimeMillis(), time = t;
        float[] from = LatinIMETest.centre(word.charAt(0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        for (int i = 1; i < word.length(); i++) {
            float[] to = LatinIMETest.centre(word.charAt(i));
            for (int step = 1; step <= 10; step++) {
                time += 10;
                view.dispatchTouchEvent(MotionEvent.obtain(t, time, MotionEvent.ACTION_MOVE,
                        from[0] + (to[0] - from[0]) * step / 10, from[1] + (to[1] - from[1]) * step / 10, 0));
            }
            from = to;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, time, MotionEvent.ACTION_UP, from[0], from[1], 0));
        for (int i = 0; i < 300 && keyboard.text().isEmpty(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            LatinIMETest.idle();
        }
    }

    @Test
    public void swipeOverKeysTypesTheWord() {
        swipe("helo");
        assertEquals("Hello", keyboard.text());
    }
}
