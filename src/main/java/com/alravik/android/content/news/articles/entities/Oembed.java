package com.alravik.android.content.news.articles.entities;

/**
 * This is the base class used for Oembed, curated 3rd party embed content.
 * Extends the asset.
 *
 */
public interface Oembed extends Asset {

    /**
     * The type of this specific oembed [Ex: video]
     *
     * @return type (string)
     */
    public String getOriginalType();

    /**
     * The specific provider sourcing this oembed
     *
     * @return provider (string)
     */
    public String getProvider();

    /**
     * The general type of this oembed [Ex: embedded]
     *
     * @return type (string)
     */
    public String getType();

    /**
     * The height of this display.
     *
     * @return height
     */
    public int getHeight();

    /**
     * The width of this display.
     *
     * @return width
     */
    public int getWidth();

    /**
     * The html for this oembed element.
     *
     * @return html string
     */
    public String getHtml();

    /**
     * The url for this oembed element.
     *
     * @return url string
     */
    public String getUrl();

}
