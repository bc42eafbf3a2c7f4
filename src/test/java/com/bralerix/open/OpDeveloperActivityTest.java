/*
 * Drives the developer form end to end with the platform's debug mode on. It fills the form's
 * three fields, presses the save button, and checks that the activity finishes and that the last
 * entry of OpenPlatformUtils.getAppList carries the debug app id, the name and the url. A second
 * form built afterwards must show the stored name again. debugMode and the platform cache are
 * static state shared across tests, so reset clears both after each test.
 */
package com.bralerix.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.bralerix.open.data.OpenPlatformUtils;
import com.bralerix.open.model.ThirdPartyAppInfo;
import com.kikatech.ime.indian.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The developer form stores a debug web app, which the open platform then lists. */
@RunWith(RobolectricTestRunner.class)
public class OpDeveloperActivityTest {

    /**
     * Runs after every test, even one whose assertion failed, so the static debug flag and the
     * cached app list don't leak into later tests.
     */
    @After
    public void reset() {
        OpenPlatformUtils.debugMode = false;
        OpenPlatformUtils.clearCache();
    }

    @Test
    public void formAddsADebugApp() {
        // Turned on before the activity is built, so setup() already runs with debug mode.
        OpenPlatformUtils.debugMode = true;
        ActivityController<OpDeveloperActivity> controller =
                Robolectric.buildActivity(OpDeveloperActivity.class).setup();
        OpDeveloperActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.iv)).setText("My page");
        ((EditText) activity.findViewById(R.id.j2)).setText("http://127.0.0.1:8080/page.html");
        ((EditText) activity.findViewById(R.id.j3)).setText("com.example.page");
        // The save button; saving is expected to close the form, which the isFinishing check
        // confirms.
        activity.findViewById(R.id.j5).performClick();
        assertTrue(activity.isFinishing());

        List<ThirdPartyAppInfo> apps = OpenPlatformUtils.getAppList();
        // The debug app is expected at the end of the list, after whatever apps the platform
        // already lists.
        ThirdPartyAppInfo last = apps.get(apps.size() - 1);
        assertEquals(OpDeveloperActivity.debugAppId, last.getId());
        assertEquals("My page", last.getAppName());
        assertEquals("http://127.0.0.1:8080/page.html", last.getUrl());

        // the form shows the stored app when it is opened again
        OpDeveloperActivity again = Robolectric.buildActivity(OpDeveloperActivity.class).setup().get();
        assertEquals("My page", ((EditText) again.findViewById(R.id.iv)).getText().toString());
    }
}
