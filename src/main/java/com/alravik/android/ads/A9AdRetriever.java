package com.alravik.android.ads;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.amazon.device.ads.AdSize;

import java.lang.ref.WeakReference;

/**
 * Asks Amazon (A9) for a banner when DFP had none, and on no fill shows the fallback ad. This
 * build carries no Amazon ad service (only its AdSize stand-in), so an A9 request never fills
 * and the fallback ad is shown.
 */
public class A9AdRetriever {

	private static final String LOG_TAG = A9AdRetriever.class.getSimpleName();

	private final WeakReference<Activity> activityRef;
	private final ViewGroup adViewContainer;
	private final WebView adFallback;
	private final String fallbackUrl;
	private final String fallbackClickUrl;
	private final String a9AppKey;

	public A9AdRetriever(Activity activity, ViewGroup adViewContainer, WebView adFallback,
						 String fallbackUrl, String fallbackClickUrl, String a9AppKey) {
		this.activityRef = new WeakReference<Activity>(activity);
		this.adViewContainer = adViewContainer;
		this.adFallback = adFallback;
		this.fallbackUrl = fallbackUrl;
		this.fallbackClickUrl = fallbackClickUrl;
		this.a9AppKey = a9AppKey;
	}

	public void getNewAd(AdSize adSize) {
		Log.d(LOG_TAG, "Ads: no A9 ad " + adSize + " for app key " + a9AppKey + ", showing the fallback ad");
		Activity activity = activityRef.get();
		if (activity != null) {
			new FallbackAdRetriever(activity.getApplicationContext(), adViewContainer, adFallback,
					fallbackUrl, fallbackClickUrl).retrieveFallbackAd();
		}
	}
}
