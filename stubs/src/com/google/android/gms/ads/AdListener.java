// Stand-in for Google Play services ads (com.google.android.gms.ads.AdListener).
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
