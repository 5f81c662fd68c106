/*
 * Gets one location fix and hands it to a LocationResult. getLocation registers the same listener
 * with each enabled provider on the main looper, then posts a timeout on a main-looper handler.
 * The first update removes both the listener and the timeout before it reports. If the timeout
 * fires first, the newer last known fix is reported, and with none the listener keeps waiting for
 * an update. Both paths read the locationManager and locationResult set by getLocation, so it must
 * run before either can fire.
 */
package com.alravik.android.news.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Finds the device's location once, from GPS or the network, whichever answers first. If neither
 * answers within the timeout, the newer last known fix is handed on; with none, listening goes on.
 */
public class GDFineLocationHelper {

    /**
     * Delay before falling back to a last known fix: 20000 ms, which is 20 seconds.
     */
    private static final long TIMEOUT_MILLIS = 20000;

    private LocationManager locationManager;
    private LocationResult locationResult;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    /**
     * Starts listening. Returns false when no GPS or network provider is enabled (or location may
     * not be read), in which case the result is never called.
     */
    public boolean getLocation(Context context, LocationResult result) {
        locationResult = result;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gpsEnabled && !networkEnabled) {
            return false;
        }
        try {
            if (gpsEnabled) {
                // A minimum time and distance of 0 ask for every update the provider gives, and
                // the first update ends the request anyway.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
            }
            if (networkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Drops a registration made by the first provider before the second one threw.
            removeListeners();
            return false;
        }
        handler.postDelayed(lastKnownLocation, TIMEOUT_MILLIS);
        return true;
    }

    public void removeListeners() {
        handler.removeCallbacks(lastKnownLocation);
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
    }

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Unregisters before reporting, so neither the other provider nor the timeout can
            // report a second fix.
            removeListeners();
            locationResult.gotLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable lastKnownLocation = new Runnable() {
        @Override
        public void run() {
            Location best = null;
            try {
                Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Location network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                best = gps;
                // Network is chosen only when its fix is newer: GPS at time 1000 and network at
                // 1500 picks network, while equal times keep GPS.
                if (network != null && (gps == null || network.getTime() > gps.getTime())) {
                    best = network;
                }
            } catch (SecurityException e) {
                // no fix may be read
            }
            // With no fix nothing is reported, the listener stays registered and the timeout is
            // not posted again.
            if (best != null) {
                removeListeners();
                locationResult.gotLocation(best);
            }
        }
    };
}
