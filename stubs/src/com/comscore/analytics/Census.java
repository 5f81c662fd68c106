// Stand-in for the comScore SDK (com.comscore.analytics.Census). Calls are accepted and go nowhere.
package com.comscore.analytics;

import android.content.Context;

public final class Census {
	private static final Census INSTANCE = new Census();

	private Census() {
	}

	public static Census getInstance() {
		return INSTANCE;
	}

	public void notifyStart(Context context, String customerId, String publisherSecret) {
	}
}
