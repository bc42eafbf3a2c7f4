/*
 * Connects LatinIME to an EditText the way the host would, through a wrapped input connection that
 * accepts image/png content and records the URI it is handed. ContentCommitter then commits a file
 * from the app's files folder. The expected result is a FileProvider content URI for that file
 * under the app's provider authority.
 */
package com.bralerix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.Looper;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.android.inputmethod.latin.LatinIME;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** A sticker file committed into the editor the keyboard is typing into. */
@RunWith(RobolectricTestRunner.class)
public class ContentCommitterTest {

    /**
     * Stays null until the wrapper's listener runs; String.valueOf then gives "null", so the final
     * assertion fails with a readable value.
     */
    private Uri committed;

    /** An editor that takes PNG images, connected to the keyboard by the host's calls. */
    @Test
    public void stickerFileReachesTheEditor() throws Exception {
        // FileProvider keeps the folders of the first app it served; each test has its own.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection opens it before its map is cleared.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final EditText editor = new EditText(activity);
        activity.setContentView(editor);
        editor.requestFocus();
        LatinIME ime = Robolectric.setupService(LatinIME.class);
        ime.setInputView(ime.onCreateInputView());
        EditorInfo info = new EditorInfo();
        info.packageName = activity.getPackageName();
        InputConnection editorConnection = editor.onCreateInputConnection(info);
        EditorInfoCompat.setContentMimeTypes(info, new String[]{"image/png"});
        // The wrapper passes any content commit to the listener, which stores the URI and reports
        // success.
        InputConnection ic = InputConnectionCompat.createWrapper(editorConnection, info,
                (content, flags, opts) -> {
                    committed = content.getContentUri();
                    return true;
                });
        ((InputMethodService.InputMethodImpl) ime.onCreateInputMethodInterface()).startInput(ic, info);
        ime.onStartInputView(info, false);
        shadowOf(Looper.getMainLooper()).idle();

        // The sticker sits under files/stickers, so its URI path is expected to start with the
        // provider's files root.
        File sticker = new File(activity.getFilesDir(), "stickers/cat.png");
        sticker.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(sticker)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // The support check for the MIME type has to pass before the commit itself is tried.
        assertTrue(ContentCommitter.isMimeSupported("image/png"));
        assertTrue(ContentCommitter.commitContent(ime, "", "image/png", sticker));
        assertEquals("content://com.kikatech.ime.indian.provider.files/files/stickers/cat.png", String.valueOf(committed));
    }
}
