package com.talvano.android.sdk.internal.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device can take voice requests: the app may record from the microphone, and
 * a network connection is up to reach the speech server.
 */
public class DeviceSupport
{
    /**
     * Recognition records the microphone, so it is supported only once RECORD_AUDIO is granted.
     */
    public static boolean isSupported(Context context)
    {
        return context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
            == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Every voice request goes to the server, so the network is checked before each one.
     */
    public static boolean shouldCheckNetwork()
    {
        return true;
    }

    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager manager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (manager == null) ? null : manager.getActiveNetworkInfo();
        return (info != null) && info.isConnected();
    }
}
