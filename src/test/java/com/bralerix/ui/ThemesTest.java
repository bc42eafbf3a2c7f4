/*
 * Tests custom themes, local and online themes, key sound packs and fonts, all under Robolectric
 * against a local ContentServer. setUp registers that server with RequestManager, sets
 * SetupWizardState's step2Done, makes LatinIME the enabled and default input method, and uses
 * reflection to clear FileProvider's static root cache and ThemeManager's singleton, so no state
 * carries over between tests. The helpers work together: localList builds a CategoryLocalActivity
 * and lays out its first RecyclerView; layout forces a size so rows get view holders;
 * keyboardColors starts a new LatinIME input view and reads the keyboard's draw parameters; find
 * searches the view tree; waitFor polls while draining the main looper.
 */
package com.bralerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.KeyboardSoundManager;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.SettingsManager;
import com.bralerix.inputmethod.keyboard.Key2;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.MainKeyboardView;
import com.bralerix.inputmethod.keyboard.internal.KeyDrawParams;
import com.bralerix.launch.SetupWizardState;
import com.bralerix.model.CustomTheme2;
import com.bralerix.model.app.Sound;
import com.bralerix.receiver.ApkMonitorReceiver;
import com.bralerix.request.RequestManager;
import com.bralerix.sound.SoundEffect;
import com.bralerix.sound.ui.SoundDetailActivity;
import com.bralerix.theme.ThemeManager;
import com.kikatech.ime.indian.R;
import com.xinmei365.fontsdk.FontCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

import server.ContentServer;

/** Themes, key sounds and fonts made, downloaded, listed and applied. */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = new ContentServer();
        server.start();
        // Every server-backed screen in these tests reads its data from this server.
        RequestManager.setBaseUrl(server.getBaseUrl());
        SetupWizardState.getInstance().step2Done = true;
        // The keyboard is enabled and chosen, so taps in the local lists apply.
        String ime = app.getPackageName() + "/" + LatinIME.class.getName();
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(app.getPackageName(), LatinIME.class.getName(), "K", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime);
        // FileProvider keeps the file roots of the first app of the process; each test has its own.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The theme lists and the applied theme are each test's own app's.
        java.lang.reflect.Field themes = ThemeManager.class.getDeclaredField("instance");
        themes.setAccessible(true);
        // Setting the static field to null lets the next getInstance call build a ThemeManager for
        // this test's app.
        themes.set(null, null);
    }

    @After
    public void tearDown() {
        RequestManager.setBaseUrl(null);
        server.stop();
    }

    /** A picture picked and cropped becomes a custom theme: stored, listed, applied, drawn on the keys. */
    @Test
    public void customThemeIsMadeListedAndDrawn() throws Exception {
        File picture = new File(app.getFilesDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 300x200 PNG written to app storage serves as the picture the picker returns.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity creator = shadowOf(Robolectric.buildActivity(ThemeCreatorActivity.class).setup().get());
        // The creator first asks for a picture; handing back the file URI as its result makes it
        // ask next for a crop.
        Intent pick = creator.getNextStartedActivityForResult().intent;
        creator.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = creator.getNextStartedActivityForResult().intent;
        // The crop request the creator sent is used as the intent that builds the crop screen.
        final ImageScissorActivity scissor = Robolectric.buildActivity(ImageScissorActivity.class, crop).setup().get();
        // The crop button is clicked only once image view i6 has a width and a drawable, since the
        // crop works on the laid-out image.
        waitFor(() -> !scissor.isFinishing() && scissor.findViewById(R.id.i6).getWidth() > 0
                && ((android.widget.ImageView) scissor.findViewById(R.id.i6)).getDrawable() != null);
        scissor.findViewById(R.id.i7).performClick();
        // The crop screen's own result is handed back to the creator, which then saves and applies
        // the theme.
        creator.receiveResult(crop, Activity.RESULT_OK, shadowOf(scissor).getResultIntent());

        // The local theme at (0, 0) must be the new CustomTheme2; its background file must be
        // non-empty, and its timestamp must match the applied theme.
        CustomTheme2 theme = (CustomTheme2) ThemeManager.getInstance().getLocalTheme(0, 0);
        assertTrue(new File(theme.backgroundImagePath).length() > 0);
        assertEquals(theme.timeStamp, SettingsManager.customTheme.timeStamp);
        RecyclerView list = localList(0);
        // The theme list holds three rows beyond one row per custom theme.
        assertEquals(3 + ThemeManager.getInstance().getCustomThemeCount(), list.getAdapter().getItemCount());
        assertEquals(theme.textColor, keyboardColors().textColor);
        // Key colours are compared with the defaults built from resources, so the custom theme
        // must have changed them.
        assertNotEquals(new KeyDrawParams(app.getResources()).keyColor, keyboardColors().keyColor);
        Bitmap cropped = android.graphics.BitmapFactory.decodeFile(theme.backgroundImagePath);
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) KeyboardSwitcher.getInstance().getMainKeyboardView().getBackground()).getBitmap();
        // The keyboard background must be a bitmap with the same size as the cropped image file.
        assertEquals(cropped.getWidth() + "x" + cropped.getHeight(), shown.getWidth() + "x" + shown.getHeight());
        // The applied theme outlives a restart of the app: its start-up reads it back.
        SettingsManager.customTheme = null;
        app.onCreate();
        assertEquals(theme.timeStamp, SettingsManager.customTheme.timeStamp);
        // Index 2 plus the custom count is the built-in theme row, which comes after both headers
        // and the custom rows.
        list.findViewHolderForAdapterPosition(2 + ThemeManager.getInstance().getCustomThemeCount()).itemView.performClick();
        // The input view is rebuilt, so the keyboard view now reflects the theme chosen by the
        // tap.
        keyboardColors();
        assertEquals(null, KeyboardSwitcher.getInstance().getMainKeyboardView().getBackground());
    }

    /** A theme category lists its themes from the server; a tap opens a theme's page. */
    @Test
    public void categoryListsItsThemes() throws Exception {
        Activity page = Robolectric.buildActivity(CategoryThemesActivity.class,
                CategoryThemesActivity.newIntent(app, "nature", "Nature", 1)).setup().get();
        // The page's first RecyclerView in depth-first order is taken as the theme list.
        final RecyclerView list = find(page.getWindow().getDecorView(), RecyclerView.class);
        waitFor(() -> list.getAdapter().getItemCount() == 2); // Ocean and Forest, not Sunset
        // Rows have view holders only after layout, so it is forced before
        // findViewHolderForAdapterPosition.
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mu).performClick();
        assertEquals(ThemeDetailActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** Tapping the built-in theme in the local list takes the custom theme off the keys. */
    @Test
    public void applyingALocalThemeChangesTheKeys() throws Exception {
        CustomTheme2 custom = new CustomTheme2();
        custom.timeStamp = 7;
        custom.type = 1;
        custom.textColor = 0xFFFF0000;
        // The theme is saved before it is applied, so it is both stored and on the keys;
        // 0xFFFF0000 is opaque red.
        ThemeManager.getInstance().saveTheme(custom);
        ThemeManager.getInstance().applyTheme(custom);
        assertEquals(0xFFFF0000, keyboardColors().textColor);
        RecyclerView list = localList(0);
        int builtIn = 2 + ThemeManager.getInstance().getCustomThemeCount(); // after both headers and the custom rows
        list.findViewHolderForAdapterPosition(builtIn).itemView.performClick();
        // Choosing the built-in theme clears SettingsManager.customTheme, and the keys go back to
        // the resource default text colour.
        assertEquals(null, SettingsManager.customTheme);
        assertEquals(new KeyDrawParams(app.getResources()).textColor, keyboardColors().textColor);
    }

    /** A sound pack downloaded from its page lands on disk, goes to the installer and, installed, is listed. */
    @Test
    public void soundPackIsDownloadedAndListed() throws Exception {
        Sound sound = new Sound();
        sound.key = "piano";
        final SoundDetailActivity page = Robolectric.buildActivity(SoundDetailActivity.class,
                SoundDetailActivity.createIntent(app, sound, "test")).setup().get();
        // The page loads the sound's details from the server; the name shown changes to "Piano"
        // only once that load is done.
        waitFor(() -> "Piano".equals(page.itemName));
        page.findViewById(R.id.ht).performClick();
        final File pack = new File(app.getFilesDir(), "packs/sound_piano.apk");
        // peekNextStartedActivity leaves the started intent in place, so getNextStartedActivity
        // below can still read its type.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(580, pack.length());
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.ikeyboard.sound.piano";
        shadowOf(app.getPackageManager()).installPackage(installed);
        // The package-added broadcast is delivered straight to the receiver, after the package is
        // installed in the shadow package manager, so the receiver finds it.
        new ApkMonitorReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + installed.packageName)));
        assertEquals(5, localList(3).getAdapter().getItemCount()); // the pack, Default, Sound Off, 2 sets
    }

    /** A font of the online font tab is downloaded from its row, listed among the local fonts, chosen there and drawn on the keys. */
    @Test
    public void fontIsDownloadedAndListed() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist right after this line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                com.bralerix.modularization.Font.getInstance().getBaseCategoryFragment()).commitNow();
        final RecyclerView online = find(host.getWindow().getDecorView(), RecyclerView.class);
        waitFor(() -> online.getAdapter().getItemCount() == 1);
        layout(online);
        // R.id.mr in the only online row starts the font download.
        online.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mr).performClick();
        File file = new File(FontCenter.getInstance().getFolder_font(), "clock.ttf");
        waitFor(file::isFile);
        assertEquals(4608, file.length());
        final RecyclerView local = localList(4);
        waitFor(() -> local.getAdapter().getItemCount() == 2); // Default and Clock
        layout(local);
        // Row 1 is Clock, after Default at row 0.
        local.findViewHolderForAdapterPosition(1).itemView.performClick();
        keyboardColors();
        MainKeyboardView view = KeyboardSwitcher.getInstance().getMainKeyboardView();
        layout(view);
        final java.util.List<android.graphics.Typeface> fonts = new java.util.ArrayList<>();
        // A Canvas subclass records the Paint's typeface on every drawText call and draws nothing,
        // so the draw pass shows which font the keys use.
        view.draw(new android.graphics.Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                fonts.add(paint.getTypeface());
            }
        });
        android.graphics.Typeface chosen = com.bralerix.modularization.Font.getInstance().getFontType(app);
        assertNotEquals(android.graphics.Typeface.DEFAULT, chosen);
        // The chosen font must differ from Typeface.DEFAULT, and the first key label drawn must
        // use it.
        assertEquals(chosen, fonts.get(0));
    }

    /** The key sound set applied in the local sound list plays when a key is pressed. */
    @Test
    public void appliedKeySoundPlaysOnKeyPress() throws Exception {
        // Installed sound packs come first in the local sound list, so this row index moves by
        // their count.
        int typewriter = com.bralerix.sound.installed.InstalledSoundManager.getInstance().getSounds().size() + 3;
        localList(3).findViewHolderForAdapterPosition(typewriter).itemView.performClick();
        keyboardColors();
        MainKeyboardView view = KeyboardSwitcher.getInstance().getMainKeyboardView();
        layout(view);
        Key2 key = view.getKeyboard().getKey('a');
        // The touch point is the centre of key 'a'.
        float x = key.getX() + key.getWidth() / 2f, y = key.getY() + key.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 30 ms apart, make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
        // Drains the main looper so that any sound work the key press posted has run before the
        // check.
        idle();
        SoundEffect sound = KeyboardSoundManager.getInstance().getSound(app);
        java.lang.reflect.Field pool = SoundEffect.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        // The private soundPool is read by reflection, and the shadow records whether this raw
        // resource was played.
        assertTrue(shadowOf((SoundPool) pool.get(sound)).wasResourcePlayed(R.raw.sound_typewriter));
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The width is fixed at 480 and the height left unspecified, then the view is laid out at
        // least 2000 tall, so a RecyclerView binds many rows rather than only the few its measured
        // height allows.
        view.layout(0, 0, 480, Math.max(view.getMeasuredHeight(), 2000));
    }

    /** The first local page of a kind (0 themes, 3 sounds), shown by CategoryLocalActivity. */
    private RecyclerView localList(int category) throws Exception {
        Activity page = Robolectric.buildActivity(CategoryLocalActivity.class,
                CategoryLocalActivity.newIntent(app, category, "Local")).setup().get();
        // Drains the work the page posts while loading before its list is searched and laid out.
        idle();
        RecyclerView list = find(page.getWindow().getDecorView(), RecyclerView.class);
        layout(list);
        return list;
    }

    /** The key colours of the keyboard shown over an editor. */
    private KeyDrawParams keyboardColors() {
        // Each call sets up a new LatinIME service; the input view is created and started with an
        // empty EditorInfo, so the keyboard view is rebuilt with the current theme and settings.
        LatinIME ime = Robolectric.setupService(LatinIME.class);
        ime.setInputView(ime.onCreateInputView());
        ime.onStartInputView(new android.view.inputmethod.EditorInfo(), false);
        return KeyboardSwitcher.getInstance().getMainKeyboardView().getDrawParams();
    }

    /**
     * Pre-order depth-first search that checks the view itself before its children; it returns the
     * first match, or null if the tree has none.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same polling as in StickerStoreTest: the condition is checked first, then the looper is
     * drained and the thread sleeps 20 ms, with an AssertionError after 10000 ms.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(20);
        }
    }
}
