/*
 * Shows the about page: a name line, version text, a set of entries handled by the single onClick
 * dispatcher, and an extra entry opening DeveloperOptionsActivity when the developer flag or
 * setting is on. Each entry opens an external target through an Intent or a helper and logs an
 * "about" stats event. The version entry counts rapid taps; the tenth tap builds a block of device
 * and build details. It logs and copies that block to the clipboard only when logging for the tag
 * is enabled.
 */
package com.bralerix.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.settings.SettingsManager;
import com.app.config.FeatureFlags;
import com.google.firebase.iid.FirebaseInstanceId;
import com.kikatech.ime.indian.R;
import com.bralerix.datacollect.agent.DataAgent;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.util.DensityUtils;
import com.bralerix.util.EmojiUtils;
import com.bralerix.util.IntentUtils;
import com.bralerix.util.LinkUtils;
import com.bralerix.util.LogUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayoutCompat developerContainer;
    /**
     * Taps on the version entry so far. Reset to zero by resetClickCount or on the tenth tap.
     */
    private int clickCount = 0;
    /**
     * Bound to the looper of the thread that constructs the activity, so resetClickCount runs on
     * that thread.
     */
    private Handler handler = new Handler();
    private Runnable resetClickCount = new Runnable() {
        @Override
        public void run() {
            clickCount = 0;
        }
    };

    /**
     * Explicit intent with no extras.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        return intent;
    }

    /**
     * Any Throwable raised while gathering the fields is caught and printed, so a tap on the
     * version entry never ends the activity.
     */
    private void copyDeviceInfo() {
        try {
            StringBuilder debugContent = new StringBuilder();
            debugContent.append(EmojiUtils.getDeviceInfo()).append("\n");
            // Each value is concatenated directly, so a null token or channel shows as the text
            // "null".
            String debugInfo = "PackageName = com.kikatech.ime.indian" + "\n" +
                    "DeviceUID = " + DataAgent.getDeviceUid(getApplicationContext()) + "\n" +
                    "FCM Token = " + FirebaseInstanceId.getInstance().getToken() + "\n" +
                    "Version = 1.0.18" + "\n" +
                    "VersionCode = 18" + "\n" +
                    "Channel = " + DataAgent.getChannel(getApplicationContext()) + "\n" +
                    "Kola SDKVersion = " + DataAgent.getSdkVersion() + "\n" +
                    "Kola AppKey = " + DataAgent.getAppKey(getApplicationContext()) + "\n" +
                    debugContent.toString();
            // When the tag is not loggable, the text is built but neither logged nor copied.
            if (LogUtils.isLoggable("KikaTech")) {
                Log.e("KikaTech", "device info: " + debugInfo);
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Plain-text clip with no label, replacing the current primary clip.
                ClipData clipData = ClipData.newPlainText(null, debugInfo);
                clipboardManager.setPrimaryClip(clipData);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public String getPageName() {
        return "About";
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the tapped view's id. An id that matches no branch does nothing.
        if (view.getId() == R.id.h_) {
            IntentUtils.goToMarket(this, "com.kikatech.ime.indian");
            StatsReporter.logEvent(this, "about", "mark_comment", "item");
        } else if (view.getId() == R.id.ha) {
            try {
                // The share text is the formatted resource string followed by the store listing
                // address.
                String text = getString(R.string.ba, getString(R.string.m8))
                        + "https://play.google.com/store/apps/details?id=com.kikatech.ime.indian";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
                // The chooser is titled with the activity title. Any exception from building or
                // starting it is printed and no event is logged.
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(sharingIntent, getTitle()));
                StatsReporter.logEvent(this, "about", "share", "item");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view.getId() == R.id.hb) {
            LinkUtils.openFacebook(
                    view.getContext(),
                    "fb://page/100000000000000",
                    "https://www.facebook.com/ExamplePage");
            StatsReporter.logEvent(this, "about", "followus", "item");
        } else if (view.getId() == R.id.hc) {
            IntentUtils.goToMarket(this, "com.kikatech.ime.indian");
            StatsReporter.logEvent(this, "about", "update", "item");
        } else if (view.getId() == R.id.hd) {
            try {
                // The recipient comes from a string resource and the body is empty. The event is
                // logged before startActivity, so it is recorded even when no app handles the
                // intent and the toast shows instead.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(getResources().getString(R.string.hr)));
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.b8));
                intent.putExtra(Intent.EXTRA_TEXT, "");
                StatsReporter.logEvent(this, "about", "business", "item");
                startActivity(intent);
            } catch (Exception e) {
                showToast(R.string.b_);
            }
        } else if (view.getId() == R.id.he) {
            IntentUtils.openUrl(this, "http://www.typing-app.example/thanks.html");
            StatsReporter.logEvent(this, "about", "thanks", "item");
        } else if (view.getId() == R.id.hf) {
            // Taps one to nine raise the count to nine, and the tenth resets it and copies. Each
            // tap restarts a 500 ms timer, so any gap of 500 ms or more sends the count back to
            // zero.
            if (clickCount == 9) {
                clickCount = 0;
                copyDeviceInfo();
            } else {
                clickCount++;
                handler.removeCallbacks(resetClickCount);
                handler.postDelayed(resetClickCount, 500);
            }
        }
    }

    @SuppressLint({"SetTextI18n", "WrongViewCast"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1);
        Toolbar toolbar = (Toolbar) findViewById(R.id.h8);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        developerContainer = (LinearLayoutCompat) findViewById(R.id.h9);
        LinearLayout markCommentView = (LinearLayout) findViewById(R.id.h_);
        LinearLayout shareView = (LinearLayout) findViewById(R.id.ha);
        LinearLayout followView = (LinearLayout) findViewById(R.id.hb);
        LinearLayout updateView = (LinearLayout) findViewById(R.id.hc);
        LinearLayout businessView = (LinearLayout) findViewById(R.id.hd);
        LinearLayout thanksView = (LinearLayout) findViewById(R.id.he);
        LinearLayout versionView = (LinearLayout) findViewById(R.id.hf);
        TextView name = (TextView) findViewById(R.id.hg);
        TextView version = (TextView) findViewById(R.id.hh);
        // The name is two strings joined by a space. The version reads as name followed by code in
        // parentheses.
        name.setText(String.format("%1$s %2$s", getString(R.string.m8), getString(R.string.bc)));
        version.setText(
                String.format(
                        "%1$s(%2$s)",
                        "1.0.18",
                        String.valueOf(18)));

        markCommentView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        followView.setOnClickListener(this);
        updateView.setOnClickListener(this);
        businessView.setOnClickListener(this);
        thanksView.setOnClickListener(this);
        versionView.setOnClickListener(this);
        // The developer entry is built in code with a 56 dp minimum height and 16 dp padding on
        // every side, then appended to the container.
        if (FeatureFlags.developerMode || SettingsManager.isDeveloperOptions(false)) {
            AppCompatTextView developerOption = new AppCompatTextView(this);
            developerOption.setText("Developer Options");
            LinearLayoutCompat.LayoutParams p = new LinearLayoutCompat.LayoutParams(
                    LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                    LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
            p.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            developerOption.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            developerOption.setMinHeight(DensityUtils.dpToPx(this, 56));
            int padding = DensityUtils.dpToPx(this, 16);
            developerOption.setPadding(padding, padding, padding, padding);
            developerContainer.addView(developerOption, p);
            developerOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent is built from the application context but started from this
                    // activity.
                    Intent intent = DeveloperOptionsActivity.createIntent(v.getContext().getApplicationContext());
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the page through closePage, then still defers to the superclass for the
        // return value.
        if (item.getItemId() == android.R.id.home) {
            closePage();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning from a shared or opened app counts as another show.
        StatsReporter.logEvent(this, "about", "show", "page");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops a pending reset once the page is no longer visible. clickCount keeps its value
        // until the next tap schedules a new reset.
        handler.removeCallbacks(resetClickCount);
    }

    @Override
    public View getRootView() {
        // The view found by this id serves as this page's root view.
        return findViewById(R.id.h7);
    }
}
