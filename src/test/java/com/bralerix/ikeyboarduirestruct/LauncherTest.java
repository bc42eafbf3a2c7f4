/*
 * Launches the app's entry activity under Robolectric and checks what it shows and what it starts.
 * Most tests first set the input-method state with enableKeyboard. Then launch resolves the
 * package's launch intent, builds NavigationActivity and drains the main looper, so work posted
 * during start-up has run before any assertion. Tests act through views or
 * onNavigationItemSelected and read started intents back from the activity's shadow. The red-dot
 * test also points the static RequestManager base URL at a local ContentServer, and resets it
 * after its assertions.
 */
package com.bralerix.ikeyboarduirestruct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.application.IMEApplication;
import com.bralerix.StartApp;
import com.bralerix.launch.AdsManager;
import com.bralerix.request.RequestManager;
import com.bralerix.service.PushMessageService;
import com.bralerix.ui.AboutActivity;
import com.bralerix.ui.SettingsActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.kikatech.ime.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

import server.ContentServer;

/** The launcher opens with its tabs, its drawer and the keyboard warning bar; no-ads stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Enables the keyboard; chosen as the current one too when current is set. */
    public static void enableKeyboard(Application app, boolean current) {
        // The shadow's enabled list holds one entry whose service is this package's LatinIME, so
        // the keyboard counts as enabled.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(app.getPackageName(), LatinIME.class.getName(), "K", null)));
        // DEFAULT_INPUT_METHOD holds the current method as package/class, so writing this
        // keyboard's id makes it current. Any other id leaves it enabled but not selected, which
        // keyboardNotActiveShowsTheWarningBar relies on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                current ? app.getPackageName() + "/" + LatinIME.class.getName() : "other/.Ime");
    }

    public static NavigationActivity launch(Application app) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // This fails if the manifest's launcher entry is some other activity, so the tests open
        // the same screen the home screen does.
        assertEquals(NavigationActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, launcher).setup().get();
        // Runs the handlers posted during start-up so views have their settled state.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void opensWithTabsAndTheDrawerOpensAbout() {
        // Enabled and current, so the warning bar is expected to be GONE below.
        enableKeyboard(app, true);
        NavigationActivity activity = launch(app);
        assertFalse(activity.isFinishing());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertTrue(tabs.getTabCount() >= 4);
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(View.GONE, activity.findViewById(R.id.warning_bar).getVisibility());
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation_view);
        // Passes the menu item straight to the listener without opening the drawer; the resulting
        // intent is recorded by the shadow, not launched.
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_about));
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A red-dot push shows a dot on the Emoji tab (target/red-dot.png); selecting the tab clears it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void redDotPushShowsOnItsTabUntilSelected() throws Exception {
        ContentServer server = new ContentServer();
        server.start();
        // Set before launch so requests made at start-up and for the push go to the local server.
        RequestManager.setBaseUrl(server.getBaseUrl());
        enableKeyboard(app, true);
        NavigationActivity activity = launch(app);
        // The pubId matches the "pid" extra below, and redDots marks apEmoji.
        String json = "{\"data\":{\"pubId\":77,\"msgType\":3,\"content\":{\"builtin\":{\"type\":2,"
                + "\"redDots\":{\"apEmoji\":1}}}}}";
        Intent push = new Intent(FirebaseMessagingService.ACTION_RECEIVE).putExtra("pid", "77").putExtra("data", json);
        // Delivers the receive intent the way the messaging framework would, through
        // onStartCommand.
        Robolectric.buildService(PushMessageService.class, push).create().startCommand(0, 1);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        TabLayout.Tab emoji = tabs.getTabAt(0);
        // Steps forward from tab 0 until a tab reads Emoji; the loop has no bound, so such a tab
        // must exist.
        for (int i = 0; !"Emoji".contentEquals(emoji.getText()); i++) {
            emoji = tabs.getTabAt(i + 1);
        }
        ImageView dot = (ImageView) emoji.getCustomView().findViewById(android.R.id.icon);
        // Up to 100 rounds of a 20 ms sleep and a looper drain, about 2 s, so background work can
        // post back before the check.
        for (int i = 0; i < 100 && dot.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, dot.getVisibility());
        int[] at = new int[2];
        dot.getLocationInWindow(at);
        // NATIVE graphics mode makes the screenshot hold real pixels; the sampled point is the
        // dot's centre in window coordinates.
        android.graphics.Bitmap shot = StartApp.screenshot(activity, "target/red-dot.png");
        assertEquals(0xFFF44336, shot.getPixel(at[0] + dot.getWidth() / 2, at[1] + dot.getHeight() / 2));
        emoji.select();
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting the tab must hide the dot again.
        assertEquals(View.GONE, dot.getVisibility());
        RequestManager.setBaseUrl(null);
        server.stop();
    }

    /** Settings in the drawer opens on a fresh start (the start-up has loaded the languages). */
    @Test
    public void settingsOpensOnAFreshStart() {
        enableKeyboard(app, true);
        NavigationActivity activity = launch(app);
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_settings));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keyboardNotActiveShowsTheWarningBar() {
        // Enabled but not current, so the bar shows and its text must include the app name.
        enableKeyboard(app, false);
        NavigationActivity activity = launch(app);
        TextView bar = (TextView) activity.findViewById(R.id.warning_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(bar.getText().toString().contains(activity.getString(R.string.app_name)));
    }

    @Test
    public void keyboardNotEnabledHandsOverToSetup() {
        // Without enableKeyboard the enabled list is empty, so the activity finishes and hands
        // over; only the existence of a started intent is checked.
        NavigationActivity activity = launch(app);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity() != null);
    }

    /** The no-ads item runs the purchase flow; the billing stand-in answers unpaid, so ads stay. */
    @Test
    public void noAdsPurchaseStaysUnpaid() {
        enableKeyboard(app, true);
        NavigationActivity activity = launch(app);
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation_view);
        // Billing setup must be done during launch for the item to reach the purchase flow.
        assertTrue(((IMEApplication) app).isIabSetupDone());
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_no_ads));
        shadowOf(Looper.getMainLooper()).idle();
        // An unpaid answer leaves the ad-block flag false and the no-ads item still visible.
        assertFalse(AdsManager.getInstance(app).readAdBlock(app));
        assertTrue(drawer.getMenu().findItem(R.id.nav_no_ads).isVisible());
    }
}
