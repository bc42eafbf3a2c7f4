/*
 * Checks two settings screens. The About page's update item opens the app's store page, and the
 * feedback form posts its email and text to a local ContentServer. A second send with the email
 * cleared must not add a post.
 */
package com.bralerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import com.bralerix.request.RequestManager;
import com.kikatech.ime.indian.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import server.ContentServer;

/** About's update item opens the store page; feedback is posted to the content server. */
@RunWith(RobolectricTestRunner.class)
public class AboutFeedbackTest {

    @Test
    public void aboutOpensTheStorePage() {
        Application app = RuntimeEnvironment.getApplication();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, AboutActivity.createIntent(app))
                .setup().get();
        about.findViewById(R.id.hc).performClick();
        // The started activity's data must be the store's details link for this package.
        assertEquals("market://details?id=com.kikatech.ime.indian",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackIsPostedToTheServer() throws Exception {
        ContentServer server = new ContentServer();
        server.start();
        try {
            RequestManager.setBaseUrl(server.getBaseUrl());
            FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class,
                    FeedbackActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
            ((EditText) page.findViewById(R.id.i5)).setText("ann@example.com");
            ((EditText) page.findViewById(R.id.bo)).setText("The keyboard is great");
            page.onOptionsItemSelected(new RoboMenuItem(R.id.zl));
            // Polls up to 500 times at 10 ms, about 5 seconds, for the post to arrive.
            for (int i = 0; i < 500 && server.getPosts("feedback").isEmpty(); i++) Thread.sleep(10);
            JSONObject post = server.getPosts("feedback").get(0);
            assertEquals("ann@example.com", post.getString("email"));
            // A prefix check, since the posted content may carry more after the typed text.
            assertTrue(post.getString("content").startsWith("The keyboard is great"));

            ((EditText) page.findViewById(R.id.i5)).setText("");
            page.onOptionsItemSelected(new RoboMenuItem(R.id.zl));
            // A fixed wait, because success here means no new post arrives; the count must still
            // be the single earlier post.
            Thread.sleep(200);
            assertEquals("without an email nothing is sent", 1, server.getPosts("feedback").size());
        } finally {
            RequestManager.setBaseUrl(null);
            server.stop();
        }
    }
}
