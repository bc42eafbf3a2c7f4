/*
 * Fans out package added and removed broadcasts: once the action and package name are checked,
 * four plugin registries hear of the event, MauiManager also hears of removals, and then every
 * registered PackageChangeListener does. The listener list is static and guarded by the class
 * lock; onReceive copies it under that lock and calls the copy outside it, so a listener may
 * register or unregister during a call without breaking the loop.
 */
package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bralerix.launch.EmojiPackageManager;
import com.bralerix.launch.MauiManager;
import com.bralerix.launch.StickerPackageReceiver;
import com.bralerix.launch.ThemePackageReceiver;
import com.bralerix.sound.installed.InstalledSoundManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Manifest receiver of the system's package broadcasts: an installed or removed plugin package
 * (theme, sticker, emoji, sound) is passed to the registries that hold them, and to the screens
 * that listen while they are shown.
 */
public class ApkMonitorReceiver extends BroadcastReceiver {
    /**
     * Static, so listeners stay registered across receiver instances until removeListener drops
     * them.
     */
    private static final List<PackageChangeListener> listeners = new ArrayList<>();

    public static synchronized void addListener(PackageChangeListener listener) {
        // Null and already present listeners are ignored, so each one is called at most once per
        // event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeListener(PackageChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        if (data == null || !(Intent.ACTION_PACKAGE_ADDED.equals(action)
                || Intent.ACTION_PACKAGE_REMOVED.equals(action))) {
            return;
        }
        // The data URI has the form package:name, so its scheme-specific part is the bare package
        // name.
        String packageName = data.getSchemeSpecificPart();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        ThemePackageReceiver.getInstance().onPackageEvent(action, packageName);
        StickerPackageReceiver.getInstance().onPackageEvent(action, packageName);
        EmojiPackageManager.getInstance().onPackageEvent(action, packageName);
        InstalledSoundManager.getInstance().onPackageEvent(action, packageName);
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            MauiManager.getInstance().onPackageRemoved(context, packageName);
        }
        List<PackageChangeListener> copy;
        synchronized (ApkMonitorReceiver.class) {
            copy = new ArrayList<>(listeners);
        }
        for (PackageChangeListener listener : copy) {
            listener.onPackageEvent(action, packageName);
        }
    }
}
