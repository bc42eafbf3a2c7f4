/*
 * Opens FaqActivity and reads the URL its WebView was asked to load, then feeds a load error to
 * the page's own WebViewClient and checks that it switches to the offline page.
 */
package com.bralerix.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.kikatech.ime.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The FAQ page loads the FAQ of the app's language and region; a failed load shows the offline page. */
@RunWith(RobolectricTestRunner.class)
public class FaqActivityTest {

    @Test
    public void loadsTheFaqAndFallsBackOffline() {
        FaqActivity activity = Robolectric.buildActivity(FaqActivity.class,
                FaqActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.i4);
        String url = shadowOf(webView).getLastLoadedUrl();
        // lang=en comes from the English default locale Robolectric runs with.
        assertTrue(url, url.contains("type=faq") && url.contains("lang=en"));

        // The error is injected by calling the client directly with the failed URL, as the WebView
        // would on a failed load.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", url);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("network_error.html"));
    }
}
