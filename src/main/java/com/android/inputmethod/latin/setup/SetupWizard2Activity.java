package com.android.inputmethod.latin.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.inputmethod.latin.utils.ImeStatusUtils;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.launch.SetupWizardState;
import com.bralerix.ui.BaseActivity;
import com.kikatech.ime.indian.R;

/**
 * The setup wizard: step 1 enables the keyboard in the system settings, step 2 makes it the
 * current input method. Each time the screen comes back it reads the system state again; when
 * the keyboard is the current one it opens the main screen and closes.
 */
public class SetupWizard2Activity extends BaseActivity implements View.OnClickListener {
    private TextView stepTitle;
    private TextView stepText;
    private Button actionButton;
    private int step;

    @Override
    public String getPageName() {
        return "Setup_Wizard";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_wizard);
        stepTitle = (TextView) findViewById(R.id.setup_step_title);
        stepText = (TextView) findViewById(R.id.setup_step_text);
        actionButton = (Button) findViewById(R.id.setup_action);
        actionButton.setOnClickListener(this);
        SetupWizardState.markSetupEntered(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshStep();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The input method picker is a window over this one: its choice shows when it closes.
        if (hasFocus) {
            refreshStep();
        }
    }

    private void refreshStep() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!ImeStatusUtils.isImeEnabled(this, imm)) {
            showStep(1, R.string.setup_step1_title, R.string.setup_step1_text, R.string.setup_step1_action);
        } else if (!ImeStatusUtils.isImeCurrent(this, imm)) {
            showStep(2, R.string.setup_step2_title, R.string.setup_step2_text, R.string.setup_step2_action);
        } else if (!isFinishing()) {
            SetupWizardState.getInstance().step2Done = true;
            startActivity(NavigationActivity.newIntent(this, "setup"));
            finish();
        }
    }

    private void showStep(int newStep, int title, int text, int action) {
        step = newStep;
        String appName = getString(R.string.app_name);
        stepTitle.setText(getString(title, appName));
        stepText.setText(getString(text, appName));
        actionButton.setText(action);
    }

    /** The step shown now: 1 enable, 2 choose. */
    public int getStep() {
        return step;
    }

    @Override
    public void onClick(View v) {
        if (step == 1) {
            SetupWizardState.openInputMethodSettings(this);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showInputMethodPicker();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            refreshStep();
        }
    }
}
