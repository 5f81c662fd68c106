package com.alravik.android.content.news.articles.entities;

import java.io.Serializable;

/**
 * The few fields of an article that a short list shows.
 */
public interface MicroArticle extends Serializable {
    String getDescription();
    String getHeadline();
    long getId();
    String getThumbnailUrl();
    boolean hasDescription();
}
