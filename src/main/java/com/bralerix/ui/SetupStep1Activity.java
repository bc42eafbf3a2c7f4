/*
 * Shows a setup dialog as soon as the activity is created and closes the activity whenever that
 * dialog is dismissed, so the activity lives only as long as the dialog. The dialog's title and
 * subtitle are formatted from string resources into its custom layout. keyBackPressed links the
 * key listener to the dismiss listener: the activity sets RESULT_OK only when a back key press
 * came before the dismissal, not when the positive button closed the dialog. Showing the dialog,
 * tapping the positive button and dismissing it are each logged.
 */
package com.bralerix.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.KeyEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kikatech.ime.indian.R;
import com.bralerix.inputmethod.stats.StatsReporter;

public class SetupStep1Activity extends BaseActivity {

    /**
     * Set on a back key down inside the dialog and read once when the dialog is dismissed; it is
     * reset after each dismissal.
     */
    private boolean keyBackPressed = false;

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getPageName() {
        return "Setup_Step_1";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStep1Dialog();
        keyBackPressed = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Logged on every start, so coming back to this activity logs another show.
        StatsReporter.logRealtimeEvent(getApplicationContext(), "setup_step1_pop_up", "show", "page");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void showStep1Dialog() {
        // The title and the subtitle take the same string as their format argument.
        final String title = getString(R.string.i8, getString(R.string.m9));
        final String subTitle = getString(R.string.i7, getString(R.string.m9));
        final MaterialDialog dialog = new MaterialDialog.Builder(SetupStep1Activity.this)
                .customView(R.layout.hu, false)
                .positiveText(R.string.en)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        StatsReporter.logRealtimeEvent(SetupStep1Activity.this, "setup_step1_pop_up", "ok", "item");
                        dialog.dismiss();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        StatsReporter.logRealtimeEvent(SetupStep1Activity.this, "setup_step1_pop_up", "dismiss", "item");
                        if (keyBackPressed) {
                            setResult(RESULT_OK);
                        }
                        // Any dismissal closes the activity, whether it came from the button, back
                        // or another cause; the result is set before closing so the caller
                        // receives it.
                        closePage();
                        keyBackPressed = false;
                    }
                })
                .keyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Only the key-down half of a back press is recorded. Returning false
                            // lets the dialog handle the key as it normally would.
                            keyBackPressed = true;
                        }
                        return false;
                    }
                })
                .build();

        View root = dialog.getCustomView();
        // The text is set only when getCustomView returned a view.
        if (root != null) {
            AppCompatTextView tvTitle = (AppCompatTextView) root.findViewById(R.id.g3);
            AppCompatTextView tvSubTitle = (AppCompatTextView) root.findViewById(R.id.ik);
            tvTitle.setText(title);
            tvSubTitle.setText(subTitle);
        }
        dialog.show();
    }
}
