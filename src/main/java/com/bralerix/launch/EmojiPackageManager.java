/*
 * Keeps an in-memory list of installed emoji packages and supplies two built-in default entries.
 * addPackage fills the list, and install and removal events keep it current. Packages are held as
 * Emoji objects of type 3, the defaults as type 1. Duplicates are caught by Emoji equality and
 * also by a check that treats the same last package segment under either known prefix as the same
 * package.
 */
package com.bralerix.launch;

import android.content.Intent;
import android.text.TextUtils;

import com.bralerix.model.app.Emoji;
import com.bralerix.receiver.PackageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class EmojiPackageManager implements PackageChangeListener{
    private static EmojiPackageManager instance = null;
    private ArrayList<Emoji> emojis = new ArrayList<>();

    private static final String[] typeValues = { "0", "1"};
    private static final String[] typeNames = { "Default", "System"};
    private static final String[] typeIcons = { "emoji_style_default", "emoji_style_default" };

    private EmojiPackageManager() {
    }

    public synchronized static EmojiPackageManager getInstance() {
        if (instance == null) {
            instance = new EmojiPackageManager();
        }
        return instance;
    }

    private boolean isAlreadyAdded(Emoji emoji) {
        return emojis.contains(emoji) || isAlreadyAdded2(emoji);
    }

    // checks whether the same emoji package was added under one of the known package prefixes
    private boolean isAlreadyAdded2(Emoji emoji) {
        // For example, a.b.hearts splits to the last segment hearts, and the list is searched for
        // each known prefix followed by hearts. A name without dots uses the whole name as the
        // segment.
        String[] splits = emoji.pkgName.split("\\.");
        if (splits != null && splits.length >= 1) {
            String last = splits[splits.length - 1];

            Emoji emoji1 = new Emoji();
            emoji1.pkgName = "com.emoji.ikeyboard.emoji." + last;
            emoji1.type = 3;

            Emoji emoji2 = new Emoji();
            emoji2.pkgName = "com.ikeyboard.emoji." + last;
            emoji2.type = 3;

            return emojis.contains(emoji1) || emojis.contains(emoji2);
        }

        return false;
    }

    public static boolean isEmojiPackage(String pkgName) {
        return !TextUtils.isEmpty(pkgName) &&
                (pkgName.startsWith("com.ikeyboard.emoji")
                        || pkgName.startsWith("com.emoji.ikeyboard.emoji"));
    }

    public void addPackage(String pkgName) {
        // Empty names and sticker packages are skipped; unlike onPackageEvent, no emoji prefix is
        // required here.
        if (TextUtils.isEmpty(pkgName) || pkgName.startsWith("com.ikeyboard.emoji.sticker")) {
            return;
        }

        Emoji emoji = new Emoji();
        emoji.pkgName = pkgName;
        emoji.type = 3;
        if (! isAlreadyAdded(emoji)) {
            emojis.add(emoji);
        }
    }

    @Override
    public void onPackageEvent(String action, String pkgName) {
        // An install is added only for a non-sticker emoji package, with the same duplicate check
        // as addPackage.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) && pkgName != null
                && ! pkgName.startsWith("com.ikeyboard.emoji.sticker")
                && isEmojiPackage(pkgName)) {
            Emoji emoji = new Emoji();
            emoji.pkgName = pkgName;
            emoji.type = 3;
            if (! isAlreadyAdded(emoji)) {
                emojis.add(emoji);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // Removal finds the entry through Emoji equality on a probe that carries only the
            // package name; an unknown package leaves the list unchanged.
            Emoji emoji = new Emoji();
            emoji.pkgName = pkgName;
            emojis.remove(emoji);
        }
    }

    public ArrayList<Emoji> getEmojis() {
        // Returns a shallow copy, so callers cannot change the list itself but do share its Emoji
        // objects.
        return (ArrayList<Emoji>) emojis.clone();
    }

    public List<Emoji> getDefaultEmojis() {
        List<Emoji> defaultEmojis = new ArrayList<Emoji>();
        // The three arrays are read in parallel by index, so typeNames and typeIcons must be at
        // least as long as typeValues.
        for (int i = 0; i < typeValues.length; i ++) {
            Emoji emoji = new Emoji();
            emoji.pkgName = typeValues[i];
            emoji.name = typeNames[i];
            emoji.icon = typeIcons[i];
            emoji.type = 1;
            defaultEmojis.add(emoji);
        }
        return defaultEmojis;
    }
}
