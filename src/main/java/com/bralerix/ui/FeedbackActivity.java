/*
 * Lets the user write feedback with a reply email and sends it to a server through RequestManager
 * as an asynchronous Retrofit call, with the app build line and the Play Services status attached.
 * On creation it asks for read-contacts permission, and if that is already granted it loads the
 * owner's profile emails through a CursorLoader to prefill the email field, falling back to
 * account emails. A text watcher on the content field compares any 12-character input with a fixed
 * value to turn on developer options. Submission starts from a toolbar menu item and ends in a
 * success dialog that closes the page, or in a snackbar.
 */
package com.bralerix.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.kikatech.ime.indian.R;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.bralerix.util.RegionUtils;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.LogUtils;
import com.bralerix.util.FileNameUtils;
import com.bralerix.model.Empty;
import com.bralerix.request.RequestManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * The activity is its own loader callback for the profile email query and the text watcher for the
 * content field. The three view fields are bound in onCreate and read later by submission, email
 * prefill and snackbars.
 */
public class FeedbackActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher {

    private static final String LOG_TAG = LogUtils.makeTag("Feedback");

    private AppCompatEditText contentEdit;
    private AppCompatEditText emailEdit;
    private CoordinatorLayout rootLayout;

    /**
     * Builds an explicit intent with no extras, because the screen needs no input from its caller.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, FeedbackActivity.class);
    }

    // Maps a Play Services status code to its name
    static String errorCodeName(int code) {
        String name;
        switch (code) {
            case ConnectionResult.SUCCESS:
                name = "SUCCESS";
                break;
            case ConnectionResult.SERVICE_MISSING:
                name = "SERVICE_MISSING";
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                name = "SERVICE_VERSION_UPDATE_REQUIRED";
                break;
            case ConnectionResult.SERVICE_DISABLED:
                name = "SERVICE_DISABLED";
                break;
            case ConnectionResult.SIGN_IN_REQUIRED:
                name = "SIGN_IN_REQUIRED";
                break;
            case ConnectionResult.INVALID_ACCOUNT:
                name = "INVALID_ACCOUNT";
                break;
            case ConnectionResult.RESOLUTION_REQUIRED:
                name = "RESOLUTION_REQUIRED";
                break;
            case ConnectionResult.NETWORK_ERROR:
                name = "NETWORK_ERROR";
                break;
            case ConnectionResult.INTERNAL_ERROR:
                name = "INTERNAL_ERROR";
                break;
            case ConnectionResult.SERVICE_INVALID:
                name = "SERVICE_INVALID";
                break;
            case ConnectionResult.DEVELOPER_ERROR:
                name = "DEVELOPER_ERROR";
                break;
            case ConnectionResult.LICENSE_CHECK_FAILED:
                name = "LICENSE_CHECK_FAILED";
                break;
            case ConnectionResult.CANCELED:
                name = "CANCELED";
                break;
            case ConnectionResult.TIMEOUT:
                name = "TIMEOUT";
                break;
            case ConnectionResult.INTERRUPTED:
                name = "INTERRUPTED";
                break;
            case ConnectionResult.API_UNAVAILABLE:
                name = "API_UNAVAILABLE";
                break;
            case ConnectionResult.SIGN_IN_FAILED:
                name = "SIGN_IN_FAILED";
                break;
            case ConnectionResult.SERVICE_UPDATING:
                name = "SERVICE_UPDATING";
                break;
            case ConnectionResult.SERVICE_MISSING_PERMISSION:
                name = "SERVICE_MISSING_PERMISSION";
                break;
            case ConnectionResult.RESTRICTED_PROFILE:
                name = "RESTRICTED_PROFILE";
                break;
            default:
                // Any code not listed above lands here, so an unexpected status such as 99 becomes
                // "UNKNOWN_ERROR_CODE(99)" instead of failing.
                name = "UNKNOWN_ERROR_CODE(" + code + ")";
                break;
        }
        return name;
    }

    @Override
    @SuppressLint("WrongViewCast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set content view
        setContentView(R.layout.a9);

        // The views are bound before the watcher is attached and before permission handling,
        // because loaded emails are written into emailEdit.
        Toolbar toolbar = findViewById(R.id.h8);
        contentEdit = findViewById(R.id.bo);
        emailEdit = findViewById(R.id.i5);
        rootLayout = findViewById(R.id.h7);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Add TextChangeListener to the contentEditText
        // To check the developerOptions validation
        contentEdit.addTextChangedListener(this);

        // When permission is missing this only asks for it and returns. Emails are loaded here
        // only if READ_CONTACTS is already granted, and the method does not wait for the user's
        // answer.
        requestContactsPermission();
    }

    @Override
    public String getPageName() {
        return LOG_TAG;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.a, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Detaches the watcher that onCreate attached, so the two calls stay paired.
        contentEdit.removeTextChangedListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the page, and the submit item reads both fields at the moment of
        // the tap. In both cases the base class's result is returned.
        if (item.getItemId() == android.R.id.home) {
            // Close activity
            closePage();
        } else if (item.getItemId() == R.id.zl) {
            // Submit feedback
            submitFeedback(emailEdit.getText().toString(), contentEdit.getText().toString());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing here
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Returns early for any length other than exactly 12, so input of 11 or 13 characters
        // never reaches the comparison below.
        if (TextUtils.isEmpty(s) || s.length() != 12) {
            return;
        }
        // The 12-character text is passed through FileNameUtils.toFileName and compared with a
        // fixed string. Only a match turns developer options on in SettingsManager and shows a
        // long toast.
        String src = s.toString();
        // Manage developViewOption in SettingsManager
        if (TextUtils.equals(FileNameUtils.toFileName(src), "438adcff856cc24a6d28b7af6c6c01ee")) {
            SettingsManager.setDeveloperOptions(true);
            Toast.makeText(this, "Developer Options is open, Go to About -> Developer "
                    + "Options to change!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Do nothing here
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    /**
     * Shows a one-button dialog with the message. Pressing the positive button moves focus to the
     * given field, so the user lands on the input that failed validation.
     */
    private void showErrorAt(final View view, final CharSequence message) {
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .content(message)
                .positiveText(R.string.be)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        view.requestFocus();
                    }
                })
                .build();

        showDialog(dialog);
    }

    /**
     * The email is checked before the content, so when both are empty only the email error shows.
     * After validation it builds the subject, body and extra info, then enqueues the request.
     */
    private void submitFeedback(String email, String content) {
        // initRegion runs before validation, so it happens even when the submission is rejected.
        RegionUtils.initRegion(this);
        if (TextUtils.isEmpty(email)) {
            showErrorAt(emailEdit, getString(R.string.ma));
            return;
        } else if (TextUtils.isEmpty(content)) {
            showErrorAt(contentEdit, getString(R.string.m_));
            return;
        }

        // The subject is "[indian]" plus at most the first 19 characters of the content, taken
        // before the build line is appended. For example, "Keyboard crashes when typing fast"
        // gives "[indian]Keyboard crashes wh", while "Hi" gives "[indian]Hi".
        int maxSubjectLength = 19;
        String subject = String.format("[%1$s]%2$s", "indian",
                TextUtils.substring(content, 0, content.length() <= maxSubjectLength ? content.length() : maxSubjectLength));
        // The body becomes the user's text, a blank line, then the line from buildSendInfo.
        content = content + "\n\n" + buildSendInfo(this.getApplicationContext());

        // If the Play Services lookup throws, extInfo stays empty and the request still goes out
        // with an empty extra field. Otherwise it reads like "playService:SUCCESS".
        StringBuilder extInfo = new StringBuilder();
        try {
            int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.getApplicationContext());
            String errName = errorCodeName(statusCode);
            extInfo.append("playService:").append(errName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // sendFeedback can throw JSONException, which is caught below. If it throws, no
            // progress dialog is shown and nothing is enqueued.
            Call<Empty> call = RequestManager.getInstance().sendFeedback(subject, email, email, content, extInfo.toString());
            // The progress dialog appears only after the call object exists, and it stays up until
            // either callback runs dismissDialog.
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.n0));
            showDialog(dialog);

            call.enqueue(new Callback<Empty>() {

                @Override
                public void onResponse(Call<Empty> call, Response<Empty> response) {
                    if (LogUtils.isLoggable(LOG_TAG)) {
                        Log.v(LOG_TAG, "call onResponse=" + response.message());
                    }

                    dismissDialog();
                    // Any HTTP status below 300 counts as success, for example 200 or 204.
                    // Statuses such as 404 or 500 also reach onResponse in Retrofit and end in the
                    // snackbar branch.
                    if (response.code() < 300) {
                        // Tapping the button dismisses the dialog, and the dismiss listener then
                        // closes the page. Because the dialog is cancelable, closing it with back
                        // or an outside touch also closes the page.
                        final MaterialDialog dialog = new MaterialDialog.Builder(FeedbackActivity.this)
                                .title(R.string.nx)
                                .content(R.string.mh)
                                .positiveText(R.string.be)
                                .cancelable(true)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .dismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        closePage();
                                    }
                                })
                                .build();
                        showDialog(dialog);
                    } else {
                        Snackbar.make(getRootView(), R.string.mb,
                                Snackbar.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<Empty> call, Throwable t) {
                    dismissDialog();
                    // Network or conversion failures arrive here, and the throwable's message is
                    // shown in a snackbar on the root layout.
                    Snackbar.make(getRootView(), t.getMessage(), Snackbar.LENGTH_LONG).show();
                }
            });

            // The call is handed to addRequest once it is enqueued.
            addRequest(call);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first entry is used, so the list order decides which address prefills the field. An
     * empty list, or an empty or null first entry, leaves the field unchanged.
     */
    private void setEmailFromList(List<String> emailList) {
        if (emailList.size() > 0) {
           String email = emailList.get(0);
            if (!TextUtils.isEmpty(email)) {
                emailEdit.setText(email);
            }
        }
    }

    /**
     * Produces "Send from <app name> <version>(<build>)" from the app-name string resource and two
     * fixed strings. Locale.ENGLISH keeps the formatting independent of the device locale.
     */
    private static String buildSendInfo(Context context) {
        // Add some device information to the report, so that it will be more
        // easy to find some issue
        return String.format(Locale.ENGLISH, "Send from %1$s %2$s(%3$s)",
                context.getString(R.string.m8), "1.0.18", "d99f227");
    }

    private void requestContactsPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 2);
            return;
        }

        loadEmails();
    }

    private void loadEmails() {
        // Uses loader id 0 with no arguments. initLoader reuses an existing loader with that id
        // across configuration changes instead of querying again.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle args) {
        // Queries the owner profile's data rows, keeping only email items, and reads the address
        // column data1 and is_primary. Primary addresses sort first, so setEmailFromList picks the
        // primary one.
        return new CursorLoader(this,
                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,"data"),
                new String[] {"data1", "is_primary"},
                "mimetype = ?",
                new String[] {"vnd.android.cursor.item/email_v2"},
                "is_primary DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor is ignored and the field is left as it is. Otherwise each row's data1 is
        // collected in cursor order.
        if (data != null) {
            List<String> emailList = new ArrayList<>();
            while (data.moveToNext()) {
                String email = data.getString(data.getColumnIndex("data1"));
                if (LogUtils.isLoggable(LOG_TAG)) {
                    Log.v(LOG_TAG, "loadFinished->email=" + email);
                }
                emailList.add(email);
            }

            // The account emails from EmojiUtils.getAccountEmails are used only when the profile
            // held no email rows at all.
            if (emailList.size() > 0) {
                setEmailFromList(emailList);
            } else {
                emailList.addAll(EmojiUtils.getAccountEmails(this));
                if (LogUtils.isLoggable(LOG_TAG)) {
                    // Builds one verbose line listing each fallback address followed by a comma,
                    // and only when logging is enabled for this tag.
                    StringBuilder sb = new StringBuilder();
                    sb.append("Email count read from AccountManager:");
                    for (String email : emailList) {
                        sb.append(email);
                        sb.append(",");
                    }
                    Log.v(LOG_TAG, sb.toString());
                }
                setEmailFromList(emailList);
            }
        }
    }

    /**
     * No cursor is kept beyond onLoadFinished, so there is nothing to release on reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
