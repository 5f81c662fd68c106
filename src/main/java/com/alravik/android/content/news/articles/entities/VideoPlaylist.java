package com.alravik.android.content.news.articles.entities;

import java.util.Calendar;
import java.util.List;

/**
 * An asset that holds child assets. AbstractArticle.transform() keeps assets of type
 * VIDEO_PLAYLIST, so a playlist can appear in an article's asset list.
 */
public interface VideoPlaylist extends Asset {

    /**
     * Returns the children assets of this asset
     *
     * @return children assets of this asset
     */
    public List<? extends Asset> getAssetVideos();

    /**
     * Protection state as a plain string. This interface sets no limits on its values.
     */
    public String getContentProtectionState();

    /**
     * @return the content type this object represents
     */
    public Content.ContentType getContentType();

    /**
     * Gets the date that this entities was created.
     *
     * @return date created
     */
    public Calendar getDateCreated();

    /**
     * Gets the description
     *
     * @return description (string)
     */
    public String getDescription();

    /**
     * Redeclared from Content. This is the id that Article.getAsset(long) matches on.
     */
    public long getId();

    /**
     * Gets the image url
     *
     * @return image url (string)
     */
    public String getImageUrl();

    /**
     * Gets the section type for this entities
     *
     * @return section type
     */
    public String getSection();

    /**
     * Gets the short url
     *
     * @return short url (string)
     */
    public String getShortUrl();

    /**
     * Gets the sub section type for this entities
     *
     * @return section type
     */
    public String getSubSection();

    /**
     * Gets the title
     *
     * @return title (string)
     */
    public String getTitle();

    /**
     * Gets the url
     *
     * @return url (string)
     */
    public String getUrl();


}
