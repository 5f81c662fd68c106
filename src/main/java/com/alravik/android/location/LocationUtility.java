package com.alravik.android.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.alravik.android.content.utils.prefs.PreferencesManager;
import com.alravik.android.utils.GeneralUtilities;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtility implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		LocationListener {
	
	private static final String LOG_TAG = LocationUtility.class.getSimpleName();
	
	private Context context;
	private GoogleApiClient client;
	private LocationRequest locationRequest;
	private boolean updatesRequested;
	
	private LocationUtility(final Context context) {
		this.context = context;
		client = new GoogleApiClient.Builder(context)
		.addApi(LocationServices.API)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.build();
	}
	
	/**
	 * Returns a new instance with its own client on every call; the caller owns it and should call
	 * dispose().
	 */
	public static LocationUtility getInstance(final Context context) {
		return new LocationUtility(context);
	}
	
	public void updateLocation() {
		// When not connected, the location is read later in onConnected.
		if (client.isConnected()) {
			update();
		} else if (!client.isConnecting()) {
			client.connect();
		}
	}
	
	/**
	 * Intervals are in milliseconds: maxMsInterval is the requested rate, minMsInterval the
	 * fastest accepted.
	 */
	public void requestLocationUpdates(final long maxMsInterval, final long minMsInterval) {
		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		locationRequest.setInterval(maxMsInterval);
		locationRequest.setFastestInterval(minMsInterval);
		// The request is stored first so that onConnected can register it if the client connects
		// later.
		resumeLocationUpdates();
	}
	
	public void pauseLocationUpdates() {
		if (client.isConnected() && updatesRequested) {
			LocationServices.FusedLocationApi.removeLocationUpdates(client, this);
		}
		// Cleared even when nothing was removed, so a later onConnected does not register updates.
		updatesRequested = false;
	}
	
	public void resumeLocationUpdates() {
		// Set before the connection check so onConnected registers the request once connected.
		updatesRequested = true;
		if (client.isConnected() && locationRequest != null) {
			LocationServices.FusedLocationApi.requestLocationUpdates(client, locationRequest, this);
		}
	}
	
	public void removeLocationUpdates() {
		pauseLocationUpdates();
		// With no request stored, a later resume registers nothing until requestLocationUpdates is
		// called again.
		locationRequest = null;
	}
	
	public void dispose() {
		// State is cleared so a reconnect starts with no update request.
		locationRequest = null;
		updatesRequested = false;
		client.disconnect();
	}
	
	private void update() {
		update(LocationServices.FusedLocationApi.getLastLocation(client));
	}
	
	private void update(final Location location) {
		if (location != null) {
			double[] latLong = new double[] { location.getLatitude(), location.getLongitude() };
			double[] previous = PreferencesManager.getLastKnownLatLongDecoded(context);
			// A stored value that is missing or not two entries counts as a change. A fix at
			// exactly the stored coordinates is skipped, so no new zip lookup runs.
			if (previous == null || previous.length != 2 ||
					(previous[0] != latLong[0] || previous[1] != latLong[1]) ) {
				PreferencesManager.setLastKnownLatLong(context, latLong);
				updateZipForLocation(location);
			}
		}
	}
	
	/**
	 * Convenience method for getting the detailed Address object that represents the latitude
	 * and longitude supplied in the argument. 
	 * @param context
	 * @param latLong - A double array containing latitude (as [0]) and longitude (as [1]). Passing
	 * 			this array as null or with a length of less than 2 will cause the cached latitude
	 * 			and longitude to be pulled from preferences.
	 * @return - The first matching US Address, or null if there is none.
	 */
	public static Address getAddressForLocation(final Context context, double[] latLong) {
		// A null or short array falls back to the cached coordinates, which must also have two
		// entries.
		if (latLong == null || latLong.length < 2) {
			latLong = PreferencesManager.getLastKnownLatLongDecoded(context);
		}
		if (latLong != null && latLong.length == 2) {
			double lat = latLong[0]; double longi = latLong[1];
			Geocoder gcd = new Geocoder(context, Locale.getDefault());
			try {
			    List<Address> addresses = gcd.getFromLocation(lat, longi, 1);
			    // Only one result is asked for, and it is kept only if its country code is "US".
			    // An IOException gives null.
			    if (addresses != null && addresses.size() > 0 && "US".equals(addresses.get(0).getCountryCode())) {
			    	return addresses.get(0);
			    }
			} catch (IOException ioe) { }
		}
	    return null;
	}
	
	/**
	 * Attempt to use the geocoder to determine latitude, longitude, and location data for
	 * the city and state supplied as arguments.
	 * @param context
	 * @param city
	 * @param state
	 * @return - The first matching Address, or null if there is none.
	 */
	public static Address getAddressForLocation(final Context context, final String city, final String state) {
		// For example, city "Springfield" and state "IL" give the query "Springfield,IL".
		return getAddressForNamedLocation(context, String.format("%1$s,%2$s", city, state));
	}
	
	/**
	 * Attempt to use the geocoder to determine latitude, longitude, and location data for
	 * the zipcode supplied as the argument.
	 * @param context
	 * @param zip
	 * @return - The first matching Address, or null if there is none.
	 */
	public static Address getAddressForLocation(final Context context, final String zip) {
		return getAddressForNamedLocation(context, zip);
	}
	
	/**
	 * Attempt to use the geocoder to determine latitude, longitude, and location data for
	 * a human readable location passed as a string.
	 * @param context
	 * @param name
	 * @return - Returns the first Address found for the location. Returns null
	 * 		in the case of an invalid location, failure to return location data, or an address
	 * 		without a country code.
	 */
	private static Address getAddressForNamedLocation(final Context context, final String name) {
		Geocoder gcd = new Geocoder(context, Locale.getDefault());
		try {
		    List<Address> addresses = gcd.getFromLocationName(name, 1);
		    // Unlike the coordinate lookup, any country passes; it only needs a non-null country
		    // code.
		    if (addresses != null && addresses.size() > 0
		    		&& addresses.get(0) != null && addresses.get(0).getCountryCode() != null) {
		    	return addresses.get(0);
		    }
		} catch (Exception e) {
			// There are any number of exceptions that can be thrown here, all nullifying
			// the Address result and we want to treat them all the same, so catch Exception.
			// A lookup of the last known zip is attempted, but null is still returned.
			String lastZip = PreferencesManager.getLastKnownZip(context);
			// The inequality stops recursion: if the retry also fails, name equals lastZip and no
			// further retry runs.
			if (lastZip != null && !lastZip.equals(name)) {
				getAddressForLocation(context, lastZip);
			}
		}
		return null;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(LOG_TAG, "Connected");
		// Reads the last location first, then re-registers updates only if they were requested
		// earlier.
		update();
		if (updatesRequested) {
			resumeLocationUpdates();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(LOG_TAG, "Connection suspended "+cause);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(LOG_TAG, "Connection failed "+result);
	}

	@Override
	public void onLocationChanged(Location location) {
		update(location);
	}
	
	private void updateZipForLocation(final Location location) {
		// Geocoding runs off the main thread. Each changed location starts its own task.
		new GetAddressTask(context).execute(location);
	}
	

	/**
	 * A subclass of AsyncTask that calls getFromLocation() in the background.
	 * The class uses the following generic types:
	 * Location - A Location object containing the
	 * current location.
	 * Void        - indicates that the progress method isn't used.
	 * String      - The zip code passed to onPostExecute()
	 */
	private static class GetAddressTask extends
			AsyncTask<Location, Void, String> {
		Context context;

		public GetAddressTask(Context context) {
			super();
			this.context = context;
		}

		/**
		 * Get a geocoding service instance, pass latitude and longitude to it,
		 * and return the zip code of the resulting US address, or an empty string.
		 */
		@Override
		protected String doInBackground(Location... params) {
			/*
			 * Get a new geocoding service instance, set for localized addresses.
			 */
			Geocoder geocoder = new Geocoder(context, Locale.getDefault());
			// Get the current location from the input parameter list
			Location loc = params[0];

			// Stays empty when there is no US result or the geocoder throws IOException.
			String zip = "";
			try {
				List<Address> addresses = geocoder.getFromLocation(
						loc.getLatitude(), loc.getLongitude(), 1);
				if (addresses != null && addresses.size() > 0
						&& "US".equals(addresses.get(0).getCountryCode())) {
					zip = GeneralUtilities.nullToEmpty(addresses.get(0).getPostalCode());
				}
			} catch (IOException ioe) { }

			return zip;
		}

		/*
		 * Called once doInBackground() completes. Stores the zip code, keeping the
		 * last known zip when none was found. This method runs on the UI thread.
		 */
		@Override
		protected void onPostExecute(String zip) {
			// Read before writing so an empty result keeps the previous zip. With no previous zip,
			// an empty string is stored.
			String lastZip = PreferencesManager.getLastKnownZip(context);
			if (zip.length() == 0 && lastZip != null) zip = lastZip;
			PreferencesManager.setLastKnownZip(context, zip);
		}
	}
}
