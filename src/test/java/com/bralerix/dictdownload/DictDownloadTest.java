/*
 * Follows one language from its tick in LanguageChooserActivity to a suggestion on the keyboard,
 * with RequestManager pointed at a local ContentServer. The KeyboardRunner exists and switches
 * language before the dictionary arrives, so the test sees the main dictionary appear later. After
 * the wait it checks the installed file, the local dictionary info, a posted notification and the
 * first suggestion for a typed prefix.
 */
package com.bralerix.dictdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.text.InputType;
import android.widget.ListView;
import android.widget.TextView;

import com.android.inputmethod.latin.KeyboardRunner;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.LanguageChooserActivity;
import com.kikatech.ime.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.ContentServer;

/**
 * A language ticked on the language page gets its dictionary from the server (7z, checked,
 * installed, announced), and the keyboard suggests its words.
 */
@RunWith(RobolectricTestRunner.class)
public class DictDownloadTest {

    @Test
    public void tickedLanguageIsDownloadedAndSuggested() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentServer server = new ContentServer();
        server.start();
        RequestManager.setBaseUrl(server.getBaseUrl());
        try {
            KeyboardRunner keyboard = new KeyboardRunner("com.example.chat", InputType.TYPE_CLASS_TEXT);
            ListView list = (ListView) Robolectric.buildActivity(LanguageChooserActivity.class).setup().get()
                    .findViewById(R.id.language_list);
            // The list is searched by its label, so the test does not depend on where Spanish sits
            // in the order.
            int spanish = 0;
            while (!"Spanish".equals(list.getItemAtPosition(spanish))) spanish++;
            list.performItemClick(list.getChildAt(spanish), spanish, spanish);
            // Switched to before its dictionary arrives: the keyboard takes it up when it is announced.
            keyboard.ime.onCodeInput(-10, -1, -1, false);
            // Right after the switch the suggester has no main dictionary, so the one found later
            // must come from the download.
            assertFalse(keyboard.ime.inputHandler.suggester.getDictionaries().hasMainDictionary());
            // Waits up to 200 rounds of KeyboardRunner.idle(50) for the announcement to give the
            // suggester a main dictionary.
            for (int i = 0; i < 200 && !keyboard.ime.inputHandler.suggester.getDictionaries().hasMainDictionary(); i++) {
                KeyboardRunner.idle(50);
            }
            assertTrue(new File(new File(app.getFilesDir(), "dict"), "0_0_es_3").isFile());
            assertTrue(SettingsManager.getDictionaryLocalInfo(), SettingsManager.getDictionaryLocalInfo().contains("\"es\""));
            assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(20022));

            keyboard.type("grac");
            // Child 1 of the suggestion strip is read as the first suggestion, which is expected
            // to be the downloaded word for the prefix grac.
            TextView first = (TextView) KeyboardSwitcher.getInstance().getSuggestionStrip().getChildAt(1);
            assertEquals("gracias", first.getText().toString());
        } finally {
            // The server is stopped and the base URL cleared so later tests in the process do not
            // keep this address.
            server.stop();
            RequestManager.setBaseUrl(null);
        }
    }
}
