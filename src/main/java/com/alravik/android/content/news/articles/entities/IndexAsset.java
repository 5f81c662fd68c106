package com.alravik.android.content.news.articles.entities;

/**
 * This is the base class used for index assets.
 * Extends the asset (asset.java).
 */
public interface IndexAsset extends Asset {

    /**
     * Redeclared from Asset with the same contract. The same applies to getTitle().
     */
    public ContentType getContentType();

    public String getTitle();

    /**
     * Gets the additional info for this item.
     *
     * @return info (string)
     */
    public String getAdditionalInfo();

    /**
     * Gets the thumbnail url
     *
     * @return thumbnail (string)
     */
    public String getThumbnail();

}
