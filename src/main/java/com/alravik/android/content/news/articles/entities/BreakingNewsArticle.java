/*
 * Article type that adds a breaking-news id alongside the regular id.
 */
package com.alravik.android.content.news.articles.entities;

public interface BreakingNewsArticle extends Article {
    long getBreakingNewsId();
}
