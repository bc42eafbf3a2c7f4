package com.android.inputmethod.latin.hotword;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.latin.KeyboardRunner;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.request.RequestManager;
import com.bralerix.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;

import server.ContentServer;

/** The hot-word file of the device language is downloaded and its words are suggested. */
@RunWith(RobolectricTestRunner.class)
public class HotWordTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        Locale.setDefault(Locale.US);
        server = new ContentServer();
        server.start();
        RequestManager.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        RequestManager.setBaseUrl(null);
        server.stop();
    }

    @Test
    public void downloadedHotWordIsSuggested() {
        Context context = RuntimeEnvironment.getApplication();
        // The local check (no data server here) switches hot words on.
        PrefUtils.putBoolean(context, "feature_hot_word", true);
        KeyboardRunner keyboard = new KeyboardRunner(context.getPackageName(), InputType.TYPE_CLASS_TEXT);
        // As the push for hot words asks: the file is fetched and the keyboard told to load it.
        new HotWordDownloader().requestHotWordFile();
        File inserted = new File(HotWordFileManager.getInsertDir(context), "hot_word_en_US_7");
        for (int i = 0; i < 200 && !inserted.isFile(); i++) {
            KeyboardRunner.idle(20);
        }
        keyboard.type("selfi");
        ViewGroup strip = KeyboardSwitcher.getInstance().getSuggestionStrip();
        boolean found = false;
        for (int i = 0; i < strip.getChildCount(); i++) {
            found |= strip.getChildAt(i) instanceof TextView
                    && "selfie".equals(((TextView) strip.getChildAt(i)).getText().toString());
        }
        assertTrue(found);
    }

    /** Lines with a wrong field count or a non-number are skipped; words of 48 letters or more too. */
    @Test
    public void malformedLinesAndLongWordsAreSkipped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(HotWordFileManager.getInsertDir(context), "hot_word_fr_1");
        FileWriter writer = new FileWriter(file);
        String longWord = new String(new char[48]).replace('\0', 'x');
        writer.write("u>bonjour,,120,0,0\nu>salut,,x9,0,0\nu>" + longWord + ",,100,0,0\n");
        writer.close();
        HotWordDictionary dictionary = new HotWordDictionary(context, Locale.FRANCE);
        assertTrue(dictionary.isValidWord("bonjour"));
        assertFalse(dictionary.isValidWord("salut"));
        assertFalse(dictionary.isValidWord(longWord));
    }
}
