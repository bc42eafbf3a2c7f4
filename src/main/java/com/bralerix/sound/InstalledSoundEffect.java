package com.bralerix.sound;

import android.content.Context;

import com.bralerix.theme.ThemeContextUtils;

/**
 * A key sound set from an installed sound package: its raw resources "key", "key_delete",
 * "key_space" and "key_enter".
 */
public class InstalledSoundEffect extends SoundEffect {

    public InstalledSoundEffect(String packageName) {
        super(packageName);
    }

    public String getPackageName() {
        return name;
    }

    @Override
    public boolean isSystemDefault() {
        return false;
    }

    @Override
    protected Context getResourceContext(Context context) {
        return ThemeContextUtils.getPackageContext(context, name);
    }

    @Override
    protected String getResourceName(String suffix) {
        return "key" + suffix;
    }
}
