// Stand-in for Google Play services app indexing (com.google.android.gms.appindexing.AppIndex).
// Indexing calls are accepted and go nowhere.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
	public static final Api API = new Api("AppIndex.API");
	public static final AppIndexApi AppIndexApi = new AppIndexApi();

	private AppIndex() {
	}

	public static final class AppIndexApi {
		private AppIndexApi() {
		}

		public void start(GoogleApiClient client, Action action) {
		}

		public void end(GoogleApiClient client, Action action) {
		}
	}
}
