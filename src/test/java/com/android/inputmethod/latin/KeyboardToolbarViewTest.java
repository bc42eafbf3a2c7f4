/*
 * Starts the keyboard through the fixture, gives its window a token and shows it, then drives the
 * toolbar above the keys. The tests cover the menu and its pages of cards, the hide button, the
 * clipboard, layout and resize popups, long-pressed keys, the email row, night mode, the theme
 * shortcut and the permission popup. tapMenuItem opens the menu at a page, finds a card by its
 * title text and clicks the CardView around it. find walks the view tree for a TextView with exact
 * text, and EmojiPanelTest also uses it. wait only advances the main looper's clock, while
 * KeyboardRunner.idle also lets real time pass.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.latin.plugin.KeyboardToolbarView;
import com.android.internal.infra.AndroidFuture;
import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperations;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.MainKeyboardView;
import com.kikatech.ime.indian.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The toolbar over the keys and its menu, through the running keyboard. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardToolbarViewTest {
    final LatinIMETest kb = new LatinIMETest();
    /**
     * Read from the suggestion strip after the window is shown; the tests use it for its buttons
     * and root view.
     */
    KeyboardToolbarView toolbar;

    @Before
    public void setUp() {
        kb.setUp();
        // The host shows the keyboard's window (the menu's pager and the popups need one).
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(kb.ime.getWindow(), "setToken",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.IBinder.class, new android.os.Binder()));
        kb.ime.showWindow(true);
        // Runs the work that showing the window posted before the toolbar is read.
        LatinIMETest.idle();
        toolbar = KeyboardSwitcher.getInstance().getSuggestionStrip().toolbarView;
    }

    /** Opens the menu and taps the card whose title is the string titleRes. */
    void tapMenuItem(int page, int titleRes) {
        // The title is read from the string resource, so the match uses the text the current
        // locale gives.
        openMenuPage(page);
        View card = find(toolbar.getRootView(), toolbar.getContext().getString(titleRes));
        while (!(card instanceof android.support.v7.widget.CardView)) card = (View) card.getParent();
        // The click goes to the card reached by climbing from the title's text view.
        card.performClick();
        LatinIMETest.idle();
    }

    /** Opens the menu at the page. */
    void openMenuPage(int page) {
        toolbar.menuButton.performClick();
        LatinIMETest.idle();
        ((android.support.v4.view.ViewPager) toolbar.getRootView().findViewById(R.id.ii)).setCurrentItem(page, false);
        // The pager is moved without animation, and the overlay is laid out so that the new page
        // gets a size.
        LatinIMETest.layout(KeyboardSwitcher.getInstance().getOverlayContainer());
        // The menu fills its page once its slide-in has begun.
        wait(300);
    }

    /**
     * Moves the looper's clock forward by ms and runs whatever falls due, with no real time
     * passing.
     */
    static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Depth-first, testing the view before its children and matching the whole text exactly;
     * returns null when no TextView in the tree has that text.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void menuButtonShowsTheMenu() {
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        toolbar.menuButton.performClick();
        LatinIMETest.idle();
        assertTrue(KeyboardSwitcher.getInstance().isMenuShown());
    }

    @Test
    public void autoCorrectSwitchTurnsCorrectionOff() {
        // Card bu on menu page 1 switches auto-correct off. The misspelling typed with a space
        // then stays as typed, capitalised only because it starts the field.
        tapMenuItem(1, R.string.bu);
        kb.type("teh ");
        assertEquals("Teh ", kb.text());
    }

    @Test
    public void hideButtonAsksTheSystemToHideTheKeyboard() {
        // An array, so the anonymous class below can count into it.
        final int[] hides = {0};
        // The system's side: it takes the keyboard's request to hide itself.
        org.robolectric.util.ReflectionHelpers.<InputMethodPrivilegedOperations>getField(kb.ime, "mPrivOps")
                .set(new IInputMethodPrivilegedOperations.Default() {
                    @Override
                    public void hideMySoftInput(android.view.inputmethod.ImeTracker.Token t, int flags, int reason,
                            AndroidFuture future) {
                        hides[0]++;
                        // Completing the future answers the keyboard's call. Because the count is
                        // read right after the click, the request must be made during the click
                        // itself.
                        future.complete(null);
                    }
                });
        // In an app without sticker support the toolbar has the hide button.
        android.view.inputmethod.EditorInfo info = kb.ime.getCurrentInputEditorInfo();
        info.packageName = "com.example.notes";
        // Restarting the input view with another package name and restarting set to true makes the
        // toolbar pick its buttons for that app.
        kb.ime.onStartInputView(info, true);
        // The toolbar sets its buttons when it draws.
        toolbar.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)));
        assertEquals(View.VISIBLE, toolbar.findViewById(R.id.xl).getVisibility());
        toolbar.findViewById(R.id.xl).performClick();
        // Exactly one hide request reaches the system for one click.
        assertEquals(1, hides[0]);
    }

    @Test
    public void clipboardPopupTypesAClip() {
        ((ClipboardManager) kb.ime.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("clip", "copied words"));
        // The clip is set before card ci on menu page 0 is opened, and that card lists it.
        tapMenuItem(0, R.string.ci);
        LatinIMETest.layout(KeyboardSwitcher.getInstance().getOverlayContainer());
        View row = find(KeyboardSwitcher.getInstance().getOverlayContainer(), "copied words");
        android.widget.ListView list = (android.widget.ListView) row.getParent();
        // Clicking row 0 of the list types the clip into the editor.
        list.performItemClick(row, 0, 0);
        LatinIMETest.idle();
        assertEquals("copied words", kb.text());
    }

    @Test
    public void longPressShowsTheKeysMoreKeysAndTypesOne() {
        MainKeyboardView view = KeyboardSwitcher.getInstance().getMainKeyboardView();
        // The press goes to the middle of the e key and is held for 1000 ms of looper time, long
        // enough for the popup of more keys to show.
        float[] c = LatinIMETest.centre('e');
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
        wait(1000);
        assertTrue(view.isShowingPopupKeys());
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, c[0], c[1], 0));
        kb.settle();
        assertFalse(view.isShowingPopupKeys());
        // Lifting the finger types exactly one character from the popup and closes it. Since "Ee"
        // does not contain that character, it is neither e nor E.
        assertEquals(1, kb.text().length());
        assertFalse("Ee".contains(kb.text()));
    }

    @Test
    public void resizePopupDragMakesTheKeyboardTaller() {
        MainKeyboardView keys = KeyboardSwitcher.getInstance().getMainKeyboardView();
        int before = keys.getHeight();
        // Card dd on menu page 1 opens the resize popup, which is read as the latest popup window;
        // w1 is its frame.
        tapMenuItem(1, R.string.dd);
        View frame = shadowOf(kb.ime.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.w1);
        long t = SystemClock.uptimeMillis();
        // onTouchEvent is called on the frame directly: down at y 300 and up at y 260 is a
        // 40-pixel drag upward. The keys must then be more than 30 pixels taller than before.
        frame.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        frame.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 260, 0));
        LatinIMETest.idle();
        LatinIMETest.layout(KeyboardSwitcher.getInstance().getOverlayContainer());
        assertTrue(before + " -> " + keys.getHeight(), keys.getHeight() > before + 30);
    }

    @Test
    public void emailFieldShowsTheEmailRow() {
        kb.editor.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // restart passes the new input type to the keyboard, which then shows an email suffix on
        // the toolbar.
        kb.restart();
        View suffix = find(toolbar, "@gmail.com");
        assertTrue(suffix.isShown());
        long t = SystemClock.uptimeMillis();
        // The suffix is tapped by touch events rather than performClick.
        suffix.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        suffix.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 1, 1, 0));
        LatinIMETest.idle();
        assertEquals("@gmail.com", kb.text());
    }

    @Test
    public void azertyFromTheLayoutPopupGivesAzertyKeys() {
        // Card f9 on menu page 1 opens the layout popup; the azerty cell is then clicked as
        // position 1 of its grid.
        tapMenuItem(1, R.string.f9);
        View azerty = find(toolbar.getRootView(), "azerty");
        android.widget.GridView grid = (android.widget.GridView) azerty.getParent();
        grid.performItemClick(azerty, 1, 1);
        LatinIMETest.idle();
        StringBuilder topRow = new StringBuilder();
        // The first six keys' labels, lower-cased, must spell azerty.
        for (com.bralerix.inputmethod.keyboard.Key2 key : KeyboardSwitcher.getInstance().getKeyboard().getKeys().subList(0, 6)) {
            topRow.append(key.getKeyLabel().toLowerCase());
        }
        assertEquals("azerty", topRow.toString());
    }

    @Test
    public void nightModeSurvivesANewInputView() {
        // Card db turns night mode on, and a view tagged night_mode_veil then appears in the
        // overlay.
        tapMenuItem(1, R.string.db);
        assertTrue(KeyboardSwitcher.getInstance().getOverlayContainer().findViewWithTag("night_mode_veil") != null);
        // A new input view is built and set; the veil must still be found afterwards.
        View input = kb.ime.onCreateInputView();
        kb.ime.setInputView(input);
        assertTrue(KeyboardSwitcher.getInstance().getOverlayContainer().findViewWithTag("night_mode_veil") != null);
    }

    @Test
    public void hidingTheKeyboardClosesTheThemeTryWindow() {
        // The theme try page is built from its own intent factory, and hiding the keyboard's
        // window must finish it.
        com.bralerix.ui.ThemeTryActivity page = org.robolectric.Robolectric.buildActivity(
                com.bralerix.ui.ThemeTryActivity.class, com.bralerix.ui.ThemeTryActivity.newIntent(
                        kb.ime, "theme", "Blue", 0)).setup().get();
        kb.ime.hideWindow();
        LatinIMETest.idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void themeShortcutShowsTheRecommendationsAndOpensACategory() throws Exception {
        // A local ContentServer receives the requests of all three clients. Their URLs are pointed
        // at it here and set back to null in finally.
        server.ContentServer server = new server.ContentServer();
        server.start();
        com.bralerix.request.RequestManager.setBaseUrl(server.getBaseUrl());
        com.bralerix.launch.ThemeRecommendManager.setServerUrl(server.getBaseUrl());
        com.bralerix.datacollect.agent.DataAgent.setServerUrl(server.getBaseUrl());
        try {
            // Fresh config and recommendation managers: an earlier test's start holds their next fetch back.
            for (Class<?> c : new Class<?>[] {com.bralerix.inputmethod.keyboard.config.AppConfigManager.class,
                    com.bralerix.launch.ThemeRecommendManager.class}) {
                java.lang.reflect.Field instance = c.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            kb.restart();
            // The data server's answer to the agent's post switches the shortcut on; a new input view shows it.
            for (int i = 0; i < 100 && !com.bralerix.datacollect.agent.DataAgent.isFeatureEnabled(kb.ime, "keyboard_menu_theme"); i++) {
                // Up to 100 rounds of 50 ms, about five seconds, waiting for the server's answer
                // to turn the feature on.
                KeyboardRunner.idle(50);
            }
            kb.ime.setInputView(kb.ime.onCreateInputView());
            // A second restart with the new input view; the recommendations are then awaited the
            // same way.
            kb.restart();
            for (int i = 0; i < 100 && com.bralerix.launch.ThemeRecommendManager.getInstance().getRecommendPair().second.isEmpty(); i++) {
                KeyboardRunner.idle(50);
            }
            View strip = KeyboardSwitcher.getInstance().getSuggestionStrip();
            // xe on the strip is the theme shortcut. Either of two recommended names is accepted,
            // and the More themes entry must be visible.
            strip.findViewById(R.id.xe).performClick();
            assertTrue(find(strip, "Ocean") != null || find(strip, "Sunset") != null);
            assertTrue(find(strip, "More themes").isShown());
            find(strip, "Nature").performClick();
            // Tapping a category starts CategoryThemesActivity with the category's lower-case key
            // as an extra.
            android.content.Intent started = shadowOf(kb.ime.getApplication()).getNextStartedActivity();
            assertEquals(com.bralerix.ui.CategoryThemesActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("nature", started.getStringExtra("category_key"));
            // A push asks the agent to upload its records: the tap's report is among them.
            String push = "{\"data\":{\"pubId\":1,\"msgType\":3,\"content\":{\"builtin\":{\"type\":4}}}}";
            // The push's JSON is delivered once, as the data extra of a RECEIVE intent started on
            // the push service.
            org.robolectric.Robolectric.buildService(com.bralerix.service.PushMessageService.class,
                    new android.content.Intent(com.google.firebase.messaging.FirebaseMessagingService.ACTION_RECEIVE)
                            .putExtra("pid", "1").putExtra("data", push)).create().startCommand(0, 1);
            // Polled with real sleeps, up to about five seconds, until the server holds an upload
            // that names the feature.
            for (int i = 0; i < 100 && !server.getPosts("agent_upload").toString().contains("keyboard_menu_theme"); i++) {
                Thread.sleep(50);
            }
            // The tap's record carries the category name under key n.
            assertTrue(server.getPosts("agent_upload").toString().contains("\"n\":\"nature\""));
        } finally {
            // The URLs are reset before the server stops, so later tests do not post to it.
            com.bralerix.datacollect.agent.DataAgent.setServerUrl(null);
            com.bralerix.launch.ThemeRecommendManager.setServerUrl(null);
            com.bralerix.request.RequestManager.setBaseUrl(null);
            server.stop();
        }
    }

    @Test
    public void allowInThePermissionPopupOpensThePermissionRequest() {
        // Google sign-in in the menu's account page asks for the accounts permission first.
        openMenuPage(2);
        // The qv view on menu page 2 starts sign-in; 300 ms of looper time lets the permission
        // popup come in.
        toolbar.getRootView().findViewById(R.id.qv).performClick();
        wait(300);
        View root = KeyboardSwitcher.getInstance().getOverlayContainer();
        LatinIMETest.layout(root);
        // A finger on "Allow": the touch goes to whatever lies topmost at that point.
        int[] at = new int[2], base = new int[2];
        View allow = find(root, "Allow");
        allow.getLocationInWindow(at);
        root.getLocationInWindow(base);
        // The centre of Allow in root coordinates is the button's window position minus root's,
        // plus half the button's size. For example, a 200x80 button at (100, 900) with root at (0,
        // 600) gives (200, 340).
        float x = at[0] - base[0] + allow.getWidth() / 2f, y = at[1] - base[1] + allow.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The touch is sent to root rather than to the button, so whichever view lies on top at
        // that point receives it.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
        LatinIMETest.idle();
        android.content.Intent started = shadowOf(kb.ime.getApplication()).getNextStartedActivity();
        // Allowing leads to PermissionRequestActivity being started from the keyboard's
        // application.
        assertEquals(com.bralerix.ui.PermissionRequestActivity.class.getName(), started.getComponent().getClassName());
    }
}
