// Stand-in for Google Play services DFP ads (com.google.android.gms.ads.doubleclick.PublisherAdRequest).
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.NetworkExtras;

public final class PublisherAdRequest {
	private PublisherAdRequest() {
	}

	public static final class Builder {
		/**
		 * Arguments are dropped; a built request carries nothing.
		 */
		public Builder addNetworkExtras(NetworkExtras extras) {
			return this;
		}

		public Builder setManualImpressionsEnabled(boolean enabled) {
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
