package com.bralerix.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bralerix.analytics.Analytics;
import com.kikatech.ime.indian.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Base of the companion app's screens. It reports each visit of the page under
 * {@link #getPageName()}, owns the network calls the page starts (cancelled when the page goes
 * away), the one dialog the page shows at a time, and the delayed tasks it posts.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private final List<Call<?>> requests = new ArrayList<>();
    private final Handler handler = new Handler();
    private Dialog dialog;

    /**
     * The name the page is reported under.
     */
    public String getPageName() {
        return getClass().getSimpleName();
    }

    /**
     * The key of the item the page shows, if it shows one.
     */
    public String getItemKey() {
        return null;
    }

    /**
     * A line shown under the page title, or null for none.
     */
    public String getSubtitle() {
        return null;
    }

    /**
     * The view that messages of the page are anchored to.
     */
    public View getRootView() {
        return findViewById(android.R.id.content);
    }

    /**
     * Lets a page add its own values to the page-view report.
     */
    protected Analytics.Extra addExtraParams(Analytics.Extra extra) {
        return extra;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.markActivityStart(this, getPageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.trackActivityEnd(this, getPageName(), addExtraParams(Analytics.newExtra()));
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        handler.removeCallbacksAndMessages(null);
        for (Call<?> call : requests) {
            if (!call.isCanceled()) {
                call.cancel();
            }
        }
        requests.clear();
        super.onDestroy();
    }

    /**
     * Closes the page.
     */
    public void closePage() {
        finish();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * A url is taken when it names a scheme (http, https, market ...).
     */
    public boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(Uri.parse(url).getScheme());
    }

    /**
     * Opens the url in the app that handles it; false when it is not valid or nothing handles it.
     */
    public boolean openUrl(String url) {
        if (!isValidUrl(url)) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Keeps the call so that it is cancelled if the page is destroyed before it answers.
     */
    public void addRequest(Call<?> call) {
        if (call != null) {
            requests.add(call);
        }
    }

    /**
     * Shows the dialog in place of the one shown before.
     */
    public void showDialog(Dialog newDialog) {
        dismissDialog();
        dialog = newDialog;
        if (dialog != null && !isFinishing()) {
            dialog.show();
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void postRunnable(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeRunnable(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    /**
     * Tells that a permission was refused and offers the app's system settings page, where it can
     * be granted. The callbacks, when given, run after the buttons' own action.
     */
    public void showPermissionDeniedDialog(final MaterialDialog.SingleButtonCallback positive,
                                           MaterialDialog.SingleButtonCallback negative) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .content(R.string.permission_denied_message)
                .positiveText(R.string.permission_open_settings)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog d, DialogAction which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // no settings app on this device
                        }
                        if (positive != null) {
                            positive.onClick(d, which);
                        }
                    }
                });
        if (negative != null) {
            builder.onNegative(negative);
        }
        showDialog(builder.build());
    }
}
