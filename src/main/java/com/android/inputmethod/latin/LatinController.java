package com.android.inputmethod.latin;

import com.bralerix.sound.SoundItem;

/**
 * What the app's other parts may change in the running keyboard service, at once and without
 * waiting for it to start again.
 */
public class LatinController {

    private static final LatinController instance = new LatinController();

    public static LatinController getInstance() {
        return instance;
    }

    /** Whether the keyboard service is running to take the changes. */
    public boolean isBbqAvailable() {
        return LatinIME.instance != null;
    }

    /** The keyboard plays this sound package's key sounds from now on. */
    public void addSoundItem(SoundItem soundItem) {
        KeyboardSoundManager.getInstance().setSound(soundItem);
    }
}
