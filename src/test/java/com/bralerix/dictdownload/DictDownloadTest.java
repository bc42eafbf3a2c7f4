package com.bralerix.dictdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.android.inputmethod.latin.settings.SettingsManager;
import com.bralerix.request.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.ContentServer;

/** K17: a language's dictionary is checked with the server, downloaded, unpacked (7z), verified and installed; a notification tells of it. */
@RunWith(RobolectricTestRunner.class)
public class DictDownloadTest {

    @Test
    public void dictionaryIsDownloadedAndUnpacked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentServer server = new ContentServer();
        server.start();
        RequestManager.setBaseUrl(server.getBaseUrl());
        try {
            DictDownloadManager.getInstance().requestDict(1, 0, "en_US", null);
            File installed = new File(new File(app.getFilesDir(), "dict"), "1_0_en_US_5");
            for (int i = 0; i < 200 && !installed.exists(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertTrue("not installed", installed.exists());
            assertEquals(152, installed.length());
            assertTrue(SettingsManager.getDictionaryLocalInfo(), SettingsManager.getDictionaryLocalInfo().contains("en_US"));
            Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(20022);
            assertEquals("The en_US dictionary is ready", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        } finally {
            server.stop();
            RequestManager.setBaseUrl(null);
        }
    }
}
