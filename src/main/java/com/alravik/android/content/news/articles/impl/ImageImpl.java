/*
 * Models an image asset, which also serves as a gallery slide; Jackson fills it and transform()
 * checks it. Crops stay raw in the map and getCrop sanitizes them on each read. The thumbnail url
 * and the orientation are derived on demand from the 1_1 crop and from the width and height
 * strings. transform() runs the AssetImpl checks and requires a 1_1 crop. It then sets hasCaption
 * and hasCredit and turns a missing caption or credit into "", so those getters return non-null
 * text afterwards.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.GeneralUtilities;
import com.alravik.android.utils.MinimogrifierUtils;

import java.util.Map;

/**
 * An image asset, also a gallery slide. It is valid only with a 1_1 crop, the thumbnail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageImpl extends AssetImpl implements Image, Transformable {
    private static final long serialVersionUID = -6216367735282839458L;

    /**
     * Used for both sides, so the resizer is asked for a 100 by 100 image.
     */
    private static final int THUMBNAIL_SIZE = 100;

    private Map<String, String> crops;
    private String caption;
    private String credit;
    /**
     * Both false until transform() runs, whatever caption or credit was parsed.
     */
    private boolean hasCaption;
    private boolean hasCredit;
    /**
     * Kept as strings and parsed only in getOrientation(); nothing validates them.
     */
    private String width;
    private String height;

    @Override
    @JsonIgnore
    public ContentType getContentType() {
        return Content.ContentType.IMAGE;
    }

    @JsonProperty("type")
    public String getType() {
        return getContentType().getCanonicalName();
    }

    /**
     * Sanitized on each read; null when the crop or the crops map is missing.
     */
    @Override
    public String getCrop(String name) {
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
    public String getCaption() {
        return caption;
    }

    @JsonProperty("caption")
    public void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    public String getCredit() {
        return credit;
    }

    @JsonProperty("credit")
    public void setCredit(String credit) {
        this.credit = credit;
    }

    @Override
    public boolean hasCaption() {
        return hasCaption;
    }

    @Override
    public boolean hasCredit() {
        return hasCredit;
    }

    @Override
    public String getWidth() {
        return width;
    }

    @JsonProperty("width")
    public void setWidth(String width) {
        this.width = width;
    }

    @Override
    public String getHeight() {
        return height;
    }

    @JsonProperty("height")
    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * VERTICAL when the image is taller than wide; HORIZONTAL otherwise, also when a size is
     * missing.
     */
    @Override
    @JsonIgnore
    public Orientation getOrientation() {
        Integer w = GeneralUtilities.safelyParseInt(width);
        Integer h = GeneralUtilities.safelyParseInt(height);
        // Width "600" and height "800" give VERTICAL; "800" by "800" gives HORIZONTAL, because a
        // square is not taller than wide.
        return (w != null && h != null && h > w) ? Orientation.VERTICAL : Orientation.HORIZONTAL;
    }

    /**
     * The 1_1 crop at thumbnail size, through the image resizer.
     */
    @Override
    @JsonIgnore
    public String getThumbUrl() {
        // Built from the 1_1 crop that transform() requires, so a transformed image has a source
        // for its thumbnail here.
        return MinimogrifierUtils.produceImageResizerUrl(getCrop(CROP_1x1), THUMBNAIL_SIZE, THUMBNAIL_SIZE);
    }

    @Override
    public void transform() throws InvalidEntityException {
        // The parent's checks run first, so an AssetImpl failure is thrown before the crop check.
        super.transform();
        if (getCrop(CROP_1x1) == null) {
            throw new InvalidEntityException("no 1_1 crop");
        }
        // The flags are taken before a missing caption or credit becomes "".
        caption = GeneralUtilities.extraNullChecker(caption);
        hasCaption = caption != null;
        caption = GeneralUtilities.nullToEmpty(caption);
        credit = GeneralUtilities.extraNullChecker(credit);
        hasCredit = credit != null;
        credit = GeneralUtilities.nullToEmpty(credit);
    }
}
