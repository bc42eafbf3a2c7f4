package com.bralerix.application;

import android.Manifest;

/**
 * The permissions the app asks for when its main screen opens.
 */
public class AppPermissions {

    public static final String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
}
