/*
 * Checks that the rate dialog stays hidden on the first tryShow for the theme source and appears
 * on the second, hosted by a WebPageActivity. After the dialog is dismissed, two more tries show
 * no new dialog: ShadowDialog's latest dialog is still the first one.
 */
package com.bralerix.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.bralerix.ui.WebPageActivity;
import com.kikatech.ime.indian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rate-us dialog shows when a rate event reaches its count, and not before. */
@RunWith(RobolectricTestRunner.class)
public class RateManagerTest {

    @Test
    public void dialogShowsAtTheSecondThemeTry() {
        // The activity only hosts the dialog; it is built from a local URL so nothing outside the
        // machine is loaded.
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class,
                WebPageActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(),
                        "http://127.0.0.1/", "t", "test")).setup().get();
        // The source selects which event count applies; for this source the dialog comes on the
        // second try.
        RateManager.getInstance().setSource("rate_hide_kb_theme");
        RateManager.getInstance().tryShow(page);
        assertNull(ShadowDialog.getLatestDialog());

        RateManager.getInstance().tryShow(page);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // w9 is the dialog's title view.
        assertEquals("Enjoying Keyboard?", ((TextView) dialog.findViewById(R.id.w9)).getText().toString());

        // within a day of a shown dialog, events don't count toward another one
        RateManager.getInstance().dismissPopup();
        RateManager.getInstance().tryShow(page);
        RateManager.getInstance().tryShow(page);
        // Equality with the earlier dialog shows that neither try created another one.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }
}
