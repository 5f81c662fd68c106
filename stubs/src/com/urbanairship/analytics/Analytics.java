// Stand-in for the Urban Airship SDK (com.urbanairship.analytics.Analytics). Calls are accepted and go nowhere.
package com.urbanairship.analytics;

import android.app.Activity;

public class Analytics {
	public static void activityStarted(Activity activity) {
	}

	public static void activityStopped(Activity activity) {
	}
}
