package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.alravik.android.content.news.articles.entities.Content;

/**
 * Mix-in for Content (see NewsContent.init()): the feed's "type" picks the class. Breaking news
 * items are text articles. A type not listed here becomes an UnknownContent, which is dropped.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        visible = true, defaultImpl = UnknownContent.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = ArticleImpl.class, name = Content.TEXT),
        @JsonSubTypes.Type(value = ArticleImpl.class, name = Content.BREAKINGNEWS_TABLET),
        @JsonSubTypes.Type(value = ArticleImpl.class, name = Content.BREAKINGNEWS_PHONE),
        @JsonSubTypes.Type(value = Promo.class, name = Content.EXTERNAL_URL),
        @JsonSubTypes.Type(value = ImageImpl.class, name = Content.IMAGE),
        @JsonSubTypes.Type(value = VideoImpl.class, name = Content.VIDEO),
        @JsonSubTypes.Type(value = GalleryImpl.class, name = Content.PHOTOS),
        @JsonSubTypes.Type(value = VideoPlaylistImpl.class, name = Content.VIDEO_PLAYLIST)
})
public abstract class ContentAnnotation {
}
