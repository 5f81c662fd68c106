// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer).
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {

	/** The player reports ad playback through these. */
	interface VideoAdPlayerCallback {
		void onPlay();

		void onPause();

		void onResume();

		void onEnded();

		void onError();
	}

	void loadAd(String url);

	void playAd();

	void pauseAd();

	void resumeAd();

	void stopAd();

	void addCallback(VideoAdPlayerCallback callback);

	void removeCallback(VideoAdPlayerCallback callback);

	VideoProgressUpdate getAdProgress();
}
