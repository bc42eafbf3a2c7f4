/*
 * Launches MessageShareActivity with the ACTION_PICK intent and extras of a Messenger reply, then
 * checks the result the activity sets: a content URI from the app's file provider, the image MIME
 * type and the thread token echoed back. One test waits for a GIF grid filled from a local
 * ContentServer and taps its first cell. The other test hands a file straight to sendImage. Each
 * test first clears FileProvider's cached roots so URIs are built from the current test's app
 * folders.
 */
package com.bralerix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bralerix.util.FileUtils;
import com.facebook.messenger.MessengerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Messenger's reply flow picks a sticker from MessageShareActivity. */
@RunWith(RobolectricTestRunner.class)
public class MessageShareActivityTest {

    /** Opened by Messenger with ACTION_PICK for a GIF, the picker shows the server's GIFs; a tap returns one. */
    @Test
    public void pickShowsGifsAndReturnsThePickedOne() throws Exception {
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // Same reset as in the other test: reflection opens the private static cache and its map
        // is emptied.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        server.ContentServer server = new server.ContentServer();
        server.start();
        com.bralerix.request.RequestManager.setBaseUrl(server.getBaseUrl());
        try {
            Bundle extras = new Bundle();
            extras.putString(MessengerUtils.EXTRA_THREAD_TOKEN_KEY, "thread-2");
            // The metadata names a GIF, the case in which the grid of GIFs is expected.
            extras.putString(MessengerUtils.EXTRA_METADATA, "{\"image\":\"gif\"}");
            Intent pick = new Intent(Intent.ACTION_PICK)
                    .addCategory(MessengerUtils.ORCA_THREAD_CATEGORY_20150314).putExtras(extras);
            MessageShareActivity page = Robolectric.buildActivity(MessageShareActivity.class, pick).setup().get();
            android.view.ViewGroup grid = null;
            // Up to 200 rounds of idle plus a 50 ms sleep, about 10 seconds, for GIFs to arrive;
            // if none do, grid stays null and the click below throws.
            for (int i = 0; i < 200 && grid == null; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(50);
                grid = shownGrid(page.getWindow().getDecorView());
            }
            // The result may come some time after the tap, so it is polled for up to another 10
            // seconds.
            grid.getChildAt(0).performClick();
            ShadowActivity shadow = shadowOf(page);
            for (int i = 0; i < 200 && shadow.getResultIntent() == null; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals(Activity.RESULT_OK, shadow.getResultCode());
            assertEquals("image/gif", shadow.getResultIntent().getType());
            assertTrue(shadow.getResultIntent().getDataString().startsWith("content://com.kikatech.ime.indian.provider.files/"));
            // The thread token from the launch extras must come back unchanged.
            assertEquals("thread-2", shadow.getResultIntent().getStringExtra(MessengerUtils.EXTRA_THREAD_TOKEN_KEY));
        } finally {
            com.bralerix.request.RequestManager.setBaseUrl(null);
            server.stop();
        }
    }

    /** The grid of a shown GIF page once it holds GIFs, or null. */
    private static android.view.ViewGroup shownGrid(android.view.View view) {
        // Depth-first search: a shown GifGridView yields its first child as the grid, but only
        // once that grid holds at least one cell; a hidden or still empty one counts as not found
        // and its children are not searched.
        if (view instanceof com.bralerix.inputmethod.keyboard.views.GifGridView && view.isShown()) {
            android.view.ViewGroup grid = (android.view.ViewGroup) ((android.view.ViewGroup) view).getChildAt(0);
            return grid.getChildCount() > 0 ? grid : null;
        }
        // A view that is not a ViewGroup skips the loop and gives null; children are tried in
        // order and the first hit wins.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.ViewGroup found = shownGrid(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Opened by Messenger with ACTION_PICK, the picked sticker goes back as the result. */
    @Test
    public void pickReturnsTheStickerFile() throws Exception {
        // FileProvider keeps the folders of the first app it served; each test has its own.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        Bundle extras = new Bundle();
        extras.putString(MessengerUtils.EXTRA_THREAD_TOKEN_KEY, "thread-1");
        extras.putString(MessengerUtils.EXTRA_METADATA, "{\"image\":\"sticker\"}");
        extras.putBoolean(MessengerUtils.EXTRA_IS_REPLY, true);
        Intent pick = new Intent(Intent.ACTION_PICK)
                .addCategory(MessengerUtils.ORCA_THREAD_CATEGORY_20150314).putExtras(extras);
        MessageShareActivity page = Robolectric.buildActivity(MessageShareActivity.class, pick).create().get();
        assertTrue(MessageShareActivity.isMessengerLaunch(page));

        // The file goes into the share cache folder, which the expected URI below maps to the
        // provider's shares root.
        File sticker = new File(FileUtils.getShareCacheDir(RuntimeEnvironment.getApplication()), "cat.png");
        sticker.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(sticker)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // sendImage must set the result and finish the page before it returns, so no polling
        // follows.
        MessageShareActivity.sendImage(page, sticker.getPath(), 2);

        ShadowActivity shadow = shadowOf(page);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("image/png", result.getType());
        assertEquals("content://com.kikatech.ime.indian.provider.files/shares/cat.png", result.getDataString());
        assertEquals("thread-1", result.getStringExtra(MessengerUtils.EXTRA_THREAD_TOKEN_KEY));
        assertTrue(page.isFinishing());
    }
}
