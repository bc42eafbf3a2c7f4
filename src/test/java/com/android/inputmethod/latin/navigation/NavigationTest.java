package com.android.inputmethod.latin.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.inputmethod.latin.KeyboardRunner;
import com.android.inputmethod.latin.navigation.loader.DomainCacheUtils;
import com.bralerix.inputmethod.keyboard.config.AppConfigManager;
import com.bralerix.request.RequestManager;
import com.bralerix.datacollect.agent.DataAgent;
import com.kikatech.ime.indian.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import server.ContentServer;

/** In a browser's address field, typed text brings up its domains; a tap commits one. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private static final String BROWSER = "com.example.browser";
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = new ContentServer();
        server.start();
        RequestManager.setBaseUrl(server.getBaseUrl());
        DataAgent.setServerUrl(server.getBaseUrl());
        Context context = RuntimeEnvironment.getApplication();
        // Browsers and the server's settings are looked up once per run: this test's are found anew.
        for (Class<?> type : new Class<?>[]{NavigationManager.class, AppConfigManager.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = BROWSER;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser);
        // The addresses visited before, oldest first, as the domain collector writes them.
        File queue = new File(context.getCacheDir(), "queue");
        FileWriter writer = new FileWriter(queue);
        writer.write("yahoo.com\nwww.youtube.com\ngoogle.com\n");
        writer.close();
        DomainCacheUtils.writeNavigationFile(queue, DomainNavigationManager.getNavigationFile(context), 100);
    }

    @After
    public void tearDown() {
        RequestManager.setBaseUrl(null);
        DataAgent.setServerUrl(null);
        server.stop();
    }

    @Test
    public void typedPrefixShowsDomainsAndATapCommitsTheUrl() {
        KeyboardRunner keyboard = new KeyboardRunner(BROWSER,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        for (int i = 0; i < 100 && AppConfigManager.getInstance().getConfig() == null; i++) {
            KeyboardRunner.idle(50);
        }
        waitForSwitches();
        keyboard.type("y");
        KeyboardRunner.idle(500);
        keyboard.layout();
        RecyclerView list = (RecyclerView) keyboard.input.findViewById(R.id.ri);
        DomainNavigationAdapter adapter = (DomainNavigationAdapter) list.getAdapter();
        // The newer visit ranks first; the server's configured domain goes in at its place (1).
        assertEquals(3, adapter.getItemCount());
        assertEquals("youtube.com", adapter.items.get(0).title);
        assertEquals("Amazon", adapter.items.get(1).title);
        assertEquals("https://www.amazon.in/", adapter.items.get(1).linkUrl);
        assertEquals("yahoo.com", adapter.items.get(2).title);
        assertEquals("youtube.com", ((TextView) list.getChildAt(0).findViewById(R.id.qy)).getText());
        list.getChildAt(0).performClick();
        KeyboardRunner.idle(100);
        assertEquals("youtube.com", keyboard.text());
    }

    /** An address sent from a browser's field is offered later for its first letters; dragged to the bin, it stays gone. */
    @Test
    public void sentAddressIsOfferedAndADraggedOneStaysGone() {
        KeyboardRunner keyboard = new KeyboardRunner(BROWSER,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        for (int i = 0; i < 100 && AppConfigManager.getInstance().getConfig() == null; i++) {
            KeyboardRunner.idle(50);
        }
        waitForSwitches();
        // The browser's address field: it has an id and its enter key is "go".
        keyboard.editor.setId(1);
        keyboard.editor.setImeOptions(EditorInfo.IME_ACTION_GO);
        startInput(keyboard);
        keyboard.type("example.org\n");
        // The site's name is looked up on a thread of its own.
        KeyboardRunner.idle(300);
        keyboard.editor.setText("");
        startInput(keyboard);
        keyboard.type("ex");
        DomainNavigationAdapter adapter = shownLinks(keyboard);
        assertEquals("example.org", adapter.items.get(0).title);

        // A long press lifts the link; released over the bin, it is deleted. The keyboard is shown
        // in a window, as its own window would show it: the bin's fade runs there.
        ((ViewGroup) keyboard.input.getParent()).removeView(keyboard.input);
        ((android.app.Activity) keyboard.editor.getContext()).addContentView(keyboard.input,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View link = ((RecyclerView) keyboard.input.findViewById(R.id.ri)).getChildAt(0);
        link.performLongClick();
        keyboard.layout();
        ViewGroup overlay = (ViewGroup) keyboard.input.findViewWithTag("delete_manager");
        View dragged = overlay.getChildAt(overlay.getChildCount() - 1);
        Rect bin = new Rect();
        overlay.findViewById(R.id.tb).getGlobalVisibleRect(bin);
        // The dragged copy is drawn above the finger (DraggableView.toContainerPoint).
        int statusBar = link.getResources().getDimensionPixelSize(link.getResources()
                .getIdentifier("status_bar_height", "dimen", "android"));
        float x = bin.centerX();
        float y = bin.centerY() + statusBar + dragged.getHeight() / 2f
                + com.bralerix.util.DensityUtils.dpToPx(link.getContext(), 5.0F);
        long t = SystemClock.uptimeMillis();
        link.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        keyboard.layout();
        link.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        KeyboardRunner.idle(300);
        keyboard.type("a");
        adapter = shownLinks(keyboard);
        for (NavigationItem item : adapter.items) {
            assertTrue(!"example.org".equals(item.title));
        }
    }

    /** The data server's answer to the agent's first post switches navigation on. */
    private static void waitForSwitches() {
        for (int i = 0; i < 500 && !NavigationManager.isLocalNavigationEnabled(); i++) {
            KeyboardRunner.idle(50);
        }
        assertTrue(NavigationManager.isBrowserNavigationEnabled());
    }

    /** The host starts the keyboard on the editor again, as when the field gets the focus. */
    private static void startInput(KeyboardRunner keyboard) {
        EditorInfo info = new EditorInfo();
        android.view.inputmethod.InputConnection ic = keyboard.editor.onCreateInputConnection(info);
        info.packageName = BROWSER;
        ((InputMethodService.InputMethodImpl) keyboard.ime.onCreateInputMethodInterface()).startInput(ic, info);
        keyboard.ime.onStartInputView(info, false);
        KeyboardRunner.idle(100);
    }

    private static DomainNavigationAdapter shownLinks(KeyboardRunner keyboard) {
        KeyboardRunner.idle(500);
        keyboard.layout();
        return (DomainNavigationAdapter) ((RecyclerView) keyboard.input.findViewById(R.id.ri)).getAdapter();
    }
}
