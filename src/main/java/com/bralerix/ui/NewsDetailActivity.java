/*
 * Displays a web page for a news item inside a WebView, launched through newIntent with a URL, a
 * news id and a key source. The toolbar title shows the host of the current URL. Tapping the title
 * swaps it for an edit box prefilled with the URL and shows a mask. While editing, the isEditing
 * flag selects the options menu, and back leaves edit mode instead of closing the page. pageUrl is
 * shared state: onCreate, onPageFinished and onEditorAction set it, and sharing and the edit box
 * read it. Page loads, back presses, sharing, edits and visible time are each logged with the news
 * id.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.utils.KeyUtils;
import com.kikatech.ime.indian.R;
import com.bralerix.analytics.Analytics;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.stats.StatsReporter;
import com.bralerix.util.RegionUtils;

/**
 * Show news detail in H5
 */
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private WebView webView;
    private AppCompatTextView titleView;
    private AppCompatEditText editText;
    private View maskView;
    private ProgressBar progressBar;

    /**
     * The current address. It starts from the launch extra, then follows each finished http(s)
     * page and each URL submitted from the edit box; onShare sends it and a title tap prefills the
     * edit box with it.
     */
    private String pageUrl = "";
    private String newsId;
    private String keySource;
    /**
     * The host part of pageUrl as KeyUtils.getHost returns it, shown as the toolbar title.
     */
    private String pageTitle = "";
    /**
     * True while the URL edit box replaces the title; onCreateOptionsMenu and onBackPressed read
     * it. Only a title tap sets it, and back, a mask tap or a submitted URL clear it.
     */
    private boolean isEditing;
    /**
     * Uptime when the page last resumed; onPause subtracts it to get how long the page stayed
     * visible.
     */
    private long resumeTime = 0;
    /**
     * Uptime when the first load started in onCreate. It is not reset for later loads, so
     * onPageFinished durations for followed links or typed URLs count from that first start.
     */
    private long loadStartTime = 0;

    private ActionBar actionBar;

    /**
     * Sends a realtime back event; type tells which control caused it, "system" for the back key
     * or "toolbar" for the up arrow.
     */
    private void reportBackClick(String type) {
        Analytics.Extra extra = Analytics.newExtra().putExtra("id", newsId).putExtra("type", type);
        StatsReporter.logRealtime(IMEApplication.getAppContext(), "hot_word_layout", "detail_page_back", "item", extra);
    }

    @Override
    protected Analytics.Extra addExtraParams(Analytics.Extra extra) {
        // Falls back to "Unknown" when the launch extra was missing or empty; the local variable
        // shadows the field of the same name.
        String keySource = TextUtils.isEmpty(this.keySource) ? "Unknown" : this.keySource;
        return extra.putExtra("key_source", keySource);
    }

    /**
     * Handles navigation for the WebView: it records finished pages, reports errors as a toast and
     * keeps link clicks inside this view.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Only http and https pages update state, so a finished page with any other scheme
            // leaves pageUrl, the title and the progress bar unchanged and logs nothing.
            if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                pageUrl = url;
                pageTitle = KeyUtils.getHost(pageUrl);
                titleView.setText(pageTitle);
                if (progressBar != null) {
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                }
                // The duration is uptime since loadStartTime; for example, a load started at 2000
                // ms and finished at 3500 ms is logged as "1500".
                Analytics.Extra extra = Analytics.newExtra().putExtra("id", newsId)
                        .putExtra("duration", String.valueOf(SystemClock.uptimeMillis() - loadStartTime));
                StatsReporter.logRealtime(IMEApplication.getAppContext(), "hot_word_layout", "web_view_load_finish", "item", extra);
                super.onPageFinished(view, pageUrl);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Toast.makeText(IMEApplication.getAppContext(), IMEApplication.getAppContext().getResources().getString(R.string.hq),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every requested URL in this same WebView and returns true so the WebView does
            // not handle the request itself, keeping navigation inside this page.
            view.loadUrl(url);
            return true;
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Values of 10 or less are ignored because onCreate already sets the bar to 10, so the
            // bar never moves back below its starting value.
            if (progressBar != null && newProgress > 10) {
                progressBar.setProgress(newProgress);
            }
        }
    };

    /**
     * Builds the launch intent. onCreate needs both url and id to be non-empty, or it sets up no
     * views.
     */
    public static Intent newIntent(Context context, String url, String newsId, String keySource) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("url", url).putExtra("id", newsId).putExtra("key_source", keySource);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // While editing, back only restores the title and the up arrow and rebuilds the menu; the
        // page stays open.
        if (isEditing) {
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            titleView.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
            isEditing = false;
            // Makes the system call onCreateOptionsMenu again, so the normal menu replaces the
            // editing one.
            invalidateOptionsMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getPageName() {
        return "NewsDetail";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            pageUrl = getIntent().getStringExtra("url");
            newsId = getIntent().getStringExtra("id");
            pageTitle = KeyUtils.getHost(pageUrl);
            keySource = getIntent().getStringExtra("key_source");
        }
        // Without a URL or a news id, no layout is set, every view field stays null and nothing
        // loads; onDestroy checks webView for null for this case.
        if (!TextUtils.isEmpty(pageUrl) && !TextUtils.isEmpty(newsId)) {
            setContentView(R.layout.f5);
            setSupportActionBar((Toolbar) findViewById(R.id.h8));
            actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            titleView = (AppCompatTextView) findViewById(R.id.rk);
            editText = (AppCompatEditText) findViewById(R.id.rl);
            maskView = findViewById(R.id.rm);
            titleView.setText(pageTitle);
            titleView.setOnClickListener(this);
            maskView.setOnClickListener(this);
            editText.setOnEditorActionListener(this);

            progressBar = (ProgressBar) this.findViewById(R.id.iu);
            progressBar.setProgress(10);
            webView = (WebView) findViewById(R.id.i4);
            webView.getSettings().setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(2);
            }
            loadStartTime = SystemClock.uptimeMillis();
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
            webView.loadUrl(pageUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Logged on each back key down, before the default key handling runs.
            reportBackClick("system");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Releases the WebView once the activity is being destroyed.
            webView.destroy();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The two menus are swapped by isEditing each time invalidateOptionsMenu makes the system
        // rebuild the menu.
        int resId = isEditing ? R.menu.h : R.menu.g;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(resId, menu);
        return true;
    }


    public void onCancel(MenuItem item) {
        if (editText != null) {
            // Clears the typed text but stays in edit mode; leaving edit mode needs back, a mask
            // tap or a submitted URL.
            editText.setText("");
            Analytics.Extra extra = Analytics.newExtra().putExtra("id", newsId).putExtra("url", pageUrl);
            StatsReporter.logRealtime(IMEApplication.getAppContext(), "hot_word_layout", "news_edit_cancel", "item", extra);
        }
    }

    public void onShare(MenuItem item) {
        String title = getResources().getString(R.string.jn);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Shares pageUrl as plain text through a chooser titled with the same string that is used
        // as the subject.
        intent.putExtra(Intent.EXTRA_TEXT, pageUrl);
        startActivity(Intent.createChooser(intent, title));
        StatsReporter.logEvent(IMEApplication.getAppContext(), "hot_word_layout", "web_view_share_new", "item", "id", newsId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            reportBackClick("toolbar");
            // The up arrow walks back through the WebView history first and closes the page only
            // when there is no history left; every tap logs both a toolbar back event and a
            // web_view_back event.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                closePage();
            }
            StatsReporter.logEvent(IMEApplication.getAppContext(), "hot_word_layout", "web_view_back", "item", "id", newsId);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        String reportEvent = "";
        switch (v.getId()) {
            case R.id.rk:
                // Prefills the box with the full current URL, while the title showed only its
                // host.
                editText.setText(pageUrl);
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                }
                titleView.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                // The mask is shown together with the edit box; tapping it cancels editing without
                // loading anything.
                maskView.setVisibility(View.VISIBLE);
                RegionUtils.showKeyboard(this, editText);
                isEditing = true;
                invalidateOptionsMenu();
                reportEvent = "news_details_url";
                break;
            case R.id.rm:
                // A mask tap leaves edit mode the same way back does, but also hides the keyboard,
                // and it loads nothing.
                RegionUtils.hideKeyboard(this);
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
                titleView.setVisibility(View.VISIBLE);
                editText.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                isEditing = false;
                invalidateOptionsMenu();
                reportEvent = "news_details_mask";
                break;
            default:
                break;
        }
        StatsReporter.logEvent(IMEApplication.getAppContext(), "hot_word_layout", reportEvent, "item", "id", newsId);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Runs for any editor action, because actionId and event are not checked. Blank input is
        // ignored and leaves edit mode open.
        String editUrl = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(editUrl)) {
            if (!editUrl.startsWith("http://") && !editUrl.startsWith("https://")) {
                editUrl = "http://" + editUrl;
            }
            RegionUtils.hideKeyboard(this);
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            titleView.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
            isEditing = false;
            invalidateOptionsMenu();
            // pageUrl and the title take the typed address at once, and onPageFinished later
            // replaces them with the address that actually finished loading.
            webView.loadUrl(editUrl);
            pageUrl = editUrl;
            pageTitle = KeyUtils.getHost(pageUrl);
            titleView.setText(pageTitle);
            Analytics.Extra extra = Analytics.newExtra().putExtra("id", newsId)
                    .putExtra("input_url", editText.getText().toString().trim());
            StatsReporter.logRealtime(IMEApplication.getAppContext(), "hot_word_layout", "editor_action", "item", extra);
        }
        // Returning false lets the default editor-action handling run as well.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Time visible since the last onResume; for example, resumed at 10000 ms and paused at
        // 25000 ms gives "15000". uptimeMillis does not advance during deep sleep.
        Analytics.Extra extra = Analytics.newExtra().putExtra("id", newsId)
                .putExtra("duration", String.valueOf(SystemClock.uptimeMillis() - resumeTime));
        StatsReporter.logRealtime(IMEApplication.getAppContext(), "hot_word_layout", "web_view_dismiss", "item", extra);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.Extra extra = Analytics.newExtra().putExtra("id", newsId);
        resumeTime = SystemClock.uptimeMillis();
        StatsReporter.logRealtime(IMEApplication.getAppContext(), "hot_word_layout", "web_view_show", "item", extra);
    }

}
