package com.bralerix.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralerix.open.jsbridge.StaticFileServer;
import com.bralerix.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The panel's local file server hands device files to web pages on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class StaticFileServerTest {
    /**
     * A fresh server for each test; stop() runs in the After method even when a test fails.
     */
    private StaticFileServer server;

    @Before
    public void start() throws Exception {
        server = new StaticFileServer();
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void servesAFileUnderItsFileUrl() throws Exception {
        // write puts the fixed text hello page into the file and returns it, so the body can be
        // compared exactly.
        File file = write(new File(FileUtils.getStorageDir(RuntimeEnvironment.getApplication()), "saved.txt"));

        // the address OpenPlatformUtils.replaceFileUrl gives a file:/// url
        String url = "http://127.0.0.1:8080" + file.getAbsolutePath();
        assertEquals("hello page", get(url));
        // get reads through getInputStream, which throws on HTTP error statuses, so the server
        // must answer a missing file with a success status whose body holds this text.
        assertTrue(get(url + ".missing").contains("Can't Found"));
        // a file outside the keyboard's storage and the shared storage is not handed out
        String outside = "http://127.0.0.1:8080" + write(File.createTempFile("saved", ".txt")).getAbsolutePath();
        assertTrue(get(outside).contains("Can't Found"));
    }

    /**
     * Writes hello page as UTF-8 bytes and returns the same file, so callers can chain the call.
     */
    private static File write(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write("hello page".getBytes("UTF-8"));
        out.close();
        return file;
    }

    /**
     * Reads the whole body as UTF-8 in 1 KB chunks; the loop stops at end of stream, when read
     * returns -1.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
