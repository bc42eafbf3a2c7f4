package com.android.inputmethod.latin.setup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.utils.ImeStatusUtils;
import com.bralerix.launch.SetupWizardState;
import com.bralerix.ui.BaseActivity;
import com.kikatech.ime.indian.R;

/**
 * A setup prompt over the current screen: step 1 is the first-start prompt, step 2 asks to enable
 * the keyboard before a feature that needs it, step 3 asks to switch to it to use a theme. Its
 * button enables the keyboard in the system settings, or, once enabled, shows the input method
 * picker. The screen closes with its dialog.
 */
public class SetupWizardDialogActivity extends BaseActivity {
    private static final String EXTRA_STEP = "setup_step";

    private int step;

    public static void show(Context context, int step) {
        Intent intent = new Intent(context, SetupWizardDialogActivity.class);
        intent.putExtra(EXTRA_STEP, step);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "Setup_Dialog_" + step;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        step = getIntent().getIntExtra(EXTRA_STEP, 2);
        if (step == 1) {
            SetupWizardState.getInstance().step1Done = true;
        }
        String appName = getString(R.string.app_name);
        int content = step == 3 ? R.string.setup_step3_text : R.string.setup_step1_text;
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.setup_step1_title, appName))
                .content(getString(content, appName))
                .positiveText(R.string.setup_step1_action)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog d, DialogAction which) {
                        openKeyboardSettings();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        finish();
                    }
                })
                .build();
        showDialog(dialog);
    }

    private void openKeyboardSettings() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!ImeStatusUtils.isImeEnabled(this, imm)) {
            SetupWizardState.openInputMethodSettings(this);
        } else {
            imm.showInputMethodPicker();
        }
    }
}
