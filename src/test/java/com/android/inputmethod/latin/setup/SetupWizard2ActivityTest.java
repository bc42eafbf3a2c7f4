/*
 * Drives the setup wizard through its three stages in one test. It starts on step 1. It moves to
 * step 2 once the input method manager's shadow lists LatinIME as enabled and the activity goes
 * through a pause and resume. It finishes once the secure default-input-method setting holds the
 * same id and the window regains focus. The test sets each piece of system state first and then
 * triggers the re-check itself, so the order of these steps matters.
 */
package com.android.inputmethod.latin.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** The wizard asks to enable the keyboard, then to choose it, then opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizard2ActivityTest {

    @Test
    public void movesFromEnableToChooseToDone() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<SetupWizard2Activity> wizard = Robolectric.buildActivity(SetupWizard2Activity.class).setup();
        // A fresh wizard, with no keyboard enabled, is expected to start on the enable step.
        assertEquals(1, wizard.get().getStep());

        // The id of this InputMethodInfo, built from this package and LatinIME, is the value the
        // default-input-method setting must match later.
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(), LatinIME.class.getName(), "Keyboard", null);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(info));
        // The enabled list is changed first, and the step is only expected to advance after this
        // pause and resume cycle.
        wizard.pause().resume();
        assertEquals(2, wizard.get().getStep());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, info.getId());
        // Regaining focus is the cue given after the default input method is set. The wizard is
        // then expected to finish and start NavigationActivity.
        wizard.get().onWindowFocusChanged(true);
        assertTrue(wizard.get().isFinishing());
        assertEquals(NavigationActivity.class.getName(),
                shadowOf(wizard.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
