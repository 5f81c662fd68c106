/*
 * Holds a global, mutable switch for ad-call logging, off by default.
 */
package com.alravik.android.ads.support;

public class AdTestingRuntimeVariablesUtility {

	public static class AdCallLogger {
		
		public static boolean logAds = false;
	}

}
