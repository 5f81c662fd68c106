/*
 * Replaces an ad container with a house fallback ad shown in a WebView, and opens a click URL in
 * another activity when that ad is tapped. The constructor builds a gesture detector once, and
 * retrieveFallbackAd later attaches it to the WebView through a touch listener, so a tap only
 * opens the click URL after retrieveFallbackAd has run with both URLs set. The impression and the
 * click are each reported as tracked actions.
 */
package com.alravik.android.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alravik.android.analytics.OmnitureTracker;

public class FallbackAdRetriever {
	private Context context;
	private ViewGroup adContainer;
	private WebView adFallback;
	private String fallbackUrl;
	private String fallbackClickUrl;
	private GestureDetector gestureDetector;

	public FallbackAdRetriever(Context context, ViewGroup adContainer, WebView adFallback, String fallbackUrl, String fallbackClickUrl) {
		this.context = context;
		this.adContainer = adContainer;
		this.adFallback = adFallback;
		this.fallbackUrl = fallbackUrl;
		this.fallbackClickUrl = fallbackClickUrl;

		// Opens the fallback click URL when the fallback ad is tapped
		GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				OmnitureTracker.trackAction("houseAdClick", null, FallbackAdRetriever.this.context);

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(FallbackAdRetriever.this.fallbackClickUrl));
				// Needed because the stored context may not be an Activity, and starting an
				// activity from a non-Activity context without this flag throws.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				FallbackAdRetriever.this.context.startActivity(i);

				return true;
			}
		};

		gestureDetector = new GestureDetector(this.context, gestureListener);
	}

	/**
	 * Retrieves the fallback ad for the current context's fallback settings.
	 */
	public void retrieveFallbackAd() {
		// If either URL is empty, nothing changes: the ad container stays visible and no
		// impression is tracked.
		if(!TextUtils.isEmpty(fallbackUrl) && !TextUtils.isEmpty(fallbackClickUrl)) {
			adContainer.setVisibility(View.GONE);
			adFallback.setVisibility(View.VISIBLE);

			OmnitureTracker.trackAction("houseAdImpression", null, context);

			adFallback.loadUrl(fallbackUrl);

			// Set a touch listener to handle clicks on the fallback ad
			adFallback.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Every touch on the fallback goes through the shared detector, so only a
					// confirmed single tap, not a scroll or double tap, opens the click URL.
					return gestureDetector.onTouchEvent(event);
				}
			});
		}
	}

}
