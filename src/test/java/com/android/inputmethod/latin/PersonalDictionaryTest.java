/*
 * Checks that a word added on the personal dictionary page reaches both the page's list and the
 * keyboard: a keyboard is started through LatinIMETest, the word is added on the page, then the
 * stored user words and the suggestion strip are checked.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.ui.PersonalDictionaryActivity;
import com.kikatech.ime.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A word added on the personal dictionary page is kept and the keyboard then offers it. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDictionaryTest {

    @Test
    public void addedWordIsListedAndSuggested() {
        LatinIMETest keyboard = new LatinIMETest();
        // Called by hand, since JUnit runs only this class's methods.
        keyboard.setUp();
        PersonalDictionaryActivity page = Robolectric.buildActivity(PersonalDictionaryActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.personal_dictionary_word)).setText("zorblax");
        page.findViewById(R.id.personal_dictionary_add).performClick();
        ListView list = (ListView) page.findViewById(R.id.personal_dictionary_list);
        assertEquals("zorblax", list.getItemAtPosition(0));
        // User words are read under the keyboard's dictionary key, tying the page's save to the
        // dictionary the service uses.
        assertTrue(SettingsStore.getUserWords(page, keyboard.ime.getDictionaryKey()).contains("zorblax"));

        keyboard.type("zorbl");
        // Slot 1 follows the typed "zorbl" in slot 0; the added word is capitalised because it
        // starts the field.
        TextView second = (TextView) KeyboardSwitcher.getInstance().getSuggestionStrip().getChildAt(1);
        assertEquals("Zorblax", second.getText().toString());
    }
}
