// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api).
// No ads are served: every requestAds reports an AdError to the error listeners on the main looper.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class AdsLoader {

	public interface AdsLoadedListener {
		void onAdsManagerLoaded(AdsManagerLoadedEvent event);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
	private final List<AdsLoadedListener> loadedListeners = new ArrayList<AdsLoadedListener>();

	AdsLoader() {
	}

	public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
		errorListeners.add(listener);
	}

	public void addAdsLoadedListener(AdsLoadedListener listener) {
		loadedListeners.add(listener);
	}

	public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
		errorListeners.remove(listener);
	}

	public void removeAdsLoadedListener(AdsLoadedListener listener) {
		loadedListeners.remove(listener);
	}

	/**
	 * The AdsLoadedListener callbacks are never called, so an AdsManager is never handed out.
	 */
	public void requestAds(final AdsRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				AdErrorEvent event = new AdErrorEvent(new AdError("No ads available for " + request.getAdTagUrl()));
				for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(errorListeners)) {
					listener.onAdError(event);
				}
			}
		});
	}

	/**
	 * Empty here; the SDK uses this call to learn that content has ended, for post-roll ads.
	 */
	public void contentComplete() {
	}
}
