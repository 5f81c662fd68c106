// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api).
package com.google.ads.interactivemedia.v3.api;

/**
 * SDK lists far more types.
 */
public interface AdEvent {
	enum AdEventType {
		LOADED, CONTENT_RESUME_REQUESTED, STARTED, COMPLETED, ALL_ADS_COMPLETED, PAUSED, RESUMED
	}

	interface AdEventListener {
		void onAdEvent(AdEvent event);
	}

	AdEventType getType();
}
