/*
 * An abstract Jackson bean holding the fields that every article asset shares. The feed's "type"
 * key chooses the concrete subclass and, being visible, is also available to it as data. The
 * @JsonProperty setters fill the fields while the object is read. Parser then calls transform() on
 * the finished object, which fills in defaults before the asset reaches callers.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.Categorization;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.GeneralUtilities;

/**
 * Base of the assets an article carries. The feed's "type" picks the class; a type not listed
 * here becomes an UnknownAsset, which transform() rejects.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        visible = true, defaultImpl = UnknownAsset.class)
@JsonSubTypes({
        // EXISTING_PROPERTY takes the type id from the object's own "type" field. Each name here
        // must match that value exactly.
        @JsonSubTypes.Type(value = ImageImpl.class, name = Content.IMAGE),
        @JsonSubTypes.Type(value = VideoImpl.class, name = Content.VIDEO),
        @JsonSubTypes.Type(value = GalleryImpl.class, name = Content.PHOTOS),
        @JsonSubTypes.Type(value = PullQuoteImpl.class, name = Content.PULL_QUOTE),
        @JsonSubTypes.Type(value = OembedImpl.class, name = Content.OEMBED),
        @JsonSubTypes.Type(value = VideoPlaylistImpl.class, name = Content.VIDEO_PLAYLIST)
})
public abstract class AssetImpl implements Asset, Transformable {

    // A primitive, so a missing or null id reads as 0.
    private long id;
    private String status;
    private String title;
    private String position;
    private String shortUrl;
    private String cst;
    private String url;
    private Categorization ssts;

    @Override
    public long getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(Long id) {
        this.id = (id == null) ? 0 : id;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getPosition() {
        return position;
    }

    @JsonProperty("position")
    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    public String getShortUrl() {
        return shortUrl;
    }

    @JsonProperty("shortUrl")
    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public String getCst() {
        return cst;
    }

    @JsonProperty("cst")
    public void setCst(String cst) {
        this.cst = cst;
    }

    public String getUrl() {
        return url;
    }

    @JsonProperty("url")
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Categorization getSsts() {
        return ssts;
    }

    @JsonProperty("ssts")
    public void setSsts(CategorizationImpl ssts) {
        this.ssts = ssts;
    }

    /**
     * Assets need no ssts: a missing one becomes an empty categorization, so getSsts() is
     * non-null afterwards. The title becomes "" when missing.
     */
    @Override
    public void transform() throws InvalidEntityException {
        // Runs after every setter, so a missing "ssts" key and an explicit null both reach this
        // branch.
        if (ssts == null) {
            ssts = new CategorizationImpl();
        }
        // An asset without "title" ends up with getTitle() returning "" and not null.
        title = GeneralUtilities.nullToEmpty(title);
        shortUrl = GeneralUtilities.sanitizeUrlString(shortUrl);
        cst = GeneralUtilities.emptyToNull(cst);
    }
}
