package com.alravik.android.content.news.articles.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A photo gallery: its slides and what is shown above them.
 */
public interface GalleryFeed extends Serializable {
    List<? extends Image> getSlides();
    String getTitle();
    boolean hasTitle();
    /**
     * The date as the feed gives it.
     */
    String getDate();
    long getId();
    Object getTag();
    void setTag(Object tag);
}
