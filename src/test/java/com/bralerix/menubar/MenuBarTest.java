package com.bralerix.menubar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.latin.KeyboardRunner;
import com.android.inputmethod.latin.suggestions.expand.ExpandHost;
import com.bralerix.inputmethod.keyboard.Key2;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.MainKeyboardView;
import com.kikatech.ime.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * In a chat app the menu bar opens over the strip, and its bold item wraps the word typed.
 * Native graphics, so that the cursor key moves the cursor by the text's real layout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuBarTest {
    @Test
    public void boldWrapsTheTypedWord() {
        KeyboardRunner keyboard = new KeyboardRunner("com.whatsapp", InputType.TYPE_CLASS_TEXT);
        keyboard.type("say ");
        // The toolbar's swipe up opens the panel, which holds the chat app's menu bar.
        KeyboardSwitcher.getInstance().triggerExpand(ExpandHost.ExpandTrigger.slide);
        KeyboardRunner.idle(500);
        ViewGroup items = (ViewGroup) keyboard.input.findViewById(R.id.u3);
        assertTrue(items.getChildCount() >= 5);
        items.getChildAt(0).performClick();
        KeyboardRunner.idle(100);
        keyboard.type("hi");
        assertEquals("say *hi*", keyboard.text());
    }

    /**
     * A cool font style chosen in the keyboard menu makes the keys type their letters in
     * it; the menu bar's emoji-letter switch turns emoji letters on, and off again.
     */
    @Test
    public void coolFontStyleWritesTheTypedLetters() {
        KeyboardRunner keyboard = new KeyboardRunner("com.whatsapp", InputType.TYPE_CLASS_TEXT);
        // The host shows the keyboard's window (the menu's pager needs one).
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(keyboard.ime.getWindow(), "setToken",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.IBinder.class, new android.os.Binder()));
        keyboard.ime.showWindow(true);
        KeyboardRunner.idle(50);
        View menuButton = KeyboardSwitcher.getInstance().getSuggestionStrip().toolbarView.menuButton;
        menuButton.performClick();
        KeyboardRunner.idle(300);
        keyboard.layout();
        View card = find(keyboard.input, "Cool font");
        while (!(card instanceof android.support.v7.widget.CardView)) card = (View) card.getParent();
        card.performClick();
        KeyboardRunner.idle(100);
        keyboard.layout();
        // The bold row, written in bold.
        find(keyboard.input, "\uD835\uDC02\uD835\uDC28\uD835\uDC28\uD835\uDC25 \uD835\uDC1F\uD835\uDC28\uD835\uDC27\uD835\uDC2D").performClick();
        menuButton.performClick();
        KeyboardRunner.idle(300);
        tap("\uD835\uDC21");
        tap("\uD835\uDC22");
        assertEquals("\uD835\uDC21\uD835\uDC22", keyboard.text());

        KeyboardSwitcher.getInstance().triggerExpand(ExpandHost.ExpandTrigger.slide);
        KeyboardRunner.idle(500);
        View emojiLetter = ((ViewGroup) keyboard.input.findViewById(R.id.u3)).getChildAt(3);
        emojiLetter.performClick();
        tap("\uD83C\uDDE6\u200C");
        emojiLetter.performClick();
        tap("\uD835\uDC1B");
        assertEquals("\uD835\uDC21\uD835\uDC22\uD83C\uDDE6\u200C\uD835\uDC1B", keyboard.text());
    }

    /** Touches the key that shows label. */
    private static void tap(String label) {
        MainKeyboardView view = KeyboardSwitcher.getInstance().getMainKeyboardView();
        for (Key2 key : view.getKeyboard().getKeys()) {
            if (label.equals(key.getKeyLabel())) {
                float x = key.getX() + key.getWidth() / 2f, y = key.getY() + key.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
                KeyboardRunner.idle(200);
                return;
            }
        }
        throw new AssertionError("no key " + label);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
