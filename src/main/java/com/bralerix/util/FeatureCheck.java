package com.bralerix.util;

import android.content.Context;

/**
 * Switches of optional features, kept in the app's settings under "feature_" + name.
 */
public class FeatureCheck {

    public static boolean isEnabled(Context context, String feature, boolean defaultValue) {
        return PrefUtils.getBoolean(context, "feature_" + feature, defaultValue);
    }
}
