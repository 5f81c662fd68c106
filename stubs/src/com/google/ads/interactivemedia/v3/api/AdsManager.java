// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api).
package com.google.ads.interactivemedia.v3.api;

/**
 * The SDK adds pause, resume and skip.
 */
public interface AdsManager {
	void init();

	void start();

	void destroy();

	void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

	void addAdEventListener(AdEvent.AdEventListener listener);

	void removeAdErrorListener(AdErrorEvent.AdErrorListener listener);

	void removeAdEventListener(AdEvent.AdEventListener listener);
}
