// Stand-in for the Localytics SDK (com.localytics.android.Localytics). Calls are accepted and go nowhere.
package com.localytics.android;

import java.util.Map;

public final class Localytics {
	private Localytics() {
	}

	public static void setCustomerId(String customerId) {
	}

	public static void openSession() {
	}

	public static void tagScreen(String screen) {
	}

	public static void upload() {
	}

	public static void tagEvent(String event) {
	}

	public static void tagEvent(String event, Map<String, String> attributes) {
	}

	public static void tagEvent(String event, Map<String, String> attributes, long customerValueIncrease) {
	}
}
