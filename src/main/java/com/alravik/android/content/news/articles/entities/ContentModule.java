package com.alravik.android.content.news.articles.entities;

/**
 * Marks content that a front shows as a module of its own.
 */
public interface ContentModule {
}
