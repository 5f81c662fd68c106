/*
 * Reads a breaking news feed with Jackson, then keeps in transform() only the articles that carry
 * a breaking news id. setModules unwraps the "modules" object and holds just its item list.
 * transform() builds breakingNewsArticles from that list, so getBreakingNewsArticles() returns
 * null until transform() has run.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.BreakingNewsArticle;
import com.alravik.android.content.news.articles.entities.BreakingNewsFeed;
import com.alravik.android.exceptions.InvalidEntityException;

import java.util.ArrayList;
import java.util.List;

/**
 * {"modules": {"Items": [articles]}}. Only articles with a breakingNewsId are kept, and a feed
 * left without any is invalid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BreakingNewsFeedImpl implements BreakingNewsFeed, Transformable {
    private static final long serialVersionUID = -4387722436018219544L;

    private List<ArticleImpl> items;
    private List<BreakingNewsArticle> breakingNewsArticles;

    @Override
    public List<? extends BreakingNewsArticle> getBreakingNewsArticles() {
        return breakingNewsArticles;
    }

    @JsonProperty("modules")
    public void setModules(Modules modules) {
        // A missing "modules" object leaves items null, which transform() then rejects.
        this.items = (modules == null) ? null : modules.items;
    }

    @Override
    public void transform() throws InvalidEntityException {
        if (items == null) {
            throw new InvalidEntityException("no breaking news items");
        }
        // A new list on each call, so running transform() twice does not add an article twice.
        breakingNewsArticles = new ArrayList<BreakingNewsArticle>();
        for (ArticleImpl item : items) {
            // An id of 0 counts as no id: items with ids 0, 7 and 0 leave one article.
            if (item.getBreakingNewsId() != 0) {
                breakingNewsArticles.add(item);
            }
        }
        if (breakingNewsArticles.isEmpty()) {
            throw new InvalidEntityException("no breaking news articles");
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static class Modules {
        @JsonProperty("Items")
        List<ArticleImpl> items;
    }
}
