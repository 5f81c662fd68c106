package com.alravik.android.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.utils.prefs.PreferencesManager;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * High-impact ("gravity") ads. The info ad call asks DFP, through the slot the ad configuration
 * marks as high impact, which of the cached creatives to show; the creative the answer names
 * becomes the active one until the screen stops. A frequency cap, kept in the library
 * preferences, limits how often a creative is activated.
 */
public class GravityWell {

    private static final String LOG_TAG = GravityWell.class.getSimpleName();

    /**
     * Flex creatives ask to grow or shrink by navigating to these URLs.
     */
    private static final String EXPAND_URL = "gravity://expand";
    private static final String COLLAPSE_URL = "gravity://collapse";

    public interface GravityExpandListener {
        void onGravityExpand();
    }

    public interface GravityCollapseListener {
        void onGravityCollapse();
    }

    private static AdConfiguration adConfiguration;

    /**
     * Keeps the pending info ad request alive; DfpAdRetriever holds its listener weakly.
     */
    private static DfpAdRetriever infoAdRetriever;

    private static String activeCreative;

    private static PublisherAdView activeCreativeAdView;

    public static void setAdConfiguration(AdConfiguration ac) {
        adConfiguration = ac;
    }

    /**
     * Requests the info ad for the high-impact slot (with the configuration last set when none is
     * given). When gravity ads are off, no slot is high
     * impact or the frequency cap is reached, the listener (if any) hears at once that no ad came.
     */
    public static void makeGravityInfoAdCall(Activity activity, AdConfiguration ac, DfpAdUtility.DfpRequestListener listener) {
        Context context = activity.getApplicationContext();
        if (ac == null) {
            ac = adConfiguration;
        }
        String position = ac == null ? null : findHighImpactPosition(context, ac);
        if (position == null || ac.getGravityAdConfig() == null || !ac.getGravityAdConfig().isEnabled()
                || isFrequencyCapReached(context)) {
            Log.d(LOG_TAG, "No gravity info ad call, position: " + position);
            if (listener != null) {
                listener.onAdNotRetrieved(position);
            }
            return;
        }
        AdParams adParams = new AdParams(DfpAdUtility.PageTypes.FRONT.toString().toLowerCase(Locale.US));
        infoAdRetriever = new DfpAdRetriever(activity, ac, position, DfpAdUtility.NO_CST, adParams, listener, false, "GravityInfo");
        infoAdRetriever.getGravityInfoAd(TextUtils.join(",", PreferencesManager.getGravityCacheIds(context)));
    }

    private static String findHighImpactPosition(Context context, AdConfiguration ac) {
        AdConfiguration.DeviceBucket bucket = DfpAdUtility.getAdBucket(context, ac);
        if (bucket != null && bucket.getPositionSizes() != null) {
            for (AdConfiguration.DeviceBucket.PositionSizes ps : bucket.getPositionSizes()) {
                if (ps.getIsHighImpact()) {
                    return ps.getPosition();
                }
            }
        }
        return null;
    }

    /**
     * A cap of -1 (unset) or 0 means no cap. Once the cap's period has passed the count starts
     * again.
     */
    private static boolean isFrequencyCapReached(Context context) {
        int cap = PreferencesManager.getGravityFrequencyCap(context);
        if (cap <= 0) {
            return false;
        }
        if (System.currentTimeMillis() > PreferencesManager.getGravityFrequencyCapExpirationTimestamp(context)) {
            PreferencesManager.setGravityFrequencyCapCounter(context, 0);
            return false;
        }
        return PreferencesManager.getGravityFrequencyCapCounter(context) >= cap;
    }

    /**
     * Makes the creative the info ad named the active one, counts its impression and adds it to
     * the frequency cap's count (the first count of a period starts the period).
     */
    public static void activateCreative(Context context, String creativeHtml, PublisherAdView adView) {
        activeCreative = creativeHtml;
        activeCreativeAdView = adView;
        if (adView != null) {
            adView.recordManualImpression();
        }
        int counter = Math.max(0, PreferencesManager.getGravityFrequencyCapCounter(context));
        if (counter == 0) {
            int minutes = Math.max(0, PreferencesManager.getGravityFrequencyCapExpiration(context));
            PreferencesManager.setGravityFrequencyCapExpirationTimestamp(context, System.currentTimeMillis() + minutes * 60000L);
        }
        PreferencesManager.setGravityFrequencyCapCounter(context, counter + 1);
        Log.d(LOG_TAG, "Gravity creative activated");
    }

    public static void deactivateCreative() {
        activeCreative = null;
        activeCreativeAdView = null;
    }

    /**
     * Called when a screen stops: the active creative is dropped and its ad view destroyed.
     */
    public static void pushActiveCreativeSelfDestructButton() {
        if (activeCreativeAdView != null) {
            activeCreativeAdView.destroy();
        }
        deactivateCreative();
        infoAdRetriever = null;
    }

    /**
     * Drops the active creative; with clearCache also forgets the cached creatives and the cap's
     * count.
     */
    public static void cleanUp(Context context, boolean clearCache) {
        pushActiveCreativeSelfDestructButton();
        if (clearCache) {
            PreferencesManager.setGravityCacheIds(context, new ArrayList<String>());
            PreferencesManager.setGravityFrequencyCapCounter(context, 0);
        }
    }

    /**
     * Handles a URL a flex creative navigates to. Returns true when it was an expand or collapse
     * request, which then goes to the matching listener.
     */
    public static boolean handleFlexUrl(String url, WebView webView, GravityExpandListener expandListener,
                                        GravityCollapseListener collapseListener) {
        if (url == null) {
            return false;
        }
        if (url.startsWith(EXPAND_URL)) {
            if (expandListener != null) {
                expandListener.onGravityExpand();
            }
            return true;
        }
        if (url.startsWith(COLLAPSE_URL)) {
            if (collapseListener != null) {
                collapseListener.onGravityCollapse();
            }
            return true;
        }
        return false;
    }
}
