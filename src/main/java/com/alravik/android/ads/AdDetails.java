package com.alravik.android.ads;

import com.alravik.android.ads.entities.AdConfiguration;
import com.google.android.gms.ads.AdSize;

import java.util.List;

/**
 * A banner slot's sizes, from the ad configuration's bucket for the screen size, and the ad
 * unit DfpAdUtility builds for it.
 */
public class AdDetails {

    private final AdSize[] adSizes;

    private String adUnit;

    /**
     * A bucket or position the configuration lacks gives no sizes, so nothing is requested.
     */
    public AdDetails(AdConfiguration ac, String screenSize, String position) {
        AdConfiguration.DeviceBucket bucket = ac.getDeviceBucket(screenSize);
        AdConfiguration.DeviceBucket.PositionSizes positionSizes = bucket == null ? null : ac.getPositionSizes(bucket, position);
        List<AdConfiguration.Dimension> sizes = positionSizes == null ? null : positionSizes.getSizes();
        if (sizes == null) {
            adSizes = new AdSize[0];
        } else {
            adSizes = new AdSize[sizes.size()];
            for (int i = 0; i < adSizes.length; i++) {
                adSizes[i] = new AdSize(sizes.get(i).getWidth(), sizes.get(i).getHeight());
            }
        }
    }

    public AdSize[] getAdSizes() {
        return adSizes;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }
}
