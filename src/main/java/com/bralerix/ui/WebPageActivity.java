package com.bralerix.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kikatech.ime.indian.R;

/**
 * An in-app web page (banners, keyboard toolbar links, pushes): the page of the url under a tool
 * bar with its title. Links on the page open in the same view.
 */
public class WebPageActivity extends BaseActivity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_SOURCE = "source";
    private static final String EXTRA_PUB_ID = "pub_id";
    private static final String EXTRA_IMAGE = "image";

    private WebView webView;

    public static Intent createIntent(Context context, String url, String title, String source) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SOURCE, source);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** The page a push opens: its id is reported with the page, image is the push's picture. */
    public static Intent newIntent(Context context, int pubId, String url, String image) {
        Intent intent = createIntent(context, url, null, "push");
        intent.putExtra(EXTRA_PUB_ID, pubId);
        intent.putExtra(EXTRA_IMAGE, image);
        return intent;
    }

    @Override
    public String getPageName() {
        return "WebPage";
    }

    @Override
    public String getItemKey() {
        return getIntent().hasExtra(EXTRA_PUB_ID) ? String.valueOf(getIntent().getIntExtra(EXTRA_PUB_ID, 0))
                : getIntent().getStringExtra(EXTRA_SOURCE);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a8);
        setSupportActionBar((Toolbar) findViewById(R.id.h8));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            String title = getIntent().getStringExtra(EXTRA_TITLE);
            if (!TextUtils.isEmpty(title)) {
                getSupportActionBar().setTitle(title);
            }
        }
        webView = (WebView) findViewById(R.id.i4);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closePage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
