/*
 * Holds a content item's primary tag as four strings that Jackson sets from the JSON keys of the
 * same names. Unknown keys are ignored and keys left out stay null. Nothing is checked or
 * normalized, so callers must handle null in any of the four.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.news.articles.entities.Tag;

/**
 * The feed's "primary_tag". A new instance has only null fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TagImpl implements Tag {
    private static final long serialVersionUID = -2071580937006432153L;

    private String id;
    private String name;
    private String path;
    /**
     * Taken as plain text; no value of it is checked.
     */
    private String schema;

    @Override
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPath() {
        return path;
    }

    @JsonProperty("path")
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getSchema() {
        return schema;
    }

    @JsonProperty("schema")
    public void setSchema(String schema) {
        this.schema = schema;
    }
}
