// Stand-in for the Facebook SDK (com.facebook.Settings). The install ping is accepted and goes nowhere.
package com.facebook;

import android.content.Context;

public final class Settings {
	private Settings() {
	}

	public static void publishInstallAsync(Context context, String applicationId) {
	}
}
