package com.android.inputmethod.latin;

import com.bralerix.application.IMEApplication;

/**
 * Prepares the typing engine's data once, off the main thread: the main dictionary of the
 * current language is unpacked from the app's assets so that the keyboard and the language
 * screens can use it.
 */
public final class LatinEngine {

    private static final LatinEngine sInstance = new LatinEngine();

    private boolean started;
    private volatile boolean ready;

    private LatinEngine() {
    }

    public static LatinEngine getInstance() {
        return sInstance;
    }

    public synchronized void init() {
        if (started) {
            return;
        }
        started = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ready = new DictionaryFacilitator(IMEApplication.getAppContext(),
                        InputSettings.getInstance().getCurrentLocale()).hasMainDictionary();
            }
        }, "LatinEngine").start();
    }

    /** True once the main dictionary of the current language is in place. */
    public boolean isReady() {
        return ready;
    }
}
