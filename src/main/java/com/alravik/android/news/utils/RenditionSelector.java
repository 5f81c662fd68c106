package com.alravik.android.news.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import com.alravik.android.content.news.articles.entities.Rendition;
import com.alravik.android.content.news.articles.entities.Video;

import java.util.List;

public class RenditionSelector {

    /**
     * Picks the rendition to play by bit rate: the highest on an unmetered connection such as
     * Wi-Fi, the lowest on a metered one. Audio-only renditions are skipped; null when none is left.
     */
    public static Rendition pickRenditionOnBitrate(Video video, Context context) {
        List<? extends Rendition> renditions = video.getRenditions();
        if (renditions == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean metered = cm == null || cm.isActiveNetworkMetered();
        Rendition picked = null;
        for (Rendition rendition : renditions) {
            if (rendition.isAudioOnly()) {
                continue;
            }
            if (picked == null || (metered ? rendition.getEncodingRate() < picked.getEncodingRate()
                    : rendition.getEncodingRate() > picked.getEncodingRate())) {
                picked = rendition;
            }
        }
        return picked;
    }
}
