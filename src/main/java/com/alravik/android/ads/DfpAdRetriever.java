/*
 * Requests a single banner from Google's publisher ad service for one configured position and, on
 * failure, hands the slot to a fallback or A9 retriever. The constructor resolves the position's
 * layout, A9 size, flex and high-impact flags once; getDfpAd, or getGravityInfoAd without a view,
 * then builds and loads a PublisherAdView whose listener leads to onAdRetrieved or
 * onAdNotRetrieved. For flex or high-impact positions the loaded HTML is read back through the
 * ad's WebView, and onAdContentRetrieved picks flex handling or a plain banner impression.
 * Impressions are manual, so the impression paths in this class call recordManualImpression
 * themselves.
 */
package com.alravik.android.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdSize;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.utils.LocationUtility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.lang.ref.WeakReference;

/**
 * Object that deals with retrieving a single ad from dfp.
 */
public class DfpAdRetriever {

	private static final String SIZE_468X60 = "468x60";
	private static final String SIZE_88X31 = "88x31";
	private static final String SIZE_300X250 = "300x250";
	private static final String SIZE_320X50 = "320x50";
	private static final String SIZE_320X320 = "320x320";

	private static final String JAVASCRIPT_INTERFACE = "AD_INTERFACE";
	/**
	 * Loaded as a URL into the ad's WebView so the page passes its whole HTML to alert, which the
	 * chrome client set in retrieveAdContent receives.
	 */
	public static final String ALERT_HTML_TEMPLATE = "javascript:alert('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');";
	public static final String LOG_TAG = DfpAdRetriever.class.getSimpleName();
	
	/**
	 * Network-extras key under which cache ids are sent; a later put replaces the earlier value.
	 */
	private static final String GRAVITY_PARAM_KEY = "cacheid";

	private String adId;
	/**
	 * Held weakly so this retriever does not keep the activity, views or listener alive; a
	 * reference may be empty by the time a callback runs.
	 */
	private WeakReference<Activity> activityRef;
	private WeakReference<WebView> flexWebView;
	private WeakReference<DfpAdUtility.DfpRequestListener> listenerRef;
	private WeakReference<ViewGroup> adViewContainerRef;
	private AdConfiguration ac;
	private AdParams adParams;
	private AdSize a9Size;
	/**
	 * True from loadAd until a load callback or destroyAd clears it.
	 */
	private boolean loading;
	private Location location;
	/**
	 * Root of the inflated layout, also searched for the fallback and flex WebViews; stays null
	 * when only getGravityInfoAd was used.
	 */
	private RelativeLayout container;
	private String fallbackUrl;
	private String fallbackClickUrl;
	private String cst;

	private PublisherAdView adView;
	/**
	 * Zero means no known layout matched, so getDfpAd returns null and makes no request.
	 */
	private int layoutResource;
	private boolean canFlex;
	private boolean isGravityInfoAd;
	private GravityWell.GravityExpandListener leaveBehindListener;

	private final String logString;

	/**
	 * When true, a failed request goes to FallbackAdRetriever even if an A9 size is known.
	 */
	private boolean directFallback;

	/**
	 * If the position has no sizes for this device bucket, every flag stays false, layoutResource
	 * stays 0 and a9Size stays null.
	 */
	public DfpAdRetriever(Activity activity, AdConfiguration ac,
			String adId, String cst, AdParams adParams, DfpAdUtility.DfpRequestListener listener, boolean directFallback, String logString) {
		additionalExtras = new Bundle();
		layoutResource = 0;
		loading = false;
		this.directFallback = false;
		canFlex = false;
		isGravityInfoAd = false;

		activityRef = new WeakReference<Activity>(activity);
		this.ac = ac;
		this.cst = cst;
		this.adParams = adParams;
		listenerRef = new WeakReference<DfpAdUtility.DfpRequestListener>(listener);
		this.directFallback = directFallback;
		this.adId = adId;
		this.logString = logString;

		AdConfiguration.DeviceBucket bucket = DfpAdUtility.getAdBucket(activity.getApplicationContext(), ac);
		AdConfiguration.DeviceBucket.PositionSizes ps = ac.getPositionSizes(bucket, adId);
		if (ps != null) {

			canFlex = ps.getCanFlex();
			isGravityInfoAd = ps.getIsHighImpact();
			fallbackUrl = ps.getFallbackUrl();
			fallbackClickUrl = ps.getFallbackClickUrl();

			// A layout string outside the five sizes leaves layoutResource at 0; for example
			// "300x250" selects ad_300x250, while "728x90" selects nothing.
			if (ps.getAdLayout().equals(SIZE_320X50)) {
				layoutResource = R.layout.ad_320x50;
			} else if (ps.getAdLayout().equals(SIZE_300X250)) {
				layoutResource = R.layout.ad_300x250;
			} else if (ps.getAdLayout().equals(SIZE_88X31)) {
				layoutResource = R.layout.ad_88x31;
			} else if (ps.getAdLayout().equals(SIZE_320X320)) {
				layoutResource = R.layout.ad_320x320;
			} else if (ps.getAdLayout().equals(SIZE_468X60)) {
				layoutResource = R.layout.ad_468x60;
			}

			// Only two A9 sizes are recognised; any other value leaves a9Size null, which sends a
			// failure to the plain fallback.
			if (ps.getA9Size().equals(SIZE_320X50)) {
				a9Size = AdSize.SIZE_320x50;
			} else if (ps.getA9Size().equals(SIZE_300X250)) {
				a9Size = AdSize.SIZE_300x250;
			}
		}

		// Location is read once here and reused by every request this object makes.
		location = LocationUtility.getLastKnownLocationDetails(activity.getApplicationContext());
	}
	
	/**
	 * Once non-empty, these extras are merged into every later request from this object.
	 */
	private Bundle additionalExtras;
	/**
	 * Must be called before getDfpAd for the cache ids to be sent; a non-null listener also makes
	 * doFlexAdBackflip run flex handling at once instead of after layout.
	 */
	public void setLeaveBehindinfo(String cacheIds, GravityWell.GravityExpandListener leaveBehindListener){
		additionalExtras.putString(GRAVITY_PARAM_KEY, cacheIds);
		Log.d("Ads", "Ads: Additional Param: "+GRAVITY_PARAM_KEY+"="+cacheIds);
		this.leaveBehindListener = leaveBehindListener;
	}

	/**
	 * Returns null when the activity is gone or no layout matched; the view is inflated without
	 * attaching it, so the caller adds it to parent. The layout must contain adViewContainer.
	 */
	public View getDfpAd(ViewGroup parent) {
		View adContainer = null;
		Activity act = activityRef.get();
		if (act != null) {
			Context context = act.getApplicationContext();
			if (layoutResource != 0) {

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				container = (RelativeLayout) inflater.inflate(layoutResource, parent, false);

				ViewGroup adViewContainer = (ViewGroup) container.findViewById(R.id.adViewContainer);
				adViewContainerRef = new WeakReference<ViewGroup>(adViewContainer);

				requestDfpAd(context, adViewContainer);
				adContainer = container;
			}
		}
		return adContainer;
	}

	/**
	 * Requests with no container or view; a failure then only deactivates the creative, and
	 * content handling uses a new WebView.
	 */
	public void getGravityInfoAd(String cacheIds){
		Activity act = activityRef.get();
		if (act != null) {
			Context context = act.getApplicationContext();
			additionalExtras.putString(GRAVITY_PARAM_KEY, cacheIds);
			Log.d("Ads", "Ads: Additional Param: "+GRAVITY_PARAM_KEY+"="+cacheIds);
			requestDfpAd(context, null);
		}
	}

	/**
	 * Builds a new PublisherAdView on each call. If the position has no sizes nothing loads and
	 * loading is unchanged; any exception is logged and swallowed, leaving loading as it was.
	 */
	private void requestDfpAd(Context context, ViewGroup adViewContainer) {
		try {
			adView = new PublisherAdView(context);
			AdDetails adDetails = DfpAdUtility.getBannerAd(context, ac, cst, adId);
			com.google.android.gms.ads.AdSize[] adSizes = adDetails.getAdSizes();
			if (adSizes != null && adSizes.length > 0) {
				adView.setAdSizes(adSizes);
				adView.setAdUnitId(adDetails.getAdUnit());
				adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				adView.setAdListener(new DfpAdListenerImpl());
	
				// On the view-less path the ad view is loaded without being attached.
				if (adViewContainer != null) {
					adViewContainer.removeAllViews();
					adViewContainer.addView(adView);
				}
	
				AdMobExtras extras = DfpAdUtility.buildAdExtras(context, adParams, location);
				
				if(!additionalExtras.isEmpty()){
					extras = DfpAdUtility.addToExtras(extras, additionalExtras);					
				}
	
				// With manual impressions on, loading the ad counts nothing;
				// doBannerAdDelayedCount, doFlexAdBackflip or recordManualImpression must report
				// it.
				PublisherAdRequest adReq = new PublisherAdRequest.Builder()
					.addNetworkExtras(extras)
					.setManualImpressionsEnabled(true)
					.build();
	
				adView.loadAd(adReq);
				setLoading(true);
	
				// Builds the log text by dropping the last three characters of each size's text
				// and joining with ", "; the trailing separator is then cut, so two sizes give "A,
				// B".
				String size =  "";
				for (com.google.android.gms.ads.AdSize adSize : adDetails.getAdSizes()) {
					size += adSize.toString().substring(0, adSize.toString().length() - 3) + ", ";
				}
				if (size.length() > 1) {
					size = size.substring(0, size.length() - 2);
				}
				Log.d(LOG_TAG, String.format("AD_REQUEST::%1$s::%2$s:: Size = %3$s::AWS::%4$s",
					logString, adDetails.getAdUnit(), size, cst));

			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Ads: delivery error", e);
		}
	}

	/**
	 * Installs a chrome client that holds this retriever, then runs the alert script; if no
	 * WebView is found inside the ad, nothing happens and no impression is recorded on this path.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void retrieveAdContent() {
		if (adView != null) {
			WebView adWebView = findWebViewChild(adView, 0);
			if (adWebView != null) {
				adWebView.setWebChromeClient(new DfpAdUtility.AdContentRetrievedWebChromeClient(
					this));
				adWebView.loadUrl(ALERT_HTML_TEMPLATE);
			}
		}
	}

	/**
	 * Searches depth-first, recursing while depth is below 5, so WebViews up to six levels under
	 * the start are found. A later match overwrites an earlier one: children [WebView A, group
	 * holding WebView B] return B.
	 */
	private WebView findWebViewChild(ViewGroup parent, int depth) {
		WebView webView = null;
		for (int childNum = 0; childNum < parent.getChildCount(); childNum++) {
			View child = parent.getChildAt(childNum);
			if (child instanceof WebView) {
				webView = (WebView) child;
			} else if (depth < 5 && child instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) child;
				WebView found = findWebViewChild(group, depth + 1);
				if (found != null) {
					webView = found;
				}
			}
		}
		return webView;
	}

	/**
	 * Records the impression on the ad view's next global layout; the listener removes itself
	 * first, so one registration counts once. A dead observer records nothing, and adView must
	 * exist.
	 */
	public void doBannerAdDelayedCount() {
		ViewTreeObserver viewTreeObserver = adView.getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Log.d(LOG_TAG, "recording impression for " + adId);
					adView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					adView.recordManualImpression();
				}
			});
		}
	}

	/**
	 * Does nothing until onAdContentRetrieved has stored a flex WebView; a collected view is
	 * passed on as null.
	 */
	public void flexCommand(DfpAdUtility.FlexCommand command) {
		if (flexWebView != null) {
			WebView wv = flexWebView.get();
			DfpAdUtility.flexCommand(wv, command);
		}
	}

	/**
	 * With a leave-behind listener, flex handling and the impression happen at once. Otherwise
	 * both wait for the WebView's first layout, and the impression is recorded only for ads that
	 * are not high-impact.
	 */
	public void doFlexAdBackflip(final WeakReference<WebView> webViewRef, final String adContent) {
		if (leaveBehindListener != null) {
			DfpAdUtility.handleFlexInteractions(webViewRef, adContent, isGravityInfoAd, leaveBehindListener, null, adView);
			adView.recordManualImpression();
		} else {
			WebView wv = webViewRef.get();
			ViewTreeObserver viewTreeObserver = wv.getViewTreeObserver();
			if (viewTreeObserver.isAlive()) {
				viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						WebView webView = webViewRef.get();
						if (webView != null) {
							webView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							DfpAdUtility.handleFlexInteractions(webViewRef, adContent, isGravityInfoAd, null, null, adView);
							if(!isGravityInfoAd){
								adView.recordManualImpression();
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Requires a prior request, since adView is not null-checked.
	 */
	public void recordManualImpression() {
		adView.recordManualImpression();
	}

	/**
	 * Leaves the view alone when no request was made, but still clears loading.
	 */
	public void destroyAd() {
		if (adView != null) {
			adView.destroy();
		}
		setLoading(false);
	}

	/**
	 * Maps both load callbacks to this retriever; the error code is not used.
	 */
	private class DfpAdListenerImpl extends AdListener {
		@Override
		public void onAdLoaded() {
			onAdRetrieved();
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			onAdNotRetrieved();
		}
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * A high-impact failure only deactivates the creative. Otherwise a fallback runs only when the
	 * activity, container and fallback URL all exist, using A9 when an A9 size is known and
	 * directFallback is false. The listener is notified and loading cleared in every case.
	 */
	private void onAdNotRetrieved() {
		Log.d(LOG_TAG, "Ads: ad not retrieved: " + adId);
		if(isGravityInfoAd){
			GravityWell.deactivateCreative();
		} else {
			Activity act = activityRef.get();
			ViewGroup adViewContainer = adViewContainerRef == null ? null : adViewContainerRef.get();
			if (act != null && adViewContainer != null && fallbackUrl != null) {
	
				// container is non-null here, because adViewContainerRef is set only in getDfpAd
				// together with it.
				WebView adFallback = (WebView) container.findViewById(R.id.adWebView);
	
				if (directFallback || a9Size == null) {
					FallbackAdRetriever fallback = new FallbackAdRetriever(
						act.getApplicationContext(), adViewContainer, adFallback, fallbackUrl, fallbackClickUrl);
					fallback.retrieveFallbackAd();
				} else {
					A9AdRetriever a9Maker = new A9AdRetriever(act,
						adViewContainer, adFallback, fallbackUrl, fallbackClickUrl, ac.getA9AppKey());
					a9Maker.getNewAd(a9Size);
				}
			}
		}

		DfpAdUtility.DfpRequestListener listener = listenerRef.get();
		if (listener != null) {
			listener.onAdNotRetrieved(adId);
		}

		setLoading(false);
	}

	/**
	 * The listener is told of success before any HTML is read, so flex handling may still be
	 * pending when it runs.
	 */
	private void onAdRetrieved() {
		Log.d(LOG_TAG, "Ads: ad retrieved: " + adId);
		if (canFlex || isGravityInfoAd) {
			retrieveAdContent();
		} else {
			doBannerAdDelayedCount();
		}

		DfpAdUtility.DfpRequestListener listener = listenerRef.get();
		if (listener != null) {
			listener.onAdRetrieved(adId);
		}

		setLoading(false);
	}

	/**
	 * Content that is not a flex ad falls back to a banner impression. The new WebView is replaced
	 * by the layout's flexWebView whenever a container exists; high-impact content is handled at
	 * once with no impression recorded here.
	 */
	public void onAdContentRetrieved(final String adContent) {
		if ((isGravityInfoAd || canFlex) && DfpAdUtility.isFlexAd(adContent)) {
			Activity act = activityRef.get();
			if (act != null) {
				WebView webView = new WebView(act.getApplicationContext());
				if (container != null) {
					webView = (WebView) container.findViewById(R.id.flexWebView);
				}
				flexWebView = new WeakReference<WebView>(webView);
				if(isGravityInfoAd){
					DfpAdUtility.handleFlexInteractions(flexWebView, adContent, isGravityInfoAd, null, null, adView);
				} else {
					doFlexAdBackflip(flexWebView, adContent);
				}
			}
		} else {
			doBannerAdDelayedCount();
		}
	}

}
