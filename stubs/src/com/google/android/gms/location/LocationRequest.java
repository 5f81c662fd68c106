// Stand-in for Google Play services location (com.google.android.gms.location.LocationRequest).
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	/**
	 * These values are only stored; the stub location provider never reads them.
	 */
	private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
	private long interval;
	private long fastestInterval;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		this.interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		this.fastestInterval = millis;
		return this;
	}
}
