package com.alravik.android.content.news.articles.entities;

import java.util.Calendar;
import java.util.List;

/**
 * This is the base class used for videos.
 * Extends the asset.
 */
public interface Video extends Asset {

    /**
     * Gets if ads are enabled for this video asset.
     * @return true if ads are enabled.
     */
    public Boolean getAdsEnabled();

    /**
     * Gets this video's id in the brightcove service.
     * @return brightcove id.
     */
    public String getBrightcoveId();

    /**
     * Gets the credit for this video.
     * @return The credit.
     */
    public String getCredit();

    /**
     * Gets the url for the specified crop.
     *
     * @param name      Name of the crop.
     *
     * @return          Url for the crop.
     */
    public String getCrop(String name);

    /**
     * Gets the cst data
     *
     * @return cst data
     */
    public String getCst();

    /**
     * Gets the date created
     *
     * @return date created
     */
    public Calendar getDateCreated();

    /**
     * Gets the duration/length
     *
     * @return the length of the video
     */
    public String getLength();

    /**
     * Gets popularity share count
     *
     * @return the share count
     */
    public String getShareCount();

    /**
     * Gets the short description for this video.
     * @return The description.
     */
    public String getShortDescription();

    /**
     * Gets the source url for the gif
     *
     * @return the gif url
     */
    public String getGifUrl();

    /**
     * Gets the source url for the still img
     *
     * @return the image url
     */
    public String getStillUrl();

    /**
     * Gets the source of this video's content.
     * @return the source url.
     */
    public String getSource();

    /**
     * Gets the tags
     *
     * @return tags
     */
    public String getTags();

    /**
     * Gets the thumbnail url
     *
     * @return the thumbnail url
     */
    public String getThumbnail();

    /**
     * Gets the url of this video's still image.
     *
     * @return The url of this video's still image.
     */
    public String getVideostill();

    /**
     * Gets the list of renditions for this video.
     *
     * @return  The list of renditions.
     */
    public List<? extends Rendition> getRenditions();

    /**
     *  Gets the web url for this video.
     * @return  The web url.
     */
    public String getWebUrl();

    /**
     * Popularity type paired with getShareCount(). Both are strings, so a caller needing a numeric
     * count must parse it.
     */
    public String getPopularityType();

    /**
     * Primary tag of the video. It is the same Tag type that Article.getPrimaryTag() returns.
     */
    public Tag getPrimaryTag();

}
