/*
 * Makes one location look-up and reports either the coordinate text or one of three negative error
 * codes through LocationCallback. connect first scans the cached fixes of the enabled providers
 * and keeps the newest. Only when none exists does it ask the first enabled non-passive provider
 * for a single fresh update on the main looper. Missing permission surfaces as a SecurityException
 * from the manager and becomes ERROR_NO_PERMISSION.
 */
package com.bralerix.open.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

/**
 * Finds the device's location once for a web app: the last known fix of any provider, else one
 * update from the first enabled provider other than the passive one. The answer goes to the callback
 * as "latitude,longitude".
 */
public class LocationHelper {
    public static final int ERROR_NO_SERVICE = -1;
    public static final int ERROR_NO_PROVIDER = -2;
    public static final int ERROR_NO_PERMISSION = -3;

    private final Context context;
    private final LocationCallback callback;

    public LocationHelper(Context context, LocationCallback callback) {
        // Keeps the application context, so a pending update does not hold on to the caller's
        // Activity.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /**
     * Starts the look-up. The callback is called once.
     */
    @SuppressLint("MissingPermission")
    public void connect() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            callback.onLocationError(ERROR_NO_SERVICE, "no location service");
            return;
        }
        try {
            Location best = null;
            // true limits the list to enabled providers; the same list is reused below to pick the
            // provider to ask.
            List<String> providers = manager.getProviders(true);
            for (String provider : providers) {
                Location location = manager.getLastKnownLocation(provider);
                // The newest fix by getTime wins; e.g. a fix with time 1000 loses to one with time
                // 5000.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                report(best);
                return;
            }
            String active = null;
            for (String provider : providers) {
                // The passive provider only relays fixes other apps request, so it cannot be
                // relied on to answer a single update request.
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    active = provider;
                    break;
                }
            }
            if (active == null) {
                callback.onLocationError(ERROR_NO_PROVIDER, "no location provider");
                return;
            }
            // The main looper makes the listener, and so the callback, run on the main thread even
            // when connect was called elsewhere.
            manager.requestSingleUpdate(active, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    report(location);
                }

                // Status and provider changes are ignored; only the fix itself matters.
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Any manager call above may throw this when location permission is missing, so the
            // scan and the request both end here.
            callback.onLocationError(ERROR_NO_PERMISSION, "no location permission");
        }
    }

    private void report(Location location) {
        // The doubles are joined in their default string form, e.g. 12.5,-3.25, with no fixed
        // precision.
        callback.onLocationFound(location.getLatitude() + "," + location.getLongitude());
    }

    public interface LocationCallback {
        void onLocationFound(String coordinate);

        void onLocationError(int code, String reason);
    }
}
