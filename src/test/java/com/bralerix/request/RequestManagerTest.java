/*
 * Points RequestManager at a local ContentServer for each test and checks three paths:
 * AppConfigManager's refresh reaching a registered listener, an asynchronous enqueue reaching
 * onError, and a synchronous execute parsed into ResultData. For the asynchronous cases, waitFor
 * polls a condition while idling the main looper, so callbacks queued there can run.
 */
package com.bralerix.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralerix.inputmethod.keyboard.config.AppConfigManager;
import com.bralerix.model.app.AppConfig;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.Theme;
import com.bralerix.model.keyboard.OnlineStickerObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import retrofit2.Response;
import server.ContentServer;

/** Requests to the stand-in content server through RequestManager, parsed into the app's models. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    private ContentServer server;
    /**
     * Written by listener; it stays null until the first config arrives, which is what the wait
     * checks.
     */
    private AppConfig received;
    private final AppConfigManager.ConfigListener listener = new AppConfigManager.ConfigListener() {
        @Override
        public void onConfigChanged(AppConfig config) {
            received = config;
        }
    };

    @Before
    public void startServer() throws Exception {
        server = new ContentServer();
        server.start();
        RequestManager.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        // Reset before the server stops, in the reverse order of startServer.
        RequestManager.setBaseUrl(null);
        server.stop();
    }

    /** B7: the remote app config is fetched and reaches the listeners parsed. */
    @Test
    public void appConfigArrivesParsed() throws Exception {
        // The listener is added before refresh, so the fetched config can't arrive unseen.
        AppConfigManager.getInstance().addListener(listener);
        AppConfigManager.getInstance().refresh();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return received != null;
            }
        });
        // The values are those of the server's config response: maxSize 50, the first ad domain,
        // and two default view domains.
        assertEquals(50, received.navigationConfig.maxSize);
        assertEquals("amazon.in", received.adDomains.domainsAds.get(0).domainUrl);
        assertEquals(2, received.configDomains.defaultViewDomains.domains.size());
        assertTrue(received.isValidConfig());
    }

    /** A wrong key gets the server's error code and message through RequestCallback.onError. */
    @Test
    public void wrongKeyGetsTheServerError() throws Exception {
        // Index 0 holds the Error and index 1 the message; a success writes the string success
        // into index 1, so the wait ends on either path and the assertions then fail on the wrong
        // one.
        final Object[] error = new Object[2];
        RequestManager.getInstance().getApi().getTheme("no-such-theme")
                .enqueue(new RequestManager.RequestCallback<ResultData<Theme>>() {
                    @Override
                    public void onSuccess(Response<ResultData<Theme>> response, ResultData<Theme> data) {
                        error[1] = "success";
                    }

                    @Override
                    public void onError(Response<ResultData<Theme>> response, RequestManager.Error e, String message) {
                        error[0] = e;
                        error[1] = message;
                    }
                });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return error[1] != null;
            }
        });
        // The Error carries the HTTP status, here 404, and the message comes from the server's
        // error body.
        assertEquals(404, ((RequestManager.Error) error[0]).code);
        assertEquals("no theme with key no-such-theme", error[1]);
    }

    /** The sticker search answers only stickers tagged with the query, in order. */
    @Test
    public void stickerSearchIsFilteredByTag() throws Exception {
        // execute() blocks on the test thread until the response is parsed, so no waiting is
        // needed.
        ResultData<OnlineStickerObject.Stickers> result = RequestManager.getInstance().getApi()
                .queryStickers("cat", "en_us", 0, "search").execute().body();
        assertNotNull(result);
        // Two stickers come back, ids 101 and 104, and the second reports index 1.
        assertEquals(2, result.data.stickers.size());
        assertEquals("101", result.data.stickers.get(0).id);
        assertEquals("104", result.data.stickers.get(1).id);
        assertEquals(1, result.data.stickers.get(1).index);
    }

    /**
     * Gives up after 10 seconds of wall time; each round first runs the main looper's due tasks,
     * then sleeps 20 ms so background threads can make progress.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
