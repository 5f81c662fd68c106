// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api).
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public final class AdDisplayContainer {
	private VideoAdPlayer player;
	private ViewGroup adContainer;

	AdDisplayContainer() {
	}

	/**
	 * Only stored here; no ad is ever played through it.
	 */
	public void setPlayer(VideoAdPlayer player) {
		this.player = player;
	}

	public void setAdContainer(ViewGroup adContainer) {
		this.adContainer = adContainer;
	}
}
