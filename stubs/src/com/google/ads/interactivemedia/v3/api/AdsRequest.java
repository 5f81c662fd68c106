// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api).
package com.google.ads.interactivemedia.v3.api;

/**
 * The SDK's getAdTagUrl is public, unlike here.
 */
public final class AdsRequest {
	private AdDisplayContainer adDisplayContainer;
	private String adTagUrl;

	AdsRequest() {
	}

	public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
		this.adDisplayContainer = adDisplayContainer;
	}

	public void setAdTagUrl(String adTagUrl) {
		this.adTagUrl = adTagUrl;
	}

	String getAdTagUrl() {
		return adTagUrl;
	}
}
