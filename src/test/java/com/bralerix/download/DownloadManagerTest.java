/*
 * Tests DownloadManager against a local ContentServer that starts before each test and stops after
 * it, with RequestManager's base URL pointed at it in between. A shared listener records the
 * result of onComplete or the code of onError into fields. waitUntil idles the main looper until
 * the expected one is set. One test compares a downloaded sound pack byte for byte with the served
 * file. The other asks for an absent file and expects an HTTP error with neither the file nor its
 * .tmp left behind.
 */
package com.bralerix.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralerix.download.common.DownloadErrorMessages;
import com.bralerix.model.app.Sound;
import com.bralerix.request.RequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import server.ContentServer;

/** Files fetched from the stand-in content server by DownloadManager. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private ContentServer server;
    /**
     * Null until onComplete runs. JUnit makes a new instance for each test, so it never carries
     * over.
     */
    private DownloadResult completed;
    /**
     * waitUntil reads 0 as no error reported yet.
     */
    private int error;

    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void onComplete(DownloadRequest request, DownloadResult result) {
            completed = result;
        }

        @Override
        public void onError(DownloadRequest request, DownloadResult result, int errorCode) {
            error = errorCode;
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
        // Reset so later tests in the same process do not keep this server's address.
        RequestManager.setBaseUrl(null);
        server.stop();
    }

    /** A sound pack of the online list lands on disk whole. */
    @Test
    public void soundPackDownloadsToDisk() throws Exception {
        // The first sound of the server's list is used. Its URL is both what the request fetches
        // and what getRequest is asked about afterwards.
        Sound piano = RequestManager.getInstance().getApi().fetchSoundList().execute().body().data.soundList.get(0);
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sounds/piano.apk");
        DownloadRequest request = DownloadManager.getInstance().createRequest(piano.url, target.getPath());
        request.addObserver(listener);
        DownloadManager.getInstance().enqueue(request);
        waitUntil(true);
        // The expected bytes are read straight from the file the server serves from its stubs
        // folder.
        byte[] served = Files.readAllBytes(new File("stubs/server/files/sound_piano.apk").toPath());
        assertArrayEquals(served, Files.readAllBytes(target.toPath()));
        assertEquals(served.length, completed.getFileSize());
        assertEquals(100, completed.getProgress());
        // Once the download completes, the manager no longer holds a request under that URL.
        assertNull(DownloadManager.getInstance().getRequest(piano.url));
    }

    /** A file the server lacks ends in onError and leaves nothing on disk. */
    @Test
    public void missingFileFails() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sounds/none.apk");
        DownloadRequest request = DownloadManager.getInstance()
                .createRequest(server.getBaseUrl().replace("api/", "files/none.apk"), target.getPath());
        request.addObserver(listener);
        DownloadManager.getInstance().enqueue(request);
        waitUntil(false);
        assertEquals(DownloadErrorMessages.ERROR_HTTP, error);
        assertFalse(target.exists());
        // Neither the target nor its .tmp file may remain after the failure.
        assertFalse(new File(target.getPath() + ".tmp").exists());
    }

    /**
     * Waits for onComplete when complete is true and for onError otherwise. It idles the main
     * looper every 20 ms so posted listener calls run, and throws an AssertionError after 10
     * seconds.
     */
    private void waitUntil(boolean complete) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (complete ? completed == null : error == 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
