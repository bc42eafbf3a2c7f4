package com.bralerix.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Finds the city the device is in, from the last known location, on a worker thread; the answer
 * comes back on the main thread.
 */
public class LocationRequester {
    private final Context context;
    private final LocationListener listener;

    public LocationRequester(Context context, LocationListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void start() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String city = findCity();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (city == null) {
                            listener.onUnavailable();
                        } else {
                            listener.onLocation(city);
                        }
                    }
                });
            }
        }).start();
    }

    private String findCity() {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best == null || !Geocoder.isPresent()) {
                return null;
            }
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            return addresses.get(0).getLocality();
        } catch (Exception e) {
            // No permission, no provider or no geocoder answer: the city is unknown.
            return null;
        }
    }

    public interface LocationListener {
        void onLocation(String cityName);

        void onUnavailable();
    }
}
