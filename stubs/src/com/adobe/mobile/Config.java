// Stand-in for the Adobe Mobile SDK (com.adobe.mobile.Config).
package com.adobe.mobile;

import android.content.Context;

public final class Config {
	private Config() {
	}

	public static void setContext(Context context) {
	}

	public static void setDebugLogging(Boolean debugLogging) {
	}
}
