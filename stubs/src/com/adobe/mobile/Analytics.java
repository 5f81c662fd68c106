// Stand-in for the Adobe Mobile SDK (com.adobe.mobile.Analytics). Tracking calls are accepted and go nowhere.
package com.adobe.mobile;

import java.util.Map;

public final class Analytics {
	private Analytics() {
	}

	public static void trackState(String state, Map<String, Object> contextData) {
	}

	public static void trackAction(String action, Map<String, Object> contextData) {
	}
}
