package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.news.articles.entities.BodyElement;

/**
 * One element of an article body, {"type": "text" | "asset", "value": ...}: HTML text, or (as a
 * BodyAssetReference) the id of an asset shown at that place. Any other type counts as text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BodyElementImpl implements BodyElement {
    private static final long serialVersionUID = 3702731305164437405L;

    private String value;

    public BodyElementImpl() {
    }

    @JsonCreator
    public static BodyElementImpl create(@JsonProperty("type") String type, @JsonProperty("value") String value) {
        BodyElementImpl element = ASSET_REFERENCE.equals(type) ? new BodyAssetReference() : new BodyElementImpl();
        element.value = value;
        return element;
    }

    @Override
    @JsonProperty("value")
    public String getValue() {
        return value;
    }

    @Override
    @JsonIgnore
    public BodyElementType getType() {
        return BodyElementType.TEXT;
    }

    @JsonProperty("type")
    public String getTypeName() {
        return getType().getCanonicalName();
    }
}
