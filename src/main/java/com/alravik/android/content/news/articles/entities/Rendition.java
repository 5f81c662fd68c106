package com.alravik.android.content.news.articles.entities;

import java.io.Serializable;

/**
 * One encoding of a video.
 */
public interface Rendition extends Serializable {
    String getUrl();
    /**
     * Bits per second, or -1 when the feed gives none.
     */
    long getEncodingRate();
    boolean isAudioOnly();
}
