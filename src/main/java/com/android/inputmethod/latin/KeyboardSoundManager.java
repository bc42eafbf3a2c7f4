package com.android.inputmethod.latin;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.android.inputmethod.latin.settings.SettingsManager;
import com.bralerix.sound.InstalledSoundEffect;
import com.bralerix.sound.SoundEffect;
import com.bralerix.sound.installed.InstalledSoundManager;

/**
 * The key sounds the keyboard plays. The sound set is the one chosen in the sound screens
 * ({@link #setSound}); until one is set, the stored choice (a sound package, a built-in set by
 * name, or the system click) is used. Without a set of its own the system key click plays.
 */
public class KeyboardSoundManager {

    private static KeyboardSoundManager instance;

    private SoundEffect sound;
    private boolean loaded;

    public static synchronized KeyboardSoundManager getInstance() {
        if (instance == null) {
            instance = new KeyboardSoundManager();
        }
        return instance;
    }

    /**
     * Uses this sound set from now on; null means the system key click.
     */
    public synchronized void setSound(SoundEffect effect) {
        if (sound != null && sound != effect) {
            sound.release();
        }
        sound = effect;
        loaded = true;
    }

    public synchronized SoundEffect getSound(Context context) {
        if (!loaded) {
            String name = SettingsManager.getKeyboardKeySoundName(context.getApplicationContext(), null);
            if (InstalledSoundManager.isSoundPackage(name)) {
                sound = new InstalledSoundEffect(name);
            } else if (!TextUtils.isEmpty(name) && !"Sound Off".equals(name)) {
                sound = new SoundEffect(name);
            }
            loaded = true;
        }
        return sound;
    }

    /**
     * Plays the key sound for effect (an AudioManager FX_KEYPRESS_* value) at volume; the system
     * click when the set has no sound for it.
     */
    public void play(Context context, int effect, float volume) {
        SoundEffect current = getSound(context);
        if (current != null && current.play(context, effect, volume)) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.playSoundEffect(effect, volume);
        }
    }
}
