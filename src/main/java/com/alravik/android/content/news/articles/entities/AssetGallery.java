package com.alravik.android.content.news.articles.entities;

import java.util.Calendar;

/**
 * This is the base class used for galleries.
 * Extends the asset.
 */
public interface AssetGallery extends Asset {

    /**
     * Gets the cst data
     *
     * @return cst
     */
    public String getCst();

    /**
     * Gets the date created
     *
     * @return created date
     */
    public Calendar getDateCreated();

    /**
     * Gets the date modified
     *
     * @return modified date
     */
    public Calendar getDateModified();

    /**
     * Gets the first slide url
     *
     * @return the url for the first slide
     */
    public String getFirstSlideUrl();

    /**
     * Gets the number of slides in the gallery
     *
     * @return number of gallery slides (string)
     */
    public String getSlideCount();

    /**
     * Gets gallery ssts
     *
     * @return gallery ssts
     */
    public Categorization getSsts();

    /**
     * Gets topic
     *
     * @return topic (string)
     */
    public String getTopic();

    /**
     * Gets popularity share count
     *
     * @return the share count
     */
    public String getShareCount();

    /**
     * Popularity type paired with getShareCount(). Both are strings, so a caller that needs a
     * numeric count has to parse it.
     */
    public String getPopularityType();
}
