package com.bralerix.menubar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.ViewGroup;

import com.android.inputmethod.latin.KeyboardRunner;
import com.android.inputmethod.latin.suggestions.expand.ExpandHost;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.kikatech.ime.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * K14: in a chat app the menu bar opens over the strip, and its bold item wraps the word typed.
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
}
