/*
 * Shows FAQ pages in a WebView. onCreate configures the toolbar and the WebView settings.
 * onPostCreate builds the request from the device language, the region, a fixed version 18 and the
 * manufacturer. FaqWebClient keeps every navigation inside the view and replaces failed loads with
 * a bundled error page.
 */
package com.bralerix.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kikatech.ime.indian.R;
import com.bralerix.util.RegionUtils;

public class FaqActivity extends BaseActivity {

    private WebView webView;

    public static Intent newIntent(Context context) {
        return new Intent(context, FaqActivity.class);
    }

    @Override
    public String getPageName() {
        return "FAQ";
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a8);
        webView = (WebView) findViewById(R.id.i4);
        Toolbar toolbar = (Toolbar) findViewById(R.id.h8);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        WebSettings webSettings = webView.getSettings();
        // JavaScript is on for the remote FAQ page; form data is not saved and zoom is allowed.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultFixedFontSize(13);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(true);
        webSettings.setSaveFormData(false);
        webView.setWebViewClient(new FaqWebClient());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closePage();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Example: an English-language device from manufacturer X sends lang=en, then country as
        // RegionUtils.getCountry returns it, version=18, phone=X and type=faq.
        String url = "https://api.assets.example/assets/getAssets?packageName=com.kikatech.ime.indian"
                + "&lang=" + getResources().getConfiguration().locale.getLanguage()
                + "&country=" + RegionUtils.getCountry()
                + "&version=18"
                + "&phone=" + Build.MANUFACTURER
                + "&type=faq";
        webView.loadUrl(url);
    }

    public static class FaqWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Any error loads the bundled network_error page; checking the failing url against
            // that page stops a reload loop if the error page itself fails.
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (!"file:///android_asset/network_error.html".equals(failingUrl)) {
                view.loadUrl("file:///android_asset/network_error.html");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }
    }
}
