/*
 * Models a gallery asset inside an article or section feed. Jackson fills the crops map, the dates
 * (converted to Calendar as they are set), the slide count and the topic, and setPopularity copies
 * the share count and its type out of a Popularity. transform() runs the AssetImpl checks first,
 * then requires both a 1_1 and a 4_3 crop and replaces a null topic with "". getType() always
 * reports the PHOTOS canonical name, because getContentType() is fixed.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.CalendarDateTimeUtility;
import com.alravik.android.utils.GeneralUtilities;

import java.util.Calendar;
import java.util.Map;

/**
 * A gallery as an article asset: what a front or story shows of it. The slides themselves come
 * from the gallery feed (GalleryFeedImpl). It is valid only with a 1_1 and a 4_3 crop.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GalleryImpl extends AssetImpl implements AssetGallery, Transformable {
    private static final long serialVersionUID = 8841302652719337085L;

    private Map<String, String> crops;
    private Calendar dateCreated;
    private Calendar dateModified;
    private String slideCount;
    private String topic;
    /**
     * Both start as "" and stay so when no popularity is set; a Popularity with a null count or
     * type overwrites them with null.
     */
    private String shareCount = "";
    private String popularityType = "";

    @Override
    @JsonIgnore
    public ContentType getContentType() {
        return Content.ContentType.PHOTOS;
    }

    @JsonProperty("type")
    public String getType() {
        return getContentType().getCanonicalName();
    }

    public String getCrop(String name) {
        // Sanitized on each read, so the map keeps the raw feed value; a missing crop or a missing
        // map gives null.
        return (crops == null) ? null : GeneralUtilities.sanitizeUrlString(crops.get(name));
    }

    public Map<String, String> getCrops() {
        return crops;
    }

    @JsonProperty("crops")
    public void setCrops(Map<String, String> crops) {
        this.crops = crops;
    }

    @Override
    public Calendar getDateCreated() {
        return dateCreated;
    }

    @JsonProperty("dateCreated")
    public void setDateCreated(String dateTime) {
        // Converted in the setter, so the raw string is not kept; only the utility's result is
        // stored.
        this.dateCreated = CalendarDateTimeUtility.convertDatabaseFormatDateTimeToCalendar(dateTime);
    }

    @Override
    public Calendar getDateModified() {
        return dateModified;
    }

    @JsonProperty("dateModified")
    public void setDateModified(String dateTime) {
        this.dateModified = CalendarDateTimeUtility.convertDatabaseFormatDateTimeToCalendar(dateTime);
    }

    /**
     * The gallery's lead image, as its 4_3 crop.
     */
    @Override
    @JsonIgnore
    public String getFirstSlideUrl() {
        // Uses the same crop that transform() requires, so after a successful transform() this is
        // non-null unless the crops are replaced later.
        return getCrop(Image.CROP_4x3);
    }

    @Override
    public String getSlideCount() {
        return slideCount;
    }

    @JsonProperty("slideCount")
    public void setSlideCount(String slideCount) {
        this.slideCount = slideCount;
    }

    @Override
    public String getTopic() {
        return topic;
    }

    @JsonProperty("topic")
    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setPopularity(Popularity popularity) {
        // A null argument keeps the "" defaults.
        if (popularity != null) {
            this.shareCount = popularity.getCount();
            this.popularityType = popularity.getType();
        }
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
    public void transform() throws InvalidEntityException {
        // The parent's checks run first, so its failures are thrown before the crop check.
        super.transform();
        // A crop counts only if getCrop returns non-null for it after sanitizing, not merely if
        // its key is in the map.
        if (getCrop(Image.CROP_1x1) == null || getCrop(Image.CROP_4x3) == null) {
            throw new InvalidEntityException("gallery needs 1_1 and 4_3 crops");
        }
        topic = GeneralUtilities.nullToEmpty(topic);
    }
}
