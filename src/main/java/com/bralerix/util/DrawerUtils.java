package com.bralerix.util;

import android.app.Activity;

/**
 * What happens when a page's navigation drawer opens.
 */
public class DrawerUtils {

    /**
     * Hides the soft keyboard, which would cover the drawer.
     */
    public static void onDrawerOpened(Activity activity) {
        RegionUtils.hideKeyboard(activity);
    }
}
