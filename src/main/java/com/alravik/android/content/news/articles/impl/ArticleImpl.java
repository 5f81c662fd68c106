/*
 * Concrete article whose JSON "type" property is its content type's canonical name.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ArticleImpl extends TextContent {

    @JsonProperty("type")
    public String getType() {
        return getContentType().getCanonicalName();
    }
}
