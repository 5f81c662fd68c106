// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api).
package com.google.ads.interactivemedia.v3.api;

/**
 * An interface in the SDK.
 */
public final class AdErrorEvent {

	public interface AdErrorListener {
		void onAdError(AdErrorEvent event);
	}

	private final AdError error;

	AdErrorEvent(AdError error) {
		this.error = error;
	}

	public AdError getError() {
		return error;
	}
}
