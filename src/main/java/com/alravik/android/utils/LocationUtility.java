package com.alravik.android.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alravik.android.content.utils.prefs.PreferencesManager;

public class LocationUtility {

    /**
     * The last fix that com.alravik.android.location.LocationUtility stored in the preferences, or
     * null when none is stored yet.
     */
    public static Location getLastKnownLocationDetails(Context context) {
        double[] latLong = PreferencesManager.getLastKnownLatLongDecoded(context);
        if (latLong == null) {
            return null;
        }
        Location location = new Location(LocationManager.PASSIVE_PROVIDER);
        location.setLatitude(latLong[0]);
        location.setLongitude(latLong[1]);
        return location;
    }
}
