/*
 * Holds process-wide flags for a three-step keyboard setup wizard, and shows a step's dialog only
 * when that step is wanted and not yet done. checkStep2 refreshes the step 2 wish from the current
 * input method status. The other flags are public and set by callers; inside this class showStep1
 * is only ever cleared. Static helpers launch activities, open the system input method settings,
 * and persist whether setup was ever entered.
 */
package com.bralerix.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.setup.SetupWizardDialogActivity;
import com.android.inputmethod.latin.utils.ImeStatusUtils;
import com.bralerix.util.PrefUtils;

public class SetupWizardState {
    private static SetupWizardState instance;
    public boolean showStep1;
    public boolean showStep2;
    public boolean step1Done;
    public boolean step2Done;
    public boolean step3Done;
    /** Set when the main screen was opened from a push. */
    public boolean fromPush;
    /** Set once the main screen has been paused; it then stops queueing the step 1 prompt. */
    public boolean paused;

    private SetupWizardState() {
        showStep1 = false;
        showStep2 = false;
        step1Done = false;
        step2Done = false;
        step3Done = false;
    }

    /**
     * Checks, then rechecks under the class lock, before creating the single instance.
     */
    public static SetupWizardState getInstance() {
        if (instance == null) {
            synchronized (SetupWizardState.class) {
                if (instance == null) {
                    instance = new SetupWizardState();
                }
            }
        }
        return instance;
    }

    /**
     * fromPush and paused keep their values.
     */
    public void resetState() {
        showStep1 = false;
        showStep2 = false;
        step1Done = false;
        step2Done = false;
        step3Done = false;
    }

    public boolean checkStep2(Context context) {
        showStep2 = isImeNotReady(context);
        // Step 2 is due when the keyboard is not ready and the step is not done. showStep2 is
        // updated either way, for later use by showSetupStep2.
        return showStep2 && ! step2Done;
    }

    public boolean isImeEnabled(Context context) {
        // Returns the same value as isImeNotReady.
        return isImeNotReady(context);
    }

    public static boolean isImeNotReady(Context context) {
        InputMethodManager imeManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            // True when the keyboard is not enabled, or is enabled but not the current input
            // method. Any exception from the status checks is treated as ready and returns false.
            return ! ImeStatusUtils.isImeEnabled(context, imeManager)
                    || ! ImeStatusUtils.isImeCurrent(context, imeManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void showSetupStep1(Context context) {
        if (context != null && showStep1 && ! step1Done) {
            SetupWizardDialogActivity.show(context, 1);
        }
    }

    public void showSetupStep2(Context context) {
        if (context != null && showStep2 && ! step2Done) {
            SetupWizardDialogActivity.show(context, 2);
        }
    }

    public void showSetupStep3(Context context) {
        if (context != null) {
            // Step 3 has no flags, so it shows whenever a context is given.
            SetupWizardDialogActivity.show(context, 3);
        }
    }

    public static void startActivityNewTask(Context context, Class cls) {
        Intent keyboardEnableIntent = new Intent();
        keyboardEnableIntent.setClass(context, cls);
        // NEW_TASK lets a non-activity context start the activity, and CLEAR_TOP with SINGLE_TOP
        // reuses an existing instance instead of stacking another.
        keyboardEnableIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(keyboardEnableIntent);
    }

    public static void openInputMethodSettings(Activity context) {
        Intent imeSettingIntent = new Intent();
        imeSettingIntent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
        imeSettingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The caller's onActivityResult must match request code 1001 to see the return from
        // settings.
        context.startActivityForResult(imeSettingIntent, 1001);
    }

    public static void markSetupEntered(Context context) {
        // hasEnteredSetup reads the same key and gives false until this has run.
        PrefUtils.putBoolean(context, "sp_has_entered_setup_wizard", true);
    }

    public static boolean hasEnteredSetup(Context context) {
        return PrefUtils.getBoolean(context, "sp_has_entered_setup_wizard", false);
    }
}
