/*
 * Checks the second setup step in a fresh environment where no keyboard is enabled. Showing the
 * step starts SetupWizardDialogActivity, whose dialog's positive button opens the system input
 * method settings for a result. The activity then finishes. The intent the application started is
 * captured from its shadow and used to build the activity, because the shadow records starts
 * instead of launching them.
 */
package com.android.inputmethod.latin.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bralerix.launch.SetupWizardState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** While the keyboard is not enabled, the setup prompt leads to the system's keyboard list. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardDialogActivityTest {

    @Test
    public void promptOpensTheKeyboardSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // checkStep2 must report true in the fresh environment before the step is shown.
        assertTrue(SetupWizardState.getInstance().checkStep2(app));
        SetupWizardState.getInstance().showSetupStep2(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        SetupWizardDialogActivity activity = Robolectric.buildActivity(SetupWizardDialogActivity.class, started)
                .setup().get();

        // The latest dialog is cast to MaterialDialog so its positive action button can be
        // clicked.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // The activity is only expected to be finishing after the main looper has run its queued
        // work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
