package com.bralerix.sound;

/**
 * A sound package handed to the running keyboard (see LatinController.addSoundItem).
 */
public class SoundItem extends InstalledSoundEffect {

    public SoundItem(String packageName) {
        super(packageName);
    }
}
