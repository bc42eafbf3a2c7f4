/*
 * Opens the sticker and emoji detail pages, the launcher's Emoji tab and the local emoji list
 * against a local ContentServer started before and stopped after each test. Each page fetches its
 * item by key, so tests use waitFor until the loaded title or name shows before clicking. They
 * then check the downloaded pack on disk, the opened link, the started detail intent or the
 * applied emoji style.
 */
package com.bralerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bralerix.ikeyboarduirestruct.LauncherTest;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.keyboard.sticker.StickerRepository;
import com.bralerix.launch.SetupWizardState;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.Sticker;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.fragment.EmojiFragment;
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

/** Emoji style and sticker pack detail pages against the stand-in content server. */
@RunWith(RobolectricTestRunner.class)
public class StickerEmojiDetailTest {

    private ContentServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new ContentServer();
        server.start();
        RequestManager.setBaseUrl(server.getBaseUrl());
        // Marks the second setup step done on the shared state object before each test.
        SetupWizardState.getInstance().step2Done = true;
    }

    @After
    public void stopServer() {
        RequestManager.setBaseUrl(null);
        server.stop();
    }

    /**
     * Only the key is set; the rest of the item is expected to come from the server.
     */
    private static Item item(String key) {
        Item item = new Item();
        item.key = key;
        return item;
    }

    /** A pack downloaded from its detail page is unpacked and joins the local packs. */
    @Test
    public void stickerPackDownloadAddsLocalPack() throws Exception {
        final Activity page = Robolectric.buildActivity(StickerOnlineDetailActivity.class,
                StickerOnlineDetailActivity.createItemIntent(app, item("cute_cats"), "test")).setup().get();
        // The title changes once the item has loaded; contentEquals compares it with the
        // TextView's CharSequence.
        waitFor(() -> "Cute cats".contentEquals(((TextView) page.findViewById(R.id.pf)).getText()));
        page.findViewById(R.id.ip).performClick();
        // The test takes the iq view turning visible as the end of the download.
        waitFor(() -> page.findViewById(R.id.iq).getVisibility() == View.VISIBLE);
        List<Sticker> packs = StickerRepository.getInstance().getStickers();
        assertEquals("cute_cats", packs.get(0).stickerKey);
        // The pack's local folder must hold two files after unpacking.
        assertEquals(2, new File(packs.get(0).localPath).list().length);
    }

    /** The download button of an emoji style opens the style's download link and closes. */
    @Test
    public void emojiStyleDownloadOpensItsLink() throws Exception {
        final EmojiDetailActivity page = Robolectric.buildActivity(EmojiDetailActivity.class,
                EmojiDetailActivity.newItemIntent(app, item("round"), "test")).setup().get();
        waitFor(() -> "Round emoji".equals(page.itemName));
        page.findViewById(R.id.ht).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        // The expected link is the server's file URL, the base URL with api/ replaced by
        // files/emoji_round.png.
        assertEquals(server.getBaseUrl().replace("api/", "files/emoji_round.png"), opened.getDataString());
        assertTrue(page.isFinishing());
    }

    /** The launcher's Emoji tab lists the server's emoji styles; a tap opens a style's detail. */
    @Test
    public void emojiTabListsServerStylesAndOpensOne() throws Exception {
        LauncherTest.enableKeyboard(app, true);
        NavigationActivity activity = LauncherTest.launch(app);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        // Selects every tab whose text is Emoji; the main looper is idled afterwards so the
        // selection's queued work runs.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Emoji".contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EmojiFragment).findFirst().get();
        RecyclerView list = HomeFeedTest.rows(tab.getView(), 2);
        assertEquals("Round emoji", ((TextView) list.getChildAt(0).findViewById(R.id.hz)).getText().toString());
        assertEquals("Flat emoji", ((TextView) list.getChildAt(1).findViewById(R.id.hz)).getText().toString());
        // The button inside the second row is clicked, not the row itself.
        list.getChildAt(1).findViewById(R.id.h9).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmojiDetailActivity.class.getName(), detail.getComponent().getClassName());
        final EmojiDetailActivity page = Robolectric.buildActivity(EmojiDetailActivity.class, detail).setup().get();
        // Waiting for the name proves the detail intent carries the key of the tapped style.
        waitFor(() -> "Flat emoji".equals(page.itemName));
    }

    /** A tap on an installed emoji style makes it the keyboard's emoji style. */
    @Test
    public void localEmojiStyleIsApplied() throws Exception {
        // With this package added, the local list is expected to hold three rows.
        com.bralerix.launch.EmojiPackageManager.getInstance().addPackage("com.ikeyboard.emoji.heart");
        CategoryLocalActivity page = Robolectric.buildActivity(CategoryLocalActivity.class,
                CategoryLocalActivity.newIntent(app, 1, "Emoji")).setup().get();
        final android.support.v7.widget.RecyclerView list =
                ((com.bralerix.widget.UltimateRecyclerView) page.findViewById(R.id.hx)).getRecyclerView();
        waitFor(() -> list.getChildCount() == 3);
        int checked = 0;
        for (int i = 0; i < 3; i++) {
            // Counts rows whose lo view is selected; exactly one style may be in use.
            checked += list.getChildAt(i).findViewById(R.id.lo).isSelected() ? 1 : 0;
        }
        assertEquals("only the style in use is checked", 1, checked);
        // The third row must be the added package, and tapping it sets the keyboard's emoji style
        // package.
        list.getChildAt(2).performClick();
        assertEquals("com.ikeyboard.emoji.heart",
                com.android.inputmethod.latin.settings.SettingsManager.emojiStylePackage);
    }

    /**
     * Checks the condition before each idle, so a condition that already holds returns at once.
     * Otherwise it idles the main looper and sleeps 20 ms until the condition holds, throwing
     * after about 10 seconds. An exception from the condition ends the test as its failure.
     */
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
