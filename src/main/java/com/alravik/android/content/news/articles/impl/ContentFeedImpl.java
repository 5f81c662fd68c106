/*
 * Maps a section front feed with Jackson. "Items" becomes a ContentItems holder, and "attributes"
 * is flattened into layout and sectionCst without keeping the attribute holder. getContents()
 * reads through the holder, so it returns null while "Items" is absent, and transform() turns that
 * absence into an InvalidEntityException.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.ContentFeed;
import com.alravik.android.exceptions.InvalidEntityException;

import java.util.List;

/**
 * A section front: {"attributes": {..., "layout", "aws"}, "Items": {"content": [...]}}. A feed
 * without "Items" is invalid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentFeedImpl implements ContentFeed, Transformable {
    private static final long serialVersionUID = 6386392716427930217L;

    private ContentItems items;
    private String layout;
    private String sectionCst;

    @Override
    public List<Content> getContents() {
        // Null-guarded because this getter can be called before transform() has rejected a feed
        // without "Items".
        return items == null ? null : items.getContents();
    }

    @JsonProperty("Items")
    public void setItems(ContentItems items) {
        this.items = items;
    }

    @Override
    public String getLayout() {
        return layout;
    }

    /**
     * The section's cst, from the feed attributes' "aws".
     */
    @Override
    public String getSectionCst() {
        return sectionCst;
    }

    @JsonProperty("attributes")
    public void setAttributes(FeedAttributes attributes) {
        // A null "attributes" leaves layout and sectionCst unchanged, which is null on a new
        // instance.
        if (attributes != null) {
            this.layout = attributes.layout;
            this.sectionCst = attributes.aws;
        }
    }

    @Override
    public void transform() throws InvalidEntityException {
        // Only the holder is checked; an "Items" object without "content" passes here and gets its
        // empty list from ContentItems.transform().
        if (items == null) {
            throw new InvalidEntityException("no Items");
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static class FeedAttributes {
        @JsonProperty("layout")
        String layout;
        @JsonProperty("aws")
        String aws;
    }
}
