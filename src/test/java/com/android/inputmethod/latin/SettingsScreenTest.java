/*
 * Checks that unticking the double-space period option on the settings screen changes typing: the
 * checkbox is cleared through the screen's preference fragment, the input view is started again,
 * and two typed spaces then stay two spaces.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import com.bralerix.ui.SettingsActivity;
import com.kikatech.ime.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A setting turned off on the settings screen is what the keyboard then does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Test
    public void doubleSpacePeriodTurnedOffTypesTwoSpaces() {
        LatinIMETest keyboard = new LatinIMETest();
        keyboard.setUp();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.settings_container);
        ((CheckBoxPreference) prefs.findPreference("pref_key_use_double_space_period")).setChecked(false);

        // Restarting the input view on the same EditorInfo lets the service pick up the changed
        // preference before typing.
        keyboard.ime.onStartInputView(keyboard.ime.getCurrentInputEditorInfo(), false);
        keyboard.type("yes  ");
        assertEquals("Yes  ", keyboard.text());
    }
}
