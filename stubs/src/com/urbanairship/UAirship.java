// Stand-in for the Urban Airship SDK (com.urbanairship.UAirship). No push service is contacted.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.analytics.Analytics;
import com.urbanairship.push.PushManager;

public class UAirship {
	private static UAirship shared;

	private final PushManager pushManager;
	private final Analytics analytics = new Analytics();

	private UAirship(Application application) {
		pushManager = new PushManager(application);
	}

	/**
	 * Options are ignored, unlike the SDK, which reads app keys from them.
	 */
	public static void takeOff(Application application, AirshipConfigOptions options) {
		shared = new UAirship(application);
	}

	public static UAirship shared() {
		if (shared == null) {
			throw new IllegalStateException("UAirship.takeOff() has not been called");
		}
		return shared;
	}

	public PushManager getPushManager() {
		return pushManager;
	}

	public Analytics getAnalytics() {
		return analytics;
	}
}
