// Stand-in for Google Play services DFP ads (com.google.android.gms.ads.doubleclick.PublisherAdView).
// No ad is ever served: each loadAd reports "no fill" to the AdListener on the main looper.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends ViewGroup {
	/** The SDK's AdRequest.ERROR_CODE_NO_FILL. */
	private static final int ERROR_CODE_NO_FILL = 3;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdSize[] adSizes;
	private String adUnitId;
	private AdListener adListener;

	private final Runnable noFill = new Runnable() {
		@Override
		public void run() {
			if (adListener != null) {
				adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
			}
		}
	};

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdSizes(AdSize... adSizes) {
		this.adSizes = adSizes;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * The request, ad sizes and ad unit id are ignored, and no ad view is ever added.
	 */
	public void loadAd(PublisherAdRequest request) {
		handler.post(noFill);
	}

	/**
	 * Empty here; the SDK reports the impression to the ad server.
	 */
	public void recordManualImpression() {
	}

	public void destroy() {
		handler.removeCallbacks(noFill);
		adListener = null;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}
}
