/*
 * Shows the open platform panel inside a real keyboard service attached to an activity window,
 * backed by a local ContentServer, and drives it through its views and its JavaScript bridges.
 * setUp starts the server, points RequestManager at it, wires LatinIME to an EditText, opens the
 * panel through PopupManager and waits until the app table has the first app; tearDown dismisses
 * the panel and stops the server. The helpers card, openPage and tableNames find apps through the
 * table's adapter, scroll their card into view and lay the window out by hand. idle and idleFor
 * advance the paused main looper so queued work runs.
 */
package com.bralerix.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.popup.PopupManager;
import com.bralerix.open.adapter.AppListAdapter;
import com.bralerix.open.data.OpPlatformPrefs;
import com.bralerix.open.data.OpenPlatformUtils;
import com.bralerix.open.detail.WebAppView;
import com.bralerix.open.detail.WebInputBridge;
import com.bralerix.open.jsbridge.ContextBridge;
import com.bralerix.open.jsbridge.LegacyWebBridge;
import com.bralerix.open.jsbridge.MediaBridge;
import com.bralerix.open.jsbridge.StorageBridge;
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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import server.ContentServer;

/** The open platform panel over the keyboard, with the apps of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OpenPlatformPanelTest {
    /**
     * Started fresh for each test; RequestManager uses its base URL until tearDown resets it.
     */
    private ContentServer server;
    /**
     * The keyboard container, searched by id for every panel view.
     */
    private ViewGroup panel;
    private LatinIME ime;
    /**
     * The field the keyboard types into; tests check that it stays empty while input goes to a
     * page, or that it receives shared text.
     */
    private EditText editor;

    @Before
    public void setUp() throws Exception {
        server = new ContentServer();
        server.start();
        // Set before the panel opens, because the panel's app list is fetched from this address.
        RequestManager.setBaseUrl(server.getBaseUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        editor = new EditText(activity);
        activity.setContentView(editor);
        editor.requestFocus();
        // Robolectric creates and starts the service; onCreateInputView builds the key view that
        // the panel is later shown with.
        ime = Robolectric.setupService(LatinIME.class);
        View input = ime.onCreateInputView();
        ime.setInputView(input);
        // the keys go into a shown window (the activity's here), so the panel's views are attached
        ((ViewGroup) input.getParent()).removeView(input);
        // A fixed 1080x1200 size gives the keyboard nonzero bounds when it lays out.
        activity.addContentView(input, new ViewGroup.LayoutParams(1080, 1200));
        // The editor's input connection is handed to the service as if the system had started
        // input, so codes sent through ime reach the EditText.
        EditorInfo info = new EditorInfo();
        info.packageName = activity.getPackageName();
        ((InputMethodService.InputMethodImpl) ime.onCreateInputMethodInterface())
                .startInput(editor.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);

        // no page saved by an earlier session
        OpPlatformPrefs.getInstance().saveAppPage(null);
        // as the toolbar's open-platform button does
        PopupManager.getInstance().show(OpenPlatformPanel.class, null);
        // The panel lives inside the keyboard container, so every later lookup searches this view.
        panel = (ViewGroup) KeyboardSwitcher.getInstance().getKeyboardContainer();
        // The app list arrives asynchronously; waitFor polls until the first app's name shows up
        // in the adapter.
        waitFor("Mini app 1");
    }

    @After
    public void tearDown() {
        PopupManager.getInstance().dismissCurrent();
        // the panel leaves after its 350 ms hide animation
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        // Undone in the reverse order of setUp: the address first, then the server.
        RequestManager.setBaseUrl(null);
        server.stop();
    }

    @Test
    public void panelShowsTheServersApps() {
        // Names come from the adapter rather than from views, so apps whose cards aren't laid out
        // still count.
        List<String> names = tableNames();
        assertTrue(names.contains("Mini app 1"));
        assertTrue(names.contains("Mini app 10"));
        // the header's table button shows the table with them
        card("Mini app 10");
        // sz is the table's container; card pressed the header's table button if it was hidden, so
        // it must be visible now.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.sz).getVisibility());
        // s9 is the header title, which reads Apps while the table is shown.
        assertEquals("Apps", ((TextView) panel.findViewById(R.id.s9)).getText().toString());
    }

    @Test
    public void openingAnAppLoadsItsPageAndItsStorageWorks() throws Exception {
        // openPage taps the card and polls until the WebView has loaded some URL.
        ShadowWebView webView = shadowOf(openPage("Mini app 2", "2").getWebView());
        // The loaded URL is the one the platform lists for id 2.
        assertEquals(OpenPlatformUtils.findAppInfo("2").getUrl(), webView.getLastLoadedUrl());
        assertEquals("Mini app 2", ((TextView) panel.findViewById(R.id.s9)).getText().toString());
        // The object registered under this JavaScript name; calling it directly acts as a call
        // from the page.
        StorageBridge storage = (StorageBridge) webView.getJavascriptInterface("kikaopen_storage");
        // A value set through the bridge must read back through the same bridge.
        storage.setItem("score", "42");
        assertEquals("42", storage.getItem("score"));
    }

    @Test
    public void typingGoesIntoTheFocusedFieldOfThePage() throws Exception {
        ShadowWebView webView = shadowOf(openPage("Mini app 2", "2").getWebView());
        // what the page's injected script reports when its field with id 1 gets the focus
        ((WebInputBridge.JsInterface) webView.getJavascriptInterface("android")).onInputFocusIn("text", 1);
        // 250 ms of main-looper time lets the work queued by the focus report run before keys are
        // typed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        // Each code goes through the keyboard's input path as a typed key would.
        ime.onCodeInput('h', -1, -1, false);
        ime.onCodeInput('i', -1, -1, false);
        idle();
        // The text goes to the page instead of the editor: the last script targets the element
        // tagged data-kika-id 1 and carries the field's whole value, hi, not just the latest
        // letter.
        String script = webView.getLastEvaluatedJavascript();
        assertTrue(script, script.contains("[data-kika-id=\"1\"]") && script.contains("var value = \"hi\";"));
        // The EditText that owns the input connection receives nothing.
        assertEquals("", editor.getText().toString());
        // a quote typed into the field stays inside the page's string
        ime.onCodeInput('"', -1, -1, false);
        idle();
        // The Java literal is the script text var value = "hi\""; so the typed quote arrives
        // escaped with a backslash inside the JavaScript string.
        assertTrue(webView.getLastEvaluatedJavascript().contains("var value = \"hi\\\"\";"));
    }

    @Test
    public void pageTakesAPictureWithTheCameraPage() throws Exception {
        // Permission is granted and a back-facing camera is registered at index 0, so the camera
        // page has a camera to open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowWebView webView = shadowOf(openPage("Mini app 2", "2").getWebView());
        // the page's kikaopen.media.capturePicture()
        ((MediaBridge) webView.getJavascriptInterface("kikaopen_logicns_media")).capturePicture();
        idle();
        // q1 is the capture button of the camera page that the bridge call opened in the panel.
        View capture = panel.findViewById(R.id.q1);
        capture.performClick();
        idle();
        // the picture is on disk, the page is called back (kikaopen.onCapturePicture) and shows again
        String[] pictures = FileUtils.getPictureDir(capture.getContext()).list();
        // Exactly one JPEG in the picture directory shows that a single capture was saved.
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].endsWith(".jpeg"));
        assertTrue(webView.getLastEvaluatedJavascript().contains("kikaopen.onCapturePicture"));
        assertEquals("Mini app 2", ((TextView) panel.findViewById(R.id.s9)).getText().toString());
    }

    /** A page reads the first cell of its own app's provider; the keyboard's other providers stay closed to it. */
    @Test
    public void pageReadsOnlyItsOwnAppsProvider() throws Exception {
        // A package declaring a provider with this authority is installed, so the package manager
        // knows the app that owns the authority the page asks for.
        ProviderInfo own = new ProviderInfo();
        own.authority = "com.example.mini2.data";
        own.packageName = "com.example.mini2";
        own.name = KeyProvider.class.getName();
        own.applicationInfo = new ApplicationInfo();
        own.applicationInfo.packageName = own.packageName;
        PackageInfo mini2 = new PackageInfo();
        mini2.packageName = own.packageName;
        mini2.applicationInfo = own.applicationInfo;
        mini2.providers = new ProviderInfo[] {own};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mini2);
        // KeyProvider is registered twice: under the app's authority from the ProviderInfo, and
        // under keyboard.data as the keyboard's own authority.
        Robolectric.buildContentProvider(KeyProvider.class).create(own);
        Robolectric.setupContentProvider(KeyProvider.class, "keyboard.data");
        ShadowWebView webView = shadowOf(openPage("Mini app 2", "2").getWebView());
        ContextBridge context = (ContextBridge) webView.getJavascriptInterface("kikaopen_logicns_context");
        context.requestContentProvider("content://com.example.mini2.data");
        idle();
        // A successful read produces a script that first checks that kikaopen.onContentProvider
        // exists.
        assertTrue(webView.getLastEvaluatedJavascript().contains("typeof kikaopen.onContentProvider "));
        context.requestContentProvider("content://keyboard.data");
        idle();
        // The keyboard's own authority is refused through the error callback.
        assertTrue(webView.getLastEvaluatedJavascript().contains("kikaopen.onContentProviderError"));
        ((LegacyWebBridge) webView.getJavascriptInterface("kikaopen")).requestContentProvider("content://keyboard.data");
        idle();
        assertTrue(webView.getLastEvaluatedJavascript().contains("kikaopen.onContentProviderError"));
    }

    /** A link shared from a page reaches the editor with its query's letters kept. */
    @Test
    public void linkSharedFromAPageIsTypedWithItsQuery() throws Exception {
        ShadowWebView webView = shadowOf(openPage("Mini app 2", "2").getWebView());
        ((LegacyWebBridge) webView.getJavascriptInterface("kikaopen")).shareContent("link", "https://shop.example/find?q=caf\u00e9");
        idle();
        assertEquals("https://shop.example/find?q=caf%C3%A9", editor.getText().toString());
    }

    /** Answers every query with one row: its authority. */
    public static class KeyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One column named key holds the requested URI's authority, so the returned row shows
            // which provider answered.
            MatrixCursor cursor = new MatrixCursor(new String[] {"key"});
            cursor.addRow(new Object[] {uri.getAuthority()});
            return cursor;
        }

        /**
         * Type lookups and writes are not supported: they return null or 0 rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void turningAnAppOffInSettingsRemovesItFromTheTable() {
        // The Settings card opens the panel's list of apps with their on and off switches.
        card("Settings").performClick();
        idle();
        // sh is the settings list; layout binds its rows before the text lookup.
        RecyclerView list = (RecyclerView) panel.findViewById(R.id.sh);
        layout(list);
        ((View) textView(list, "Mini app 3").getParent()).performClick();
        idle();
        // sj applies the change; afterwards app 3 must be gone from the table while app 4 stays.
        panel.findViewById(R.id.sj).performClick();
        idle();
        assertFalse(tableNames().contains("Mini app 3"));
        assertTrue(tableNames().contains("Mini app 4"));
    }

    /** Taps the app's card in the table and waits until its page has loaded. */
    private WebAppView openPage(String name, String id) throws Exception {
        card(name).performClick();
        // 400 ms of looper time lets the tap's delayed work run before the page view is taken.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        // The page view comes from AppViewCache, keyed by the app's info looked up again by id.
        WebAppView page = (WebAppView) AppViewCache.getInstance().getAppView(OpenPlatformUtils.findAppInfo(id));
        // Polls up to 100 times with 20 ms sleeps, about 2 seconds, idling the looper between
        // sleeps; if no URL has loaded by then, the page is returned anyway and the caller's
        // assertions fail.
        for (int i = 0; i < 100 && shadowOf(page.getWebView()).getLastLoadedUrl() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        return page;
    }

    private RecyclerView table() {
        // hx is the RecyclerView holding the app table.
        return (RecyclerView) panel.findViewById(R.id.hx);
    }

    /** The table's card of the app with this name, after the table button opened the table. */
    private View card(String name) {
        // A visible sz means the table is already shown; otherwise se, the header's table button,
        // opens it and 400 ms lets it appear.
        if (panel.findViewById(R.id.sz).getVisibility() != View.VISIBLE) {
            panel.findViewById(R.id.se).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        }
        // The position comes from the names list, which is in adapter order; scrolling and then a
        // full layout bind a view holder at that position.
        int position = tableNames().indexOf(name);
        RecyclerView table = table();
        table.scrollToPosition(position);
        layout(table);
        return table.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> tableNames() {
        // Reads names through the adapter, so every app counts, including those without a bound
        // view.
        AppListAdapter adapter = (AppListAdapter) table().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getAppInfo(i).getAppName());
        }
        return names;
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text; unlike
     * MenuBarTest's find, it doesn't check that the view is shown.
     */
    private static View textView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls up to 200 times with 20 ms sleeps, about 4 seconds, idling the main looper each round;
     * it returns without failing if name never appears.
     */
    private void waitFor(String name) throws Exception {
        for (int i = 0; i < 200 && !tableNames().contains(name); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private static void layout(View view) {
        // Measures and lays out the whole window at exactly 1080x1800, so RecyclerViews bind their
        // visible rows without a real frame pass.
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1800);
    }

    private static void idle() {
        // Runs every task already due on the paused main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
