/*
 * Plugs key sounds into the app's Sound module: it supplies the local list fragment, the online
 * category fragment and the intent for a sound's detail screen, and hands each scanned package
 * name to InstalledSoundManager.
 */
package com.bralerix.sound;

import android.content.Context;
import android.content.Intent;

import com.bralerix.model.app.Item;
import com.bralerix.modularization.Sound;
import com.bralerix.sound.installed.InstalledSoundManager;
import com.bralerix.sound.ui.SoundDetailActivity;
import com.bralerix.sound.ui.list.SoundLocalFragment;
import com.bralerix.sound.ui.list.SoundOnlineFragment;

/**
 * The key sound module: its local and online lists, its detail screen and the sound packages
 * found on the device.
 */
public class SoundModule extends Sound {

    /**
     * Nothing is set up here.
     */
    @Override
    public void init() {
    }

    @Override
    public com.bralerix.ui.BaseFragment getBaseFragment() {
        return new SoundLocalFragment();
    }

    @Override
    public com.bralerix.ui.fragment.BaseFragment getBaseCategoryFragment() {
        return SoundOnlineFragment.newInstance();
    }

    @Override
    public Intent newIntent(Context context, Item item, String source) {
        return SoundDetailActivity.createIntent(context, item, source);
    }

    /**
     * Called with one package name per call; InstalledSoundManager decides whether to keep it.
     */
    @Override
    public void onScanOne(String packageName) {
        InstalledSoundManager.getInstance().addPackage(packageName);
    }
}
