package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.bralerix.analytics.Analytics;
import com.bralerix.dictdownload.SubtypeManager;
import com.bralerix.ui.LanguageChooserActivity;
import com.kikatech.ime.indian.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A language checked in the language list joins the keyboard's language key. */
@RunWith(RobolectricTestRunner.class)
public class LanguageKeyTest {

    /** The language list of the app's language chooser, opened now. */
    private static ListView languageList() {
        return (ListView) Robolectric.buildActivity(LanguageChooserActivity.class).setup().get()
                .findViewById(R.id.language_list);
    }

    /** Taps French in the list: ticks it, or unticks it when it is ticked. */
    private static void tapFrench(ListView list) {
        int french = 0;
        while (!"French".equals(list.getItemAtPosition(french))) french++;
        list.performItemClick(list.getChildAt(french), french, french);
    }

    @Test
    public void checkedLanguageIsNextOnTheLanguageKey() {
        LatinIMETest keyboard = new LatinIMETest();
        keyboard.setUp();
        assertEquals("en", keyboard.ime.getCurrentLanguage());
        ListView list = languageList();
        tapFrench(list);
        assertEquals(2, list.getCheckedItemCount());

        keyboard.tap(-10, 30);
        assertEquals("fr", keyboard.ime.getCurrentLanguage());
        keyboard.tap(-10, 30);
        assertEquals("en", keyboard.ime.getCurrentLanguage());

        tapFrench(list);
        int english = list.getCheckedItemPositions().keyAt(list.getCheckedItemPositions().indexOfValue(true));
        list.performItemClick(list.getChildAt(english), english, english);
        assertEquals("the last language stays", 1, list.getCheckedItemCount());
    }

    /**
     * A new process (the system reclaimed the keyboard's memory) comes back in the language that
     * the key chose last, and the key moves on from it.
     */
    @Test
    public void languageChosenWithTheKeyOutlivesTheProcess() throws Exception {
        LatinIMETest keyboard = new LatinIMETest();
        keyboard.setUp();
        tapFrench(languageList());
        keyboard.tap(-10, 30);
        assertEquals("fr", keyboard.ime.getCurrentLanguage());

        // The singletons start empty again, the preferences stay; the application starts the languages.
        Field instance = SubtypeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        InputSettings.getInstance().onSubtypeChanged(null);
        Analytics.keyboardLanguage = "null";
        SubtypeManager.getInstance(RuntimeEnvironment.getApplication());
        keyboard = new LatinIMETest();
        keyboard.setUp();
        assertEquals("fr", keyboard.ime.getCurrentLanguage());
        assertEquals("fr", Analytics.keyboardLanguage);
        keyboard.tap(-10, 30);
        assertEquals("en", keyboard.ime.getCurrentLanguage());
    }

    /** The words LatinIME suggests for the word being typed. */
    private static String suggested(LatinIME ime) {
        StringBuilder words = new StringBuilder();
        ime.querySuggestions(0, 1, result -> {
            for (int i = 0; i < result.size(); i++) words.append(result.getWord(i).toLowerCase()).append(' ');
        });
        return words.toString();
    }

    @Test
    public void suggestionsFollowTheLanguageKey() {
        LatinIMETest keyboard = new LatinIMETest();
        keyboard.setUp();
        ListView list = languageList();
        tapFrench(list);
        keyboard.ime.onCodeInput(-10, -1, -1, false);
        assertEquals("fr", keyboard.ime.inputHandler.suggester.getDictionaries().getLocale().getLanguage());
        keyboard.type("hel");
        assertFalse(suggested(keyboard.ime).contains("help"));
        keyboard.type(" ");
        keyboard.ime.onCodeInput(-10, -1, -1, false);
        assertEquals("en", keyboard.ime.inputHandler.suggester.getDictionaries().getLocale().getLanguage());
        keyboard.type("hel");
        assertTrue(suggested(keyboard.ime).contains("help"));
        tapFrench(list);
    }
}
