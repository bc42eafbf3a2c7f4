/*
 * Tests run the sticker store and the local sticker page under Robolectric, with app requests sent
 * to a local ContentServer that is started and registered with RequestManager before each test and
 * unregistered and stopped after it. Each test builds an activity, then uses waitFor to poll a
 * condition while draining the main looper, because lists fill and groups save in the background.
 * The store test clicks a row's add button and checks Sticker2Manager; the local-page test seeds
 * StickerRepository, then removes the pack through its long-press dialog.
 */
package com.bralerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralerix.inputmethod.keyboard.sticker.StickerRepository;
import com.bralerix.launch.Sticker2Manager;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import server.ContentServer;

/** The sticker store and the local sticker page. */
@RunWith(RobolectricTestRunner.class)
public class StickerStoreTest {

    private ContentServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new ContentServer();
        server.start();
        // Set before any activity is built, so the store's first request already goes to this
        // server.
        RequestManager.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        // The base URL is cleared before the server stops, so a later test does not start out
        // pointing at a closed port.
        RequestManager.setBaseUrl(null);
        server.stop();
    }

    /** The store lists the server's groups; Add saves one among the keyboard's groups. */
    @Test
    public void storeListsGroupsAndAddsOne() throws Exception {
        Sticker2StoreActivity store = Robolectric.buildActivity(Sticker2StoreActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) store.findViewById(R.id.hx);
        // Row 0 must also have a bound view holder, because the click below goes to a view inside
        // that row.
        waitFor(() -> list.getAdapter().getItemCount() > 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bz).performClick();
        // The add runs in the background, so the test polls until the manager holds exactly one
        // group.
        waitFor(() -> Sticker2Manager.getInstance().loadAllGroups(app).size() == 1);
        assertEquals("cats", Sticker2Manager.getInstance().loadAllGroups(app).get(0).key);
        // After the add, the row's add button is expected to be disabled.
        assertTrue(!list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bz).isEnabled());
    }

    /** A long press on a local pack and Remove drop it from the keyboard's packs. */
    @Test
    public void removingALocalPack() throws Exception {
        Sticker pack = new Sticker();
        pack.id = 1;
        pack.stickerKey = "party";
        pack.name = "Party";
        // The pack is put in the repository before the page is built, so the page lists it on its
        // first load.
        StickerRepository.getInstance().addSticker(pack);
        CategoryLocalActivity page = Robolectric.buildActivity(CategoryLocalActivity.class,
                CategoryLocalActivity.newIntent(app, 2, "Stickers")).setup().get();
        // Here R.id.hx is an UltimateRecyclerView, so its inner RecyclerView is taken to reach the
        // rows.
        final RecyclerView list = ((com.bralerix.widget.UltimateRecyclerView) page.findViewById(R.id.hx)).getRecyclerView();
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.jj).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal may be posted to the main thread, so the looper is drained before the
        // repository is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StickerRepository.getInstance().getStickers().isEmpty());
    }

    /**
     * Checks the condition first, so one that already holds returns at once without idling;
     * otherwise it drains the main looper and sleeps 20 ms per pass, and fails with an
     * AssertionError once 10000 ms have passed.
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
