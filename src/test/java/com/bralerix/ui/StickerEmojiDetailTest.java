package com.bralerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralerix.inputmethod.keyboard.sticker.StickerRepository;
import com.bralerix.launch.SetupWizardState;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.Sticker;
import com.bralerix.request.RequestManager;
import com.kikatech.ime.indian.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import server.ContentServer;

/** A4 and A5: emoji style and sticker pack detail pages against the stand-in content server. */
@RunWith(RobolectricTestRunner.class)
public class StickerEmojiDetailTest {

    private ContentServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new ContentServer();
        server.start();
        RequestManager.setBaseUrl(server.getBaseUrl());
        SetupWizardState.getInstance().step2Done = true;
    }

    @After
    public void stopServer() {
        RequestManager.setBaseUrl(null);
        server.stop();
    }

    private static Item item(String key) {
        Item item = new Item();
        item.key = key;
        return item;
    }

    /** A5: a pack downloaded from its detail page is unpacked and joins the local packs. */
    @Test
    public void stickerPackDownloadAddsLocalPack() throws Exception {
        final Activity page = Robolectric.buildActivity(StickerOnlineDetailActivity.class,
                StickerOnlineDetailActivity.createItemIntent(app, item("cute_cats"), "test")).setup().get();
        waitFor(() -> "Cute cats".contentEquals(((TextView) page.findViewById(R.id.pf)).getText()));
        page.findViewById(R.id.ip).performClick();
        waitFor(() -> page.findViewById(R.id.iq).getVisibility() == View.VISIBLE);
        List<Sticker> packs = StickerRepository.getInstance().getStickers();
        assertEquals("cute_cats", packs.get(0).stickerKey);
        assertEquals(2, new File(packs.get(0).localPath).list().length);
    }

    /** A4: the download button of an emoji style opens the style's download link and closes. */
    @Test
    public void emojiStyleDownloadOpensItsLink() throws Exception {
        final EmojiDetailActivity page = Robolectric.buildActivity(EmojiDetailActivity.class,
                EmojiDetailActivity.newItemIntent(app, item("round"), "test")).setup().get();
        waitFor(() -> "Round emoji".equals(page.itemName));
        page.findViewById(R.id.ht).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(server.getBaseUrl().replace("api/", "files/emoji_round.png"), opened.getDataString());
        assertTrue(page.isFinishing());
    }

    /** A4: a tap on an installed emoji style makes it the keyboard's emoji style. */
    @Test
    public void localEmojiStyleIsApplied() throws Exception {
        com.bralerix.launch.EmojiPackageManager.getInstance().addPackage("com.ikeyboard.emoji.heart");
        CategoryLocalActivity page = Robolectric.buildActivity(CategoryLocalActivity.class,
                CategoryLocalActivity.newIntent(app, 1, "Emoji")).setup().get();
        final android.support.v7.widget.RecyclerView list =
                ((com.bralerix.widget.UltimateRecyclerView) page.findViewById(R.id.hx)).getRecyclerView();
        waitFor(() -> list.getChildCount() == 3);
        list.getChildAt(2).performClick();
        assertEquals("com.ikeyboard.emoji.heart",
                com.android.inputmethod.latin.settings.SettingsManager.emojiStylePackage);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
