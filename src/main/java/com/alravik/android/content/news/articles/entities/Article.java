package com.alravik.android.content.news.articles.entities;

import java.util.Calendar;
import java.util.List;

/**
 * Represents an Article entities object
 */

public interface Article extends Content {

    /**
     * Gets the author
     *
     * @return author name
     */
    public String getAuthor();

    /**
     * Gets the url
     *
     * @return url
     */
    public String getUrl();

    /**
     * Gets about info
     *
     * @return about
     */
    public String getAbout();

    /**
     * Gets an Asset entities object from its id
     *
     * @param id the asset unique identifier
     * @return Asset specified
     */
    public Asset getAsset(long id);

    /**
     * Gets assets
     *
     * @return assets
     */
    public List<? extends Asset> getAssets();

    /**
     * Gets body
     *
     * @return body
     */
    public String getBody();

    /**
     * Gets body elements (text/asset references)
     *
     * @return body elements
     */
    public List<? extends BodyElement> getBodyElements();

    /**
     * Gets the content type associated with this content object.
     */
    public ContentType getContentType();

    /**
     * Gets copyright info
     *
     * @return copyright
     */
    public String getCopyright();

    /**
     * Gets cst data
     *
     * @return cst
     */
    public String getCst();

    /**
     * Gets the date created
     *
     * @return date created
     */
    public Calendar getDateCreated();

    /**
     * Gets the date modified
     *
     * @return date modified
     */
    public Calendar getDateModified();

    /**
     * Gets the description
     *
     * @return description
     */
    public String getDescription();

    /**
     * Gets the first asset
     *
     * @return first asset
     */
    public Asset getFirstAsset();

    /**
     * Returns the id for this article
     */
    public long getId();

    /**
     * Gets the section data
     *
     * @return section data
     */
    public String getSection();

    /**
     * Gets the series info
     *
     * @return series
     */
    public String getSeries();

    /**
     * Gets short url
     *
     * @return shortUrl
     */
    public String getShortURL();

    /**
     * Gets the source organization
     *
     * @return source organization
     */
    public String getSourceOrganization();

    /**
     * Gets the thumbnail asset
     *
     * @return thumbnail
     */
    public Asset getThumbnailAsset();

    /**
     * Gets the ssts info
     *
     * @return ssts
     */
    public Categorization getSsts();

    /**
     * Gets subsection info
     *
     * @return subsection
     */
    public String getSubsection();

    /**
     * Display name for the taxonomy entity. In AbstractArticle it has no setter and is copied from
     * the ssts categorization by transform(), so it stays null until transform() runs.
     */
    public String getTaxonomyEntityDisplayName();

    /**
     * Gets object that can be assigned to the tag to hold
     * anything like a view, pointer, whatever..
     *
     */
    public Object getTag();

    /**
     * Gets the title
     *
     * @return title
     */
    public String getTitle();

    /**
     * Gets topic
     *
     * @return topic
     */
    public String getTopic();

    /**
     * Checks to see if there is about info
     *
     * @return true if yes, false otherwise
     */
    public boolean hasAbout();



    /**
     * Checks to see if there is description info
     *
     * @return true if yes, false otherwise
     */
    public boolean hasDescription();

    /**
     * Checks to see if there is author info
     *
     * @return true if yes, false otherwise
     */
    public boolean hasAuthor();

    /**
     * Checks to see if there is a video asset
     *
     * @return true if yes, false otherwise
     */
    public boolean hasVideo();

    /**
     * Sets the tag
     */
    public void setTag(Object tag);


    /**
     * Share count as a string, not a number. AbstractArticle starts it as "" and changes it only
     * through setPopularity, so it is never null there unless the popularity's count is null.
     */
    public String getShareCount();

    /**
     * Popularity type paired with getShareCount(). In AbstractArticle it starts as "" and changes
     * only with the count.
     */
    public String getPopularityType();

    /**
     * Primary tag. AbstractArticle.transform() puts an empty TagImpl in place of a missing one, so
     * after transform() it is non-null unless it is set to null again.
     */
    public Tag getPrimaryTag();
}
