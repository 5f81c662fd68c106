/*
 * Serializable feed whose only content is a list of breaking-news articles.
 */
package com.alravik.android.content.news.articles.entities;

import java.io.Serializable;
import java.util.List;

public interface BreakingNewsFeed extends Serializable {

    /* Methods */

    List<? extends BreakingNewsArticle> getBreakingNewsArticles();

}
