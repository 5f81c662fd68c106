package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.exceptions.InvalidEntityException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The items of a feed, {"content": [...]}, in feed order. Invalid items are already dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentItems implements Serializable, Transformable {
    private static final long serialVersionUID = -1250683329001412848L;

    private List<Content> contents;

    public List<Content> getContents() {
        return contents;
    }

    @JsonProperty("content")
    public void setContents(List<Content> contents) {
        this.contents = contents;
    }

    /**
     * A missing "content" gives an empty list, so getContents() is non-null afterwards.
     */
    @Override
    public void transform() throws InvalidEntityException {
        if (contents == null) {
            contents = new ArrayList<Content>();
        }
    }
}
