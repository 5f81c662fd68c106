package com.alravik.android.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.utils.prefs.PreferencesManager;
import com.alravik.android.utils.GeneralUtilities;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Static helpers for building ad units, targeting extras and driving Flex ad creatives in a
 * WebView. The device targeting ID is shared process-wide.
 */
public class DfpAdUtility {
	private static final String LOG_TAG = DfpAdUtility.class.getSimpleName();

	private static volatile String deviceTargetingId = null;

	public enum PageTypes {
		FRONT, STORY, MEDIA, GALLERY, VIDEO, INTERACTIVE, PUZZLE
	}

	public enum FlexCommand {
		SETUP("setup"),
		PLAY("play"),
		STOP("stop"),
		PAUSE("pause"),
		RESUME("resume"),
		RESIZE("resize"),
		MUTE("mute"),
		UNMUTE("unmute");

		private String methodName;

		FlexCommand(String methodName) {
			this.methodName = methodName;
		}

		public String getMethodName() { return methodName; }
	}

	public final static String NO_CST = "no_cst";

	private static final String NORMAL = "normal";
	private static final String LARGE = "large";
	private static final String XLARGE = "xlarge";

	private static final String DEFAULT_VIDEO_AD_TAG_URL = "http://pubads.g.doubleclick.net/gampad/ads?sz=1024x576&iu=[AD_ID_HERE]&ciu_szs=&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&m_ast=vast&url=[referrer_url]&correlator=[timestamp]&ad_rule=1";

	/**
	 * The regex pattern used to determine if an ad content is a Flex ad.
	 */
	private static final Pattern flexRegex = Pattern.compile(".*function\\s+getAd\\s*\\(\\).*", Pattern.DOTALL);

	private static boolean deviceTargetingIdRequested = false;

	/**
	 * Sets the requested flag before the thread starts, so later callers never start a second
	 * lookup. The ID arrives asynchronously, so extras built before the lookup finishes carry a
	 * null "androidid".
	 */
	private static void initDeviceTargetingId(final Context context) {
		deviceTargetingIdRequested = true;

		// The advertising ID lookup runs off the calling thread. Any exception, or limited ad
		// tracking, leaves the ID unset.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

					if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
						deviceTargetingId = adInfo.getId();
					}
				} catch (Exception e) { }

				// Falls back to the literal "android_id" when no advertising ID was obtained.
				if (GeneralUtilities.isNull(deviceTargetingId)) {
					deviceTargetingId = "android_id";
				}
			}
		});
		thread.start();
	}

	//region Ad unit functions

	/**
	 * Returns the relative portion of an ad unit string, minus the network ID.
	 *
	 * @return The relative ad unit.
	 */
	public static String getRelativeAdUnit(Context context, AdConfiguration ac, String unit) {
		AdConfiguration.DeviceBucket bucket = getAdBucket(context, ac);
		boolean isTablet = context.getResources().getBoolean(R.bool.screen_at_least_large);

		// The tablet prefix is used only when the screen resource reports at least large and a
		// tablet prefix is configured. For example, prefix P, product X and unit top give
		// "P/X-top".
		return isTablet && ac.getAdUnitPrefixTablet() != null
			? ac.getAdUnitPrefixTablet() + "/" + bucket.getAdUnitProduct() + "-" + unit
			: ac.getAdUnitPrefix() + "/" + bucket.getAdUnitProduct() + "-" + unit;
	}

	/**
	 * Returns a full ad unit string.
	 *
	 * @return The full ad unit.
	 */
	private static String getAdUnit(Context context, AdConfiguration ac, String unit) {
		String networkCode = ac.getProdNetworkCode();

		// Prepends the network code, so the example above becomes "/N/P/X-top" for network code N.
		return "/" + networkCode + "/" + getRelativeAdUnit(context, ac, unit);
	}

	/**
	 * Retrieves the appropriate bucket of configurations for the
	 * current screen's size.
	 *
	 * @param context Context
	 * @return Current device's bucket of ad configurations
	 */
	public static AdConfiguration.DeviceBucket getAdBucket(Context context, AdConfiguration ac) {
		String screenSize = getScreenSize(context.getApplicationContext());

		AdConfiguration.DeviceBucket bucket = ac.getDeviceBucket(screenSize);
		return bucket;
	}
	//endregion

	//region Video ad functions

	public static String getPrerollAd(Context context, AdConfiguration ac, String cst, String adPosition) {
		// A non-empty cst is appended as a further path level, e.g. "preroll" with cst "sports"
		// gives "preroll/sports".
		if ((cst != null) && (!cst.equals("")))
			adPosition += "/" + cst;

		Log.d("Alex", "" + getAdUnit(context, ac, adPosition));

		// Only [AD_ID_HERE] is filled here. The other bracketed tokens stay in the returned URL.
		return DEFAULT_VIDEO_AD_TAG_URL.replace("[AD_ID_HERE]", getAdUnit(context, ac, adPosition));
	}
	//endregion

	//region Banner ad functions

	/**
	 * Retrieves the banner ad details for the current device.
	 *
	 * @param context
	 * @param cst		Content Section Topic.
	 * @param position	The ad's position, e.g. top, middle, content.
	 * @return The AdDetails object with all the details of the ad.
	 */
	public static AdDetails getBannerAd(Context context, AdConfiguration ac, String cst, String position) {
		String screenSize = getScreenSize(context);
		AdDetails returnValue = new AdDetails(ac, screenSize, position);

		// A missing or empty section defaults to "news". NO_CST leaves the section off entirely,
		// so position "top" gives unit "top" rather than "top/no_cst".
		if (cst == null || cst.length() == 0) {
			cst = "news";
		}

		returnValue.setAdUnit(getAdUnit(context, ac, position + "" + (cst.equals(NO_CST) ? "" : "/" + cst)));

		return returnValue;
	}

	private static String getScreenSize(Context context) {
		String retVal = null;
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		// Small screens share the normal bucket. Any other value, including an undefined size,
		// maps to xlarge.
		if (size == Configuration.SCREENLAYOUT_SIZE_SMALL
			|| size == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			retVal = NORMAL;
		} else if (size == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			retVal = LARGE;
		} else {
			retVal = XLARGE;
		}

		return retVal;
	}
	//endregion

	//region Ad extras builders

	public static AdMobExtras buildAdExtras(Context context, AdParams params, Location location) {
		// Only starts the ID lookup. This call does not wait for it.
		if(!deviceTargetingIdRequested) {
			initDeviceTargetingId(context);
		}

		Bundle bundle = new Bundle();

		// Null values such as "ss", which getSubscriptionStatus always leaves null, are still
		// stored in the bundle. The log line below skips them.
		bundle.putString("pageType", params.getPageType());
		bundle.putString("series", params.getSeries());
		bundle.putString("ss", getSubscriptionStatus());
		bundle.putString("title", params.getHeadline());
		bundle.putString("topic", params.getTopic());
		bundle.putString("ver", getVersion(context));

		String segments = PreferencesManager.getAudienceSegments(context);
		if(segments != null) {
			bundle.putString("aam", segments);
		}

		bundle.putString("androidid", deviceTargetingId);

		if(location != null) {
			bundle.putString("latitude", String.valueOf(location.getLatitude()));
			bundle.putString("longitude", String.valueOf(location.getLongitude()));
		}

		String keyVals = "";
		for(String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if(value != null) {
				keyVals += String.format("%s=%s;", key, value.toString());
			}
		}

		Log.d("Ads","Ads: Params: " + keyVals);

		AdMobExtras extras = new AdMobExtras(bundle);

		return extras;
	}

	public static AdMobExtras addToExtras(AdMobExtras extras, Bundle newStuff) {
		Bundle bundle = extras.getExtras();
		// Keys in newStuff replace existing keys of the same name.
		bundle.putAll(newStuff);

		return new AdMobExtras(bundle);
	}

	/**
	 * Unlike buildAdExtras, this sends neither the device ID nor the location.
	 */
	public static String buildVideoAdExtras(Context context, AdParams params, Location location) {
		if(!deviceTargetingIdRequested) {
			initDeviceTargetingId(context);
		}

		String extras = "";

		extras = addExtra(extras, "pageType", params.getPageType());
		extras = addExtra(extras, "series", params.getSeries());
		extras = addExtra(extras, "ss", getSubscriptionStatus());
		extras = addExtra(extras, "title", params.getHeadline());
		extras = addExtra(extras, "topic", params.getTopic());
		extras = addExtra(extras, "ttid", params.getVideoId());
		extras = addExtra(extras, "ver", getVersion(context));
		extras = addExtra(extras, "videotag", params.getVideoTag());

		String segments = PreferencesManager.getAudienceSegments(context);
		if(segments != null) {
			extras = addExtra(extras, "aam", segments);
		}

		try {
			// Encodes the joined string once so the whole set travels as one cust_params value.
			// For example, "pageType=story&ver=1.0" becomes "pageType%3Dstory%26ver%3D1.0".
			extras = URLEncoder.encode(extras, "utf-8");
		} catch (UnsupportedEncodingException e) {		// This shouldn't ever happen
			e.printStackTrace();
		}

		// With no non-null values the result is an empty string, not a bare "&cust_params=".
		if(extras.length() > 0) {
			extras = "&cust_params=" + extras;
		}

		Log.d("Ads","Ads: Video Params: " + extras);
		return extras;
	}

	private static String addExtra(String extras, String key, String value) {
		// Null values are dropped, but an empty string is still added as "key=".
		if(value != null) {
			if(extras.length() > 0) {
				extras += "&";
			}

			try {
				value = URLEncoder.encode(value, "utf-8");
			} catch (UnsupportedEncodingException e) {		// This shouldn't ever happen
				e.printStackTrace();
			}

			extras += key + "=" + value;
		}

		return extras;
	}

	private static String getSubscriptionStatus() {
		return null;
	}

	private static String getVersion(Context context) {
		String version = null;

		try {
			// Returns null if the package cannot be found.
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}
	//endregion

	//region Ad configuration verifier

	/**
	 * Returns true if the ad position is configured with sizes in the current device's bucket.
	 */
	public static boolean isAdConfigured(Context context, AdConfiguration adConfig, String position) {
		String screenSize = getScreenSize(context);
		AdConfiguration.DeviceBucket bucket = adConfig.getDeviceBucket(screenSize);
		List<? extends AdConfiguration.DeviceBucket.PositionSizes> sizes = bucket.getPositionSizes();

		boolean configured = false;

		for(AdConfiguration.DeviceBucket.PositionSizes ps : sizes) {
			// A position counts as configured only if it appears with a non-empty size list. A
			// null position never matches.
			if(ps.getPosition().equals(position) && ps.getSizes() != null && ps.getSizes().size() > 0) {
				configured = true;
				break;
			}
		}

		return configured;
	}
	//endregion

	//region Flex functions

	public interface DfpRequestListener {
		public void onAdRetrieved(String content);
		public void onAdNotRetrieved(String errorMessage);
	}

	/**
	 * Returns true if an ad's HTML contains JavaScript that indicates this is a flex ad.
	 *
	 * @param adContent The HTML content of the ad.
	 * @return True if the given ad content is that of a Flex Ad.
	 */
	public static boolean isFlexAd(String adContent) {
		// DOTALL lets the getAd() definition sit on any line, and matches() needs the whole
		// content to fit the surrounding ".*".
		return adContent != null && flexRegex.matcher(adContent).matches();
	}

	/**
	 * Handles Javascript interactions for Flex ads.
	 *
	 * @param viewRef The WebView to which the Flex ad content will be added.
	 * @param expandListener The listener to call when the Flex ad calls expand.
	 * @param collapseListener The listener to call when the Flex ad calls collapse.
	 * @param adView The Ad view associated with the Flex ad.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void handleFlexInteractions(
		WeakReference<WebView> viewRef,
		String adContent,
		boolean isGravityInfoAd,
		GravityWell.GravityExpandListener expandListener,
		GravityWell.GravityCollapseListener collapseListener,
		PublisherAdView adView) {

		// Does nothing once the WebView has been collected.
		WebView view = viewRef.get();

		// Ensure the WebView is valid
		if(view != null) {
			// Both clients are set before loading, so the first onPageFinished already triggers
			// getAd().
			view.setWebChromeClient(new FlexAdWebChromeClient(isGravityInfoAd, expandListener, collapseListener, adView));

			view.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// The creative's getAd() result is passed back through alert(), which
					// FlexAdWebChromeClient receives as the message.
					view.loadUrl("javascript:alert(getAd())");
				}
			});

			WebSettings settings = view.getSettings();
			// JavaScript must be on for getAd() and the Flex commands to run.
			settings.setJavaScriptEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);

			view.loadDataWithBaseURL("http://i.publisher.example", adContent, "text/html", "UTF-8", null);
		}
	}

	/**
	 * A private method to actually do the Flex command once the JS string is created.
	 *
	 * @param wv The WebView in which to execute the command.
	 * @param jsUrl The string to pass to loadUrl.
	 */
	private static void flexCommand(WebView wv, String jsUrl) {
		Log.d(LOG_TAG, "Calling flex JS command: " + jsUrl);

		if(wv != null) {
			wv.loadUrl(jsUrl);
		}
	}

	/**
	 * Issues a Flex ad command to a parameterless call.
	 *
	 * @param wv
	 * @param command
	 */
	public static void flexCommand(WebView wv, FlexCommand command) {
		String jsUrl = "javascript:" + command.getMethodName() + "()";

		flexCommand(wv, jsUrl);
	}
	/**
	 * Issues a Flex ad command that takes a single string parameter.
	 *
	 * @param wv
	 * @param command
	 * @param parameter
	 */
	public static void flexCommand(WebView wv, FlexCommand command, String parameter) {
		// The parameter is inserted unquoted, so a string argument must carry its own quotes, e.g.
		// "'x'" gives "javascript:resize('x')".
		String jsUrl = "javascript:" + command.getMethodName() + "(" + parameter + ")";

		flexCommand(wv, jsUrl);
	}

	/**
	 * Issues a Flex ad command that takes an x and y parameter.
	 *
	 * @param wv
	 * @param command
	 * @param x
	 * @param y
	 */
	public static void flexCommand(WebView wv, FlexCommand command, int x, int y) {
		// For example, RESIZE with 300 and 250 gives "javascript:resize(300,250)".
		String jsUrl = "javascript:" + command.getMethodName() + "(" + x + "," + y + ")";

		flexCommand(wv, jsUrl);
	}

	/**
	 * A WebChromeClient that passes ad content reported through a JavaScript alert to the retriever.
	 */
	public static class AdContentRetrievedWebChromeClient extends WebChromeClient {
		private DfpAdRetriever retriever;

		public AdContentRetrievedWebChromeClient(
			DfpAdRetriever retriever) {
			this.retriever = retriever;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Confirming releases the page's blocked alert() call. Returning true suppresses the
			// default dialog.
			result.confirm();
			retriever.onAdContentRetrieved(message);

			return true;
		}
	}

	private static class FlexAdWebChromeClient extends WebChromeClient {
		private boolean isGravityInfoAd;
		private GravityWell.GravityExpandListener expandListener;
		private GravityWell.GravityCollapseListener collapseListener;
		private PublisherAdView adView;

		public FlexAdWebChromeClient(
			boolean isGravityInfoAd,
			GravityWell.GravityExpandListener expandListener,
			GravityWell.GravityCollapseListener collapseListener,
			PublisherAdView adView) {
			this.isGravityInfoAd = isGravityInfoAd;
			this.expandListener = expandListener;
			this.collapseListener = collapseListener;
			this.adView = adView;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			result.confirm();

			// The alert message is the creative HTML returned by getAd().
			if(isGravityInfoAd) {
				GravityWell.activateCreative(view.getContext().getApplicationContext(), message, adView);
			} else {
				view.loadDataWithBaseURL("http://i.publisher.example", message, "text/html", "UTF-8", null);
				view.setVisibility(View.VISIBLE);
				// Replacing the client stops the getAd() alert trigger from running again on the
				// newly loaded creative. The new client starts playback instead.
				view.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						DfpAdUtility.flexCommand(view, DfpAdUtility.FlexCommand.PLAY);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						return GravityWell.handleFlexUrl(url, view, expandListener, collapseListener);
					}
				});
			}
			return true;
		}
	}
	//endregion
}
