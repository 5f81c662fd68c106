/*
 * Represents one photo gallery that Jackson reads from its feed; transform() then validates and
 * normalizes it. transform() rejects a gallery without slides, cleans the title, records whether
 * one was present and stores "" in place of a missing one. After that getTitle() is non-null, and
 * hasTitle() tells a real title from a filled-in one. The tag is a free slot set and read by the
 * caller, and the @JsonIgnore on getTag keeps it out of the JSON mapping.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.GalleryFeed;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.GeneralUtilities;

import java.util.List;

/**
 * A photo gallery, {"id", "title", "date", "slides": [images]}. Slides without a 1_1 crop are
 * already dropped; a gallery left without slides is invalid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GalleryFeedImpl implements GalleryFeed, Transformable {
    private static final long serialVersionUID = 2264593304137962017L;

    /**
     * Stays 0 when the feed has no "id"; nothing checks it.
     */
    private long id;
    private String title;
    /**
     * False until transform() runs, even when a title was parsed.
     */
    private boolean hasTitle;
    private String date;
    private List<ImageImpl> slides;
    private Object tag;

    @Override
    public List<? extends Image> getSlides() {
        return slides;
    }

    @JsonProperty("slides")
    public void setSlides(List<ImageImpl> slides) {
        this.slides = slides;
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
    public boolean hasTitle() {
        return hasTitle;
    }

    @Override
    public String getDate() {
        return date;
    }

    @JsonProperty("date")
    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public long getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(long id) {
        this.id = id;
    }

    @Override
    @JsonIgnore
    public Object getTag() {
        return tag;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public void transform() throws InvalidEntityException {
        // An empty list fails like a missing one, so "slides": [] throws.
        if (slides == null || slides.isEmpty()) {
            throw new InvalidEntityException("no slides");
        }
        // The flag is taken before a missing title becomes "".
        title = GeneralUtilities.extraNullChecker(title);
        // Whatever extraNullChecker returns as null counts as no title here.
        hasTitle = title != null;
        title = GeneralUtilities.nullToEmpty(title);
    }
}
