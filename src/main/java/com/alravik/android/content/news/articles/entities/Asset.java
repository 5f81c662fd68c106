package com.alravik.android.content.news.articles.entities;

/**
 * This is the base class used for assets
 */
public interface Asset extends Content {

     /**
     * Gets the content type for this entities
     */
    public ContentType getContentType();

    /**
     * Gets the asset sst
     *
     * @return the sst info
     */
    public Categorization getSsts();

    /**
     * Gets the status
     *
     * @return the status
     */
    public String getStatus();

    /**
     * Gets the title
     *
     * @return the title
     */
    public String getTitle();

    /**
     * Numeric id. Article.getAsset(long) looks assets up by this value, and an article's thumbnail
     * asset is the kept asset whose id equals its thumbnail asset id.
     */
    public long getId();

    /**
     * Gets the position
     *
     * @return the position
     */
    public String getPosition();

    /**
     * Gets the short url
     *
     * @return short url link
     */
    public String getShortUrl();
}
