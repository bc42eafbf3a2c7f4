package com.bralerix.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.datacollect.agent.DataAgent;
import com.bralerix.inputmethod.keyboard.dango.DangoIconView;
import com.bralerix.inputmethod.keyboard.popup.PopupManager;
import com.bralerix.inputmethod.keyboard.popup.StickerPopup;
import com.bralerix.inputmethod.keyboard.views.GifGridView;
import com.bralerix.launch.Sticker2Manager;
import com.bralerix.model.Sticker2;
import com.bralerix.request.RequestManager;
import com.bralerix.util.FileUtils;
import com.kikatech.ime.indian.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.Callable;

import server.ContentServer;

/** The sticker, GIF and Dango jobs through the running keyboard and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StickerJobsTest {
    private static final String DOG = "\uD83D\uDC36";
    private ContentServer server;
    private LatinIME ime;
    private View input;
    private EditorInfo info;
    private EditText editor;
    private volatile Uri committed;

    @Before
    public void setUp() throws Exception {
        server = new ContentServer();
        server.start();
        RequestManager.setBaseUrl(server.getBaseUrl());
        DataAgent.setServerUrl(server.getBaseUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An editor taking images as rich content, as messengers do.
        editor = new EditText(activity) {
            @Override
            public InputConnection onCreateInputConnection(EditorInfo info) {
                InputConnection ic = super.onCreateInputConnection(info);
                EditorInfoCompat.setContentMimeTypes(info, new String[] {"image/png", "image/gif"});
                return InputConnectionCompat.createWrapper(ic, info, (content, flags, opts) -> {
                    committed = content.getContentUri();
                    return true;
                });
            }
        };
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(editor);
        activity.setContentView(screen);
        editor.requestFocus();
        ime = Robolectric.setupService(LatinIME.class);
        input = ime.onCreateInputView();
        // Shown in a window below the editor, as the keyboard's own window would show it.
        screen.addView(input);
        info = new EditorInfo();
        InputConnection ic = editor.onCreateInputConnection(info);
        // The editor is a messaging app's, installed on the phone.
        info.packageName = "com.android.mms";
        PackageInfo app = new PackageInfo();
        app.packageName = info.packageName;
        shadowOf(ime.getPackageManager()).installPackage(app);
        ((InputMethodService.InputMethodImpl) ime.onCreateInputMethodInterface()).startInput(ic, info);
        ime.onStartInputView(info, false);
    }

    @After
    public void tearDown() throws Exception {
        RequestManager.setBaseUrl(null);
        DataAgent.setServerUrl(null);
        server.stop();
        // FileProvider keeps the first test's folders, which Robolectric replaces for each test.
        java.lang.reflect.Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
    }

    /** The sticker tab lists the server's stickers; a tap commits the sticker file. */
    @Test
    public void stickerTapCommitsTheFile() throws Exception {
        KeyboardSwitcher.getInstance().showEmojiPanel();
        press(input.findViewById(R.id.pj));
        waitFor(() -> grid(input, ScrollableGridView.class)).getChildAt(0).performClick();
        assertEquals(0x89, committedFile().read());
    }

    /** A pack downloaded from its detail page opens in the sticker tab; a tap sends its sticker. */
    @Test
    public void downloadedPackStickerIsSent() throws Exception {
        com.bralerix.model.app.Item pack = new com.bralerix.model.app.Item();
        pack.key = "cute_cats";
        com.bralerix.launch.SetupWizardState.getInstance().step2Done = true;
        Activity page = Robolectric.buildActivity(com.bralerix.ui.StickerOnlineDetailActivity.class,
                com.bralerix.ui.StickerOnlineDetailActivity.createItemIntent(ime, pack, "test")).setup().get();
        waitFor(() -> "Cute cats".contentEquals(((TextView) page.findViewById(R.id.pf)).getText()) ? true : null);
        page.findViewById(R.id.ip).performClick();
        waitFor(() -> page.findViewById(R.id.iq).getVisibility() == View.VISIBLE ? true : null);
        KeyboardSwitcher.getInstance().showEmojiPanel();
        press(input.findViewById(R.id.pj));
        waitFor(() -> grid(input, com.bralerix.inputmethod.keyboard.sticker.LocalStickerView.class)).getChildAt(0).performClick();
        assertEquals(0x89, committedFile().read());
    }

    /** The GIF tab shows the server's tags and the first tag's GIFs; a tap commits the GIF. */
    @Test
    public void gifTapCommitsTheFile() throws Exception {
        KeyboardSwitcher.getInstance().showEmojiPanel();
        press(input.findViewById(R.id.pl));
        waitFor(() -> grid(input, GifGridView.class)).getChildAt(0).performClick();
        assertEquals('G', committedFile().read());
    }

    /** With sticker suggestions on, typing a tag of a saved sticker pops the sticker up. */
    @Test
    public void typedTagPopsTheSticker() throws Exception {
        Sticker2.StickerGroup cats = RequestManager.getInstance().getApi().getStickerGroup("cats").execute().body().data;
        assertTrue(Sticker2Manager.getInstance().saveGroup(ime, cats));
        ime.onStartInputView(info, true);
        for (char c : "my cat ".toCharArray()) {
            ime.onCodeInput(c, -1, -1, false);
        }
        waitFor(() -> PopupManager.getInstance().isShowing(StickerPopup.class) ? true : null);
    }

    /**
     * The toolbar's sticker button opens the sticker container: a recommended group is added
     * and its stickers are sent; once none is left to recommend, the prompt opens the store.
     */
    @Test
    public void stickerContainerAddsGroupsAndOpensTheStore() throws Exception {
        input.findViewById(R.id.xi).performClick();
        waitFor(() -> grid(input, StickerRecommendView.class)).findViewById(R.id.ex).performClick();
        waitFor(() -> find(input, TextView.class, "Cats")).performClick();
        waitFor(() -> grid(input, StickerPanel.class)).getChildAt(0).performClick();
        assertEquals(0x89, committedFile().read());

        for (String next : new String[] {"Dogs", "Party"}) {
            // The recommendations tab shows the next group not yet added.
            find(input, TextView.class, "Recommended").performClick();
            waitFor(() -> grid(input, StickerRecommendView.class)).findViewById(R.id.ex).performClick();
            waitFor(() -> find(input, TextView.class, next));
        }
        ((View) waitFor(() -> find(input, TextView.class, "Find more in the sticker store")).getParent()).performClick();
        android.content.Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.bralerix.ui.Sticker2StoreActivity.class.getName(), store.getComponent().getClassName());
        assertTrue(KeyboardSwitcher.getInstance().getMainKeyboardView().isShown());
    }

    /**
     * Sentences sent with an emoji are learned: when the index is due (a day on), local_emoji_data
     * holds them and the emoji is predicted for the sentence. The clock of the learning code is
     * Robolectric's, which the test moves on.
     */
    @Test
    @org.robolectric.annotation.Config(instrumentedPackages = "com.bralerix.inputmethod.keyboard.dango.localemoji")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void emojiSentencesAreLearned() throws Exception {
        // The data server's answer to the agent's first post switches local emoji recommendation on.
        waitFor(() -> DataAgent.isFeatureEnabled(ime, "local_emoji_recommend") ? true : null);
        waitFor(() -> com.bralerix.inputmethod.keyboard.config.AppConfigManager.getInstance().getConfig());
        for (int i = 0; i < 3; i++) {
            for (char c : "i love my dog ".toCharArray()) {
                ime.onCodeInput(c, -1, -1, false);
            }
            ime.onTextInput(DOG);
            ime.onCodeInput('.', -1, -1, false);
            ime.onCodeInput(' ', -1, -1, false);
        }
        startNewSession();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofDays(1).plusMinutes(1));
        startNewSession();
        File data = new File(FileUtils.getEmojiDataDir(ime), "local_emoji_data");
        waitFor(() -> data.exists() && Files.readAllLines(data.toPath()).size() == 3 ? true : null);
        for (String line : Files.readAllLines(data.toPath())) {
            assertEquals("i love my dog @#@#" + DOG,
                    new com.mibera.search.index.AesCipher().decryptFromHex(line).trim().toLowerCase(Locale.ROOT));
        }
        for (char c : "i love my dog ".toCharArray()) {
            ime.onCodeInput(c, -1, -1, false);
        }
        waitFor(() -> find(input, DangoIconView.class, DOG));
    }

    /** The message is sent: the keyboard gets a new session on the emptied editor. */
    private void startNewSession() {
        EditorInfo next = new EditorInfo();
        InputConnection ic = editor.onCreateInputConnection(next);
        next.packageName = info.packageName;
        ((InputMethodService.InputMethodImpl) ime.onCreateInputMethodInterface()).startInput(ic, next);
        editor.setText("");
        ime.onStartInputView(next, false);
        idle();
    }

    /** The new-dictionary broadcast (local emoji index rebuilt) makes the keyboard reload Dango. */
    @Test
    public void newDictionaryBroadcastReloadsDango() {
        Object old = ime.emojiDictionary;
        ime.sendBroadcast(new android.content.Intent("com.kikatech.ime.indian.dictionarypack.aosp.newdict"));
        idle();
        assertTrue(ime.emojiDictionary != null && ime.emojiDictionary != old);
    }

    /** A shown view of the given kind showing text, or null. */
    private static View find(View view, Class<? extends TextView> kind, String text) {
        if (kind.isInstance(view) && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), kind, text);
            if (found != null) return found;
        }
        return null;
    }

    /** Waits for the editor to be given content through the keyboard's FileProvider. */
    private InputStream committedFile() throws Exception {
        waitFor(() -> committed);
        assertEquals("com.kikatech.ime.indian.provider.files", committed.getAuthority());
        return new FileInputStream(new File(FileUtils.getShareCacheDir(ime), committed.getLastPathSegment()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    private static void press(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The grid of a shown page of the given kind once it holds items, or null. */
    private static ViewGroup grid(View view, Class<? extends ViewGroup> page) {
        if (page.isInstance(view) && view.isShown()) {
            ViewGroup grid = (ViewGroup) ((ViewGroup) view).getChildAt(0);
            return grid.getChildCount() > 0 ? grid : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewGroup found = grid(((ViewGroup) view).getChildAt(i), page);
            if (found != null) return found;
        }
        return null;
    }

    /** Runs the main looper until what returns non-null, for up to 10 s. */
    private <T> T waitFor(Callable<T> what) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            T result = what.call();
            if (result != null) return result;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
