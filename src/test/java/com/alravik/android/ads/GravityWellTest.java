/*
 * Checks the gravity info ad call twice with a recording listener. The first call should miss on
 * the "gravity_info" position once the main looper runs. The second, with the frequency cap
 * reached, should miss at once without idling. First the JSON configuration is parsed and one
 * named size is checked.
 */
package com.alravik.android.ads;

import android.app.Activity;
import android.os.Looper;

import com.alravik.android.ads.impl.AdConfigurationImpl;
import com.alravik.android.content.utils.prefs.PreferencesManager;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash waits on the gravity info ad: it hears "no ad" from DFP (the ad stand-in never
 * fills) for the high-impact slot, and at once when the frequency cap is reached.
 */
@RunWith(RobolectricTestRunner.class)
public class GravityWellTest {

    /**
     * The "normal" bucket has two positions. Only gravity_info is marked high-impact, with a
     * single 1x1 size. Section_front's second size, "fluid", is the one checked below.
     */
    private static final String CONFIG = "{\"frontMinimumStoriesForAd\":3,\"frontAdAfterStoryNumber\":3,"
            + "\"articleMinimumParagraphsForAd\":4,\"articleAdAfterParagraphNumber\":3,\"inlineGalleryFirstAdAfterSlideNumber\":4,"
            + "\"inlineGalleryAdFrequency\":6,\"fullscreenGalleryFirstAdAfterSlideNumber\":4,\"fullscreenGalleryAdFrequency\":6,"
            + "\"prodNetworkCode\":\"0000\",\"adUnitPrefix\":\"news-phone\",\"commonAdUnitIds\":{},"
            + "\"deviceBuckets\":[{\"bucket\":\"normal\",\"adUnitProduct\":\"phone\",\"positionSizes\":["
            + "{\"position\":\"section_front\",\"sizes\":[\"320x50\",\"fluid\"],\"adLayout\":\"320x50\"},"
            + "{\"position\":\"gravity_info\",\"sizes\":[\"1x1\"],\"isHighImpact\":true}]}],"
            + "\"gravityAd\":{\"configUrl\":\"http://ads.news.example/gravity\",\"enabled\":true,\"clearCache\":false,"
            + "\"maxDownloads\":3,\"allowCellularMasterSwitch\":true,\"allowCellularMaxSizeKb\":500}}";

    @Test
    @SuppressWarnings("unchecked")
    public void infoAdCallAsksTheHighImpactSlotUnlessTheFrequencyCapIsReached() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Jackson reads the JSON into a plain Map, and transform turns that into the typed
        // configuration.
        AdConfigurationImpl config = new AdConfigurationImpl().transform(new ObjectMapper().readValue(CONFIG, Map.class));
        // a size named rather than measured ("fluid") reads as -1 by -1
        assertEquals(-1, config.getPositionSizes(config.getDeviceBucket("normal"), "section_front").getSizes().get(1).getHeight());
        // Holds the ad id of each miss in arrival order, so index 0 is the first call's miss.
        final List<String> notRetrieved = new ArrayList<>();
        DfpAdUtility.DfpRequestListener listener = new DfpAdUtility.DfpRequestListener() {
            @Override
            public void onAdRetrieved(String content) {
            }

            @Override
            public void onAdNotRetrieved(String adId) {
                notRetrieved.add(adId);
            }
        };

        // The first call must report nothing synchronously; its miss is only delivered when the
        // queued main-looper work runs.
        GravityWell.makeGravityInfoAdCall(activity, config, listener);
        assertEquals(0, notRetrieved.size());
        // Without this idle the list would still be empty and get(0) would throw.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("gravity_info", notRetrieved.get(0));

        // A cap of 1 with a counter already at 1 and an expiry a minute ahead makes the cap
        // reached and still in force.
        PreferencesManager.setGravityFrequencyCap(activity, 1);
        PreferencesManager.setGravityFrequencyCapCounter(activity, 1);
        PreferencesManager.setGravityFrequencyCapExpirationTimestamp(activity, System.currentTimeMillis() + 60000);
        GravityWell.makeGravityInfoAdCall(activity, config, listener);
        // The count reaches 2 with no idle, so this miss was delivered synchronously during the
        // call.
        assertEquals(2, notRetrieved.size());
    }
}
