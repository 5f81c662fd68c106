/*
 * Holds one article that Jackson builds from JSON through the annotated setters, and then
 * normalizes it in transform(), which must run before the derived getters mean anything. Before
 * transform(), section, subsection, the display name, the has-flags and thumbnailAsset keep their
 * defaults, and assets still holds every asset type from the payload. transform() needs the
 * categorization set through setSsts, fills empty defaults for text fields, keeps only the
 * supported asset types and resolves the thumbnail by id. The raw date strings and the first asset
 * id have annotated getters, so the object can be written back out under the same JSON names.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.BodyElement;
import com.alravik.android.content.news.articles.entities.BreakingNewsArticle;
import com.alravik.android.content.news.articles.entities.Categorization;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.ContentModule;
import com.alravik.android.content.news.articles.entities.Tag;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.CalendarDateTimeUtility;
import com.alravik.android.utils.GeneralUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Unknown JSON fields are skipped during deserialization instead of failing it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AbstractArticle
implements Article, BreakingNewsArticle, ContentModule, Transformable {
    protected long id;
    protected String headline;
    protected String alternativeHeadline;
    protected String shortHeadline;
    protected String author;
    protected String body;
    protected String description;
    protected String copyright;
    protected String sourceOrg;
    protected String url;
    protected String[] storyhighlights;
    protected String about;
    protected long breakingNewsId;
    /**
     * Id received under "firstAsset"; it stays 0 when the payload omits it or sends 0.
     */
    protected long firstAssetId;
    protected String series;
    protected String topic;

    protected String shortUrl;

    protected String cst;

    protected String section;

    protected String subsection;
    private String taxonomyEntityDisplayName;
    protected Calendar dateModified;
    protected Calendar dateCreated;
    /**
     * Compared against each kept asset's id in transform() to pick thumbnailAsset; it is 0 when no
     * thumbnail id was given.
     */
    protected long thumbnailAssetId;
    /**
     * These flags are set only in transform() and read false before it runs.
     */
    protected boolean hasAbout;
    protected boolean hasAuthor;
    protected boolean hasDescription;
    protected boolean hasVideo;

    /**
     * Is there something super clever you'd like to do with this entity?
     * Have it point to a View, or an Integer, or a different Article... that's up to you.
     */
    public Object tag;

    /**
     * Both start as "" and change only through setPopularity.
     */
    private String shareCount = "";
    private String popularityType = "";
    /**
     * The date text exactly as received, returned by the raw getters so serialization writes the
     * same string back.
     */
    private String rawDateModified;
    private String rawDateCreated;

    /**
     * The deserialized list of assets from the JSON payload; narrowed to the
     * supported asset types by transform().
     */
    protected List<AssetImpl> assets;

    protected List<Asset> transformedAssets;

    protected Asset thumbnailAsset;

    /**
     * Filled from "ssts"; transform() rejects the article without it and copies section,
     * subsection and display name from it.
     */
    protected Categorization categorization;

    private Tag primaryTag;


    /**
     * Gets about info
     *
     * @return about
     */
    @Override
    public String getAbout() {
        return this.about;
    }

    /**
     * Scans the asset list in order and returns the first asset whose id matches, or null when
     * none does. After transform() only the supported types remain, so the id of a dropped asset
     * also yields null. The list must be set, since the loop reads it directly.
     */
    @Override
    public Asset getAsset(long id) {
        Asset foundAsset = null;

        for(Asset asset : this.getAssets()) {
            if (asset.getId() == id) {
                foundAsset = asset;
                break;
            }
        }

        return foundAsset;
    }

    /**
     * Gets the assets
     *
     * @return assets
     */
    @Override
    public List<? extends Asset> getAssets() {
        return this.assets;
    }

    /**
     * Gets body
     *
     * @return body
     */
    @Override
    public String getBody() {
        return this.body;
    }

    /**
     * Gets the description
     *
     * @return description
     */
    @Override
    public String getDescription() {
        return this.description;
    }

    /**
     * Gets the author
     *
     * @return author
     */
    @Override
    public String getAuthor() {
        return this.author;
    }

    /**
     * Gets copyright info
     *
     * @return copyright
     */
    @Override
    public String getCopyright() {
        return this.copyright;
    }

    /**
     * Gets cst data
     *
     * @return cst
     */
    @Override
    public String getCst() {
        return this.cst;
    }

    /**
     * alternative Headline
     */
    public String getAlternativeHeadline() {
        return alternativeHeadline;
    }

    @JsonIgnore
    @Override
    public Asset getFirstAsset() {
        return (this.assets != null && this.assets.size() > 0)
                ? this.assets.get(0)
                : null;
    }

    @JsonIgnore
    @Override
    public Asset getThumbnailAsset() {
        return thumbnailAsset;
    }

    /**
     * Gets the headline
     *
     * @return headline
     */
    public String getHeadline() {
        return this.headline;
    }

    /**
     * Gets the id
     *
     * @return id
     */
    @Override
    public long getId() {
        return this.id;
    }

    /**
     * Separate from getId and filled from the "breakingNewsId" JSON property.
     */
    @Override
    public long getBreakingNewsId() {
        return this.breakingNewsId;
    }

    /**
     * date modified
     *
     * @return date modified
     */
    @Override
    public Calendar getDateModified() {
        return this.dateModified;
    }

    /**
     * date created
     *
     * @return date created
     */
    @Override
    public Calendar getDateCreated() {
        return this.dateCreated;
    }


    /**
     * @return section
     */
    @Override
    public String getSection() {
        return this.section;
    }

    /**
     * Gets the series info
     *
     * @return series
     */
    @Override
    public String getSeries() {
        return this.series;
    }

    /**
     * Gets short url info
     *
     * @return short url
     */
    @Override
    public String getShortURL() {
        return this.shortUrl;
    }

    /**
     * Gets sourceOrg info
     *
     * @return source organization
     */
    @Override
    public String getSourceOrganization() {
        return this.sourceOrg;
    }

    /**
     * Gets the ssts info
     *
     * @return ssts
     */
    @Override
    public Categorization getSsts() { return this.categorization; }

    public String[] getStoryhighlights() {
        return this.storyhighlights;
    }

    /**
     * @return subsection
     */
    @Override
    public String getSubsection() {
        return this.subsection;
    }

    @Override
    public String getTaxonomyEntityDisplayName() {
        return this.taxonomyEntityDisplayName;
    }

    /**
     * Gets the tag object
     *
     * @return tag
     */
    @Override
    public Object getTag() {
        return this.tag;
    }

    /**
     * Gets the title
     *
     * @return title
     */
    @Override
    public String getTitle() {
        // The title is the short headline, not headline; after transform() it is "" rather than
        // null when missing.
        return this.shortHeadline;
    }

    /**
     * Gets article topic
     *
     * @return topic
     */
    @Override
    public String getTopic() {
        return this.topic;
    }

    /**
     * Gets url info
     *
     * @return url
     */
    @Override
    public String getUrl() {
        return this.url;
    }

    /**
     * @return hasAbout
     */
    @Override
    public boolean hasAbout() {
        return this.hasAbout;
    }

    /**
     * @return hasDescription
     */
    @Override
    public boolean hasDescription() {
        return this.hasDescription;
    }

    /**
     * @return hasAuthor
     */
    @Override
    public boolean hasAuthor() {
        return this.hasAuthor;
    }

    /**
     * Sets about info
     *
     * @param about
     */
    public void setAbout(String about) {
        this.about = about;
    }

    /**
     * Sets assets
     *
     * @param aAssets
     */
    @JsonProperty("assets")
    public void setAssets(List<AssetImpl> aAssets) {
        this.assets = aAssets;
    }

    /**
     * sets description
     *
     * @param description
     */
    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * sets author
     *
     * @param author
     */
    @JsonProperty("author")
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * sets the copyright info
     *
     * @param copyright
     */
    @JsonProperty("copyright")
    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    /**
     * sets the cst data
     *
     * @param cst
     */
    @JsonProperty("cst")
    public void setCst(String cst) {
        this.cst = cst;
    }


    /**
     * sets alternativeHeadline
     *
     * @param aHeadline
     */
    @JsonProperty("alternativeHeadline")
    public void setAlternativeHeadline(String aHeadline) {
        this.alternativeHeadline = aHeadline;
    }

    /**
     * Sets the first asset id, ignoring zero.
     *
     * @param assetId first asset id
     */
    @JsonProperty("firstAsset")
    public void setFirstAsset(Long assetId)
    {
        // Takes a boxed Long so a JSON null can arrive; null and 0 are ignored, leaving any
        // earlier value (default 0) in place.
        if (assetId != null && assetId.longValue() != 0)
        {
            this.firstAssetId = assetId.longValue();
        }
    }

    /**
     * Shares the "firstAsset" name with the setter so serialization writes the id back under the
     * same key.
     */
    @JsonProperty("firstAsset")
    public long getFirstAssetId()
    {
        return this.firstAssetId;
    }


    /**
     * Sets the thumbnail asset id, ignoring null and zero.
     *
     * @param assetId thumbnail asset id
     */
    @JsonProperty("thumbnailAsset")
    public void setThumbnailAsset(Long assetId) {
        // Same rule as setFirstAsset: null and 0 leave the current id, default 0, unchanged.
        if (assetId != null && assetId.longValue() != 0) {
            this.thumbnailAssetId = assetId.longValue();
        }
    }

    public long getThumbnailAssetId() {
        return this.thumbnailAssetId;
    }


    /**
     * sets headline
     *
     * @param headline
     */
    @JsonProperty("headline")
    public void setHeadline(String headline) {
        this.headline = headline;
    }

    /**
     * sets Id
     *
     * @param id
     */
    @JsonProperty("id")
    public void setId(long id) {
        this.id = id;
    }

    @JsonProperty("breakingNewsId")
    public void setBreakingNewsId(long id) {
        this.breakingNewsId = id;
    }

    /**
     * sets dateModified
     *
     * @param dateTime
     */
    @JsonProperty("dateModified")
    public void setDateModified(String dateTime) {
        // The raw text is stored before parsing so getRawDateModified can return it as received.
        this.rawDateModified = dateTime;
        this.dateModified = CalendarDateTimeUtility.convertDatabaseFormatDateTimeToCalendar(dateTime);
        CalendarDateTimeUtility.convertCalendarToArticlesAPIDataFormat(this.dateModified);
    }

    @JsonProperty("dateModified")
    public String getRawDateModified() {
        // When no raw text was stored, the string is rebuilt from the Calendar and cached, so
        // later calls return the same value.
        if (this.rawDateModified == null) {
            this.rawDateModified = CalendarDateTimeUtility.convertCalendarToArticlesAPIDataFormat(this.dateModified);
        }

        return this.rawDateModified;
    }

    /**
     * sets dateCreated
     *
     * @param dateTime
     */
    @JsonProperty("dateCreated")
    public void setDateCreated(String dateTime) {
        this.rawDateCreated = dateTime;
        this.dateCreated = CalendarDateTimeUtility.convertDatabaseFormatDateTimeToCalendar(dateTime);
    }

    @JsonProperty("dateCreated")
    public String getRawDateCreated() {
        if (this.rawDateCreated == null) {
            // Same lazy rebuild and caching as getRawDateModified, using dateCreated.
            this.rawDateCreated = CalendarDateTimeUtility.convertCalendarToArticlesAPIDataFormat(this.dateCreated);
        }

        return this.rawDateCreated;
    }

    @JsonProperty("series")
    public void setSeries(String series) {
        this.series = series;
    }

    @JsonProperty("shortHeadline")
    public void setShortHeadline(String shortHeadline) {
        this.shortHeadline = shortHeadline;
    }

    @JsonProperty("shortHeadline")
    public String getShortHeadline() {
        return this.shortHeadline;
    }

    @JsonProperty("shortUrl")
    public void setShortUrl(String url) {
        this.shortUrl = url;
    }

    public void setSourceOrganization(String source) {
        this.sourceOrg = source;
    }

    /**
     * Add the ssts to this object
     *
     * @param ssts
     */
    @JsonProperty("ssts")
    public void setSsts(CategorizationImpl ssts) {
        this.categorization = ssts;
    }

    /**
     * Set's the story highlights
     *
     * @param storyhighlights
     */
    @JsonProperty("storyHighlights")
    public void setStoryHighlights(String[] storyhighlights) {
        this.storyhighlights = storyhighlights;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @JsonProperty("topic")
    public void setTopic(String topic) {
        this.topic = topic;
    }

    @JsonProperty("url")
    public void setUrl(String aUrl) {
        this.url = aUrl;
    }

    /**
     * Checks whether the article has a video asset
     *
     * @return hasVideo
     */
    @Override
    public boolean hasVideo() {
        return this.hasVideo;
    }

    /**
     * Copies the count and type into the two string fields; popularity must not be null, since
     * both getters are called on it.
     */
    public void setPopularity(Popularity popularity) {

        this.shareCount = popularity.getCount();
        this.popularityType = popularity.getType();
    }

    @Override
    public String getShareCount() {
        return shareCount;
    }

    @Override
    public String getPopularityType() {
        return popularityType;
    }

    @Override
    public Tag getPrimaryTag() {
        return this.primaryTag;
    }

    /**
     * Bound to the snake-case key "primary_tag"; transform() replaces a missing tag with an empty
     * TagImpl.
     */
    @JsonProperty("primary_tag")
    public void setPrimaryTag(final TagImpl tag) {
        this.primaryTag = tag;
    }


    // Transformations needed by all articles.
    @Override
    public void transform() throws InvalidEntityException {
        // This check comes first because the lines below dereference categorization; an article
        // without ssts is rejected before any field changes.
        if (this.getSsts() == null) {
            throw new InvalidEntityException("Article has no SSTS");
        }

        this.about = GeneralUtilities.extraNullChecker(this.about);
        // The flag is taken after cleanup but before the "" substitution, so it records whether a
        // value came in while the getter still never returns null. For example, a missing about
        // gives hasAbout false and about "".
        this.hasAbout = this.about != null;
        this.about = (this.about == null) ? "" : this.about;

        this.author = GeneralUtilities.extraNullChecker(this.author);
        this.hasAuthor = this.author != null;
        this.author = (this.author == null) ? "" : this.author;

        this.copyright = GeneralUtilities.nullToEmpty(this.copyright);
        this.headline = GeneralUtilities.nullToEmpty(this.headline);
        this.shortHeadline = GeneralUtilities.nullToEmpty(this.shortHeadline);
        // These three fields are overwritten from the categorization, so values set earlier are
        // replaced.
        this.section = this.categorization.getSection();
        this.subsection = this.categorization.getSubsection();
        this.taxonomyEntityDisplayName = this.categorization.getTaxonomyEntityDisplayName();
        this.url = GeneralUtilities.sanitizeUrlString(this.url);
        this.shortUrl = GeneralUtilities.sanitizeUrlString(this.shortUrl);

        // cst alone goes through emptyToNull rather than nullToEmpty.
        this.cst = GeneralUtilities.emptyToNull(this.cst);

        this.topic = GeneralUtilities.nullToEmpty(this.topic);
        this.series = GeneralUtilities.nullToEmpty(this.series);

        this.description = GeneralUtilities.extraNullChecker(this.description);
        // Same pattern as about and author: the flag is taken first, then a missing description
        // becomes "".
        this.hasDescription = (this.description != null) ? true : false;
        this.description = (this.description == null) ? "" : this.description;

        // Build a new list distinct from the original one
        List<AssetImpl> returnAssetList = new ArrayList<AssetImpl>();

        // Keep only the supported asset types, noting the thumbnail asset and whether a video is present
        if (this.assets != null) {
            for (AssetImpl asset : assets) {
                // Keeps PHOTOS, VIDEO, IMAGE, PULLQUOTE, OEMBED and VIDEO_PLAYLIST and drops every
                // other type, such as TEXT, AD, EXTERNAL_URL or UNKNOWN. For example, assets IMAGE
                // id 5, AD id 6 and VIDEO id 7 with thumbnailAssetId 6 give the list [5, 7] and
                // hasVideo true, and thumbnailAsset stays null because asset 6 was dropped.
                if (asset.getContentType() == ContentType.PHOTOS
                        || asset.getContentType() == ContentType.VIDEO
                        || asset.getContentType() == ContentType.IMAGE
                        || asset.getContentType() == ContentType.PULLQUOTE
                        || asset.getContentType() == ContentType.OEMBED
                        || asset.getContentType() == ContentType.VIDEO_PLAYLIST) {
                    returnAssetList.add(asset);

                    // There is no break, so if kept assets share the thumbnail id, the last one
                    // wins; the thumbnail is chosen only from kept assets.
                    if (asset.getId() == this.thumbnailAssetId) {
                        this.thumbnailAsset = asset;
                    }

                    if (asset.getContentType() == ContentType.VIDEO) {
                        // Set as soon as any kept asset is a VIDEO.
                        this.hasVideo = true;
                    }
                }
            }
        }

        // Ensure a non-null primary tag
        if (primaryTag == null) {
            // Makes getPrimaryTag return an object after transform() even when the payload had no
            // tag.
            primaryTag = new TagImpl();
        }
        // The swap happens at the end, so assets becomes a new non-null list, empty when the
        // payload had none, and the deserialized list itself is not modified.
        assets = returnAssetList;
    }

    /**
     * Subclasses supply the body elements; together with setBodyElements this binds "articleBody"
     * in both directions.
     */
    @Override
    @JsonProperty("articleBody")
    abstract public List<? extends BodyElement> getBodyElements();

    /**
     * Each subclass decides its content type; ArticleImpl publishes its canonical name as "type".
     */
    @Override
    abstract public Content.ContentType getContentType();

    @JsonProperty("articleBody")
    abstract public void setBodyElements(List<BodyElementImpl> bodyElements);
}
