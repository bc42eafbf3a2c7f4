/*
 * Checks three things about start-up: the Application the runner creates is the same object
 * IMEApplication returns as its instance, its app context is set, and its handler runs on the main
 * looper.
 */
package com.bralerix.application;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S1: the host creates the Application named in the manifest, and its start-up runs. */
@RunWith(RobolectricTestRunner.class)
public class IMEApplicationTest {

    @Test
    public void hostCreatesTheManifestApplication() {
        Object app = RuntimeEnvironment.getApplication();
        assertSame(app, IMEApplication.getInstance());
        assertNotNull(IMEApplication.getAppContext());
        assertSame(Looper.getMainLooper(), IMEApplication.getInstance().getHandler().getLooper());
    }
}
