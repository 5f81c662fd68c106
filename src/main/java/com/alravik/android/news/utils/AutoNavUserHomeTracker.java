package com.alravik.android.news.utils;

/**
 * Use this class to take care of all the auto nav to user home when the app's
 * been idle past X milliseconds. This class has public methods that let you set
 * the inactivity period, whether you're enabled, and updates for record
 * activity. Use the 4 dedicated methods
 * 
 * 
 * 
 */
public class AutoNavUserHomeTracker {

	private static final String LOG_TAG = AutoNavUserHomeTracker.class.getSimpleName();

	// Auto-nav to user's custom home after the inactivity period
	private static long epochLastAccessed = System.currentTimeMillis();
	/**
	 * -1 means disabled. Any period of zero or less leaves auto-nav off.
	 */
	private static long inactivityPeriod = -1;
	private static boolean enabled = false;

	public static void setAutoNavUserHomeInactivityPeriod(long _inactivityPeriod) {
		inactivityPeriod = _inactivityPeriod;
		enabled = inactivityPeriod > 0;
	}

	public static boolean isAutoNavUserHomeConfigurationSet() {
		return enabled;
	}

	/**
	 * Sets lastEpochAccessed to current time
	 */
	public static void update() {
		epochLastAccessed = System.currentTimeMillis();
	}

	/**
	 * Checks if lastAccessedEpoch+inactivityPeriod is past current time
	 * 
	 * @return true if lastAccessedEpoch+inactivityPeriod < current time
	 */
	public static boolean shouldRestart() {
		// Throws until a positive period has been set.
		if (!enabled) {
			throw new IllegalStateException("setAutoNavUserHomeInactivityPeriod() must be called before shouldRestartAndUpdate()");
		}

		boolean retVal = false;
		long now = System.currentTimeMillis();

		// The comparison is strict. With a last access at 10 000 ms and a period of 5 000, this is
		// true only after 15 000.
		if (epochLastAccessed + inactivityPeriod < now) {
			retVal = true;
		}

		return retVal;
	}

}
