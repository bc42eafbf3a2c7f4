/*
 * Keeps an in-memory list of installed sound packages and hands out shallow copies of it. The list
 * is filled through addPackage and through package events: installs add only names accepted by
 * isSoundPackage, and removals drop any name. A single lazily created instance is shared by all
 * callers. Before adding, isRegistered treats a package under either of the two sound prefixes as
 * already present when the other prefix with the same last name segment is listed.
 */
package com.bralerix.sound.installed;

import android.content.Intent;
import android.text.TextUtils;

import com.bralerix.model.app.Sound;
import com.bralerix.receiver.PackageChangeListener;

import java.util.ArrayList;

public class InstalledSoundManager implements PackageChangeListener {
    private static InstalledSoundManager instance = null;

    private ArrayList<Sound> sounds;

    private InstalledSoundManager() {
        sounds = new ArrayList<Sound>();
    }

    /**
     * Synchronized so that two first calls at once cannot each build a separate instance.
     */
    public synchronized static InstalledSoundManager getInstance() {
        if (instance == null) {
            instance = new InstalledSoundManager();
        }
        return instance;
    }

    /**
     * A sound counts as registered if the list contains it, or contains a type-3 sound under
     * either prefix with the same last segment; for "com.ikeyboard.sound.rain" both
     * "com.emoji.ikeyboard.sound.rain" and "com.ikeyboard.sound.rain" are probed.
     */
    private boolean isRegistered(Sound sound) {
        if (sounds.contains(sound)) {
            //already registered
            return true;
        } else {
            // A name without dots splits into one element, so the whole name becomes apkName.
            String[] splits = sound.pkgName.split("\\.");
            if (splits != null && splits.length >= 1) {
                String apkName = splits[splits.length - 1];
                Sound soundEmoji = new Sound();
                soundEmoji.pkgName = "com.emoji.ikeyboard.sound." + apkName;
                soundEmoji.type = 3;
                Sound soundKKInt = new Sound();
                soundKKInt.pkgName = "com.ikeyboard.sound." + apkName;
                soundKKInt.type = 3;
                return sounds.contains(soundEmoji) || sounds.contains(soundKKInt);
            }
        }
        return false;
    }

    public static boolean isSoundPackage(String pkgName) {
        return !TextUtils.isEmpty(pkgName)
                && (pkgName.startsWith("com.ikeyboard.sound")
                || pkgName.startsWith("com.emoji.ikeyboard.sound"));
    }

    /**
     * Unlike onPackageEvent, this accepts any non-empty name without checking the sound prefixes.
     */
    public void addPackage(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            Sound sound = new Sound();
            sound.pkgName = pkgName;
            sound.type = 3;
            if (!isRegistered(sound)) {
                sounds.add(sound);
            }
        }
    }

    @Override
    public void onPackageEvent(String action, String packageName) {

        if (Intent.ACTION_PACKAGE_ADDED.equals(action) && isSoundPackage(packageName)) {
            Sound sound = new Sound();
            sound.pkgName = packageName;
            sound.type = 3;
            if (!isRegistered(sound)) {
                sounds.add(sound);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // The probe carries only the package name; remove deletes the first element that
            // Sound.equals matches.
            Sound sound = new Sound();
            sound.pkgName = packageName;
            sounds.remove(sound);
        }

    }

    public ArrayList<Sound> getSounds() {

        // The clone is a new list, so callers cannot add to or remove from the manager's list,
        // though the Sound objects are shared.
        ArrayList<Sound> copySounds = (ArrayList<Sound>) sounds.clone();

        return copySounds;
    }

}
