package com.bralerix.sound;

import java.util.Locale;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * A key sound set: the sound played for a key press, with its own sounds for delete, space and
 * enter when it has them. A built-in set is the app's raw resources named "sound_" plus its
 * name in lower case without spaces (e.g. "Soft Click" gives "sound_softclick", and
 * "sound_softclick_delete" for delete); "Default" is the system's key click.
 */
public class SoundEffect {

    private static final String[] KEY_SUFFIXES = {"", "_delete", "_space", "_enter"};

    protected final String name;
    private SoundPool soundPool;
    /** Loaded sound ids by key kind (0 standard, 1 delete, 2 space, 3 enter). */
    private final SparseIntArray sounds = new SparseIntArray();

    public SoundEffect(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Whether this is the system's own key click. */
    public boolean isSystemDefault() {
        return "Default".equals(name);
    }

    /** The context whose resources hold the sounds. */
    protected Context getResourceContext(Context context) {
        return context;
    }

    /** The resource name of this set's sound with the given suffix. */
    protected String getResourceName(String suffix) {
        return "sound_" + name.toLowerCase(Locale.ROOT).replace(" ", "") + suffix;
    }

    /**
     * Plays the sound for the key click effect (an AudioManager FX_KEYPRESS_* value) at volume
     * (0 to 1); false when this set has no sound for it.
     */
    public synchronized boolean play(Context context, int effect, float volume) {
        if (isSystemDefault()) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return false;
            }
            audioManager.playSoundEffect(effect, volume);
            return true;
        }
        if (soundPool == null && !load(context)) {
            return false;
        }
        int kind = getKind(effect);
        int soundId = sounds.get(kind, sounds.get(0, 0));
        if (soundId == 0) {
            return false;
        }
        float v = volume < 0 ? 1f : volume;
        return soundPool.play(soundId, v, v, 1, 0, 1f) != 0;
    }

    private static int getKind(int effect) {
        switch (effect) {
            case AudioManager.FX_KEYPRESS_DELETE:
                return 1;
            case AudioManager.FX_KEYPRESS_SPACEBAR:
                return 2;
            case AudioManager.FX_KEYPRESS_RETURN:
                return 3;
            default:
                return 0;
        }
    }

    private boolean load(Context context) {
        Context resContext = getResourceContext(context);
        if (resContext == null) {
            return false;
        }
        Resources res = resContext.getResources();
        SoundPool pool = new SoundPool.Builder().setMaxStreams(4)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build())
                .build();
        for (int i = 0; i < KEY_SUFFIXES.length; i++) {
            int resId = res.getIdentifier(getResourceName(KEY_SUFFIXES[i]), "raw", resContext.getPackageName());
            if (resId != 0) {
                sounds.put(i, pool.load(resContext, resId, 1));
            }
        }
        if (sounds.size() == 0) {
            pool.release();
            return false;
        }
        soundPool = pool;
        return true;
    }

    /** Frees the loaded sounds. */
    public synchronized void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        sounds.clear();
    }
}
