// Stand-in for Google Play services location (com.google.android.gms.location.LocationServices).
// The fused provider hands on Android's LocationManager last known fix (GPS first, then network);
// a listener registered for updates gets that fix, posted on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class LocationServices {
	public static final Api API = new Api("LocationServices.API");
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	private LocationServices() {
	}

	public static final class FusedLocationProviderApi {
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Map<LocationListener, Runnable> pending = new HashMap<LocationListener, Runnable>();

		private FusedLocationProviderApi() {
		}

		public Location getLastLocation(GoogleApiClient client) {
			LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
			if (manager == null) {
				return null;
			}
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (manager.getAllProviders().contains(provider)) {
					Location location = manager.getLastKnownLocation(provider);
					if (location != null) {
						return location;
					}
				}
			}
			return null;
		}

		/**
		 * Delivers at most one fix, once, and ignores the request's priority and intervals,
		 * whereas the SDK keeps sending updates until they are removed; with no last known fix the
		 * listener is never called.
		 */
		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
			removeLocationUpdates(client, listener);
			final Location location = getLastLocation(client);
			if (location != null) {
				Runnable delivery = new Runnable() {
					@Override
					public void run() {
						pending.remove(listener);
						listener.onLocationChanged(location);
					}
				};
				pending.put(listener, delivery);
				handler.post(delivery);
			}
		}

		public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
			Runnable delivery = pending.remove(listener);
			if (delivery != null) {
				handler.removeCallbacks(delivery);
			}
		}
	}
}
