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

/** A13: Messenger's reply flow picks a sticker from MessageShareActivity. */
@RunWith(RobolectricTestRunner.class)
public class MessageShareActivityTest {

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

        File sticker = new File(FileUtils.getShareCacheDir(RuntimeEnvironment.getApplication()), "cat.png");
        sticker.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(sticker)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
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
