/*
 * Keeps saved articles keyed by id, with the content in a HashMap and the order in which ids were
 * first added in a LinkedHashSet. put, remove, size and containsKey keep both collections in step.
 * The list and array exports walk the id set to return content in saved order or reversed.
 * Instances come only from the getInstance factories.
 */
package com.alravik.android.news.entities;

import com.alravik.android.content.news.articles.entities.Content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class SavedArticles implements Serializable {
    private HashMap<Long, Content> savedArticlesMap;
    private LinkedHashSet<Long> savedArticlesIds;

    private SavedArticles() {
        savedArticlesMap = new HashMap<Long, Content>();
        savedArticlesIds = new LinkedHashSet<Long>();
    }

    public Content get(long articleId) {
        return this.savedArticlesMap.get(articleId);
    }

    /**
     * Putting an existing id again replaces its content but keeps its original place: putting 5,
     * then 7, then 5 again leaves the order 5, 7.
     */
    public void put(long articleId, Content article) {
        this.savedArticlesMap.put(articleId, article);
        this.savedArticlesIds.add(articleId);
    }

    public Content remove(long articleId) {
        savedArticlesIds.remove(articleId);
        return savedArticlesMap.remove(articleId);
    }

    public int size() {
        return savedArticlesIds.size();
    }

    public boolean containsKey(long articleId) {
        return savedArticlesIds.contains(articleId);
    }

    public static SavedArticles getInstance() {
        return new SavedArticles();
    }

    public static SavedArticles getInstance(Content[] retrievedArticles) {
        SavedArticles newSavedArticles = new SavedArticles();
        // A null array yields an empty collection and null entries are skipped; a repeated id
        // keeps its first position with the later content.
        if (retrievedArticles != null) {
            for (Content c : retrievedArticles) {
                if (c != null) {
                    newSavedArticles.put(c.getId(), c);
                }
            }
        }

        return newSavedArticles;
    }

    public ArrayList<Content> toArrayList() {
        ArrayList<Content> savedArticlesToSave = new ArrayList<Content>();

        for (long item : savedArticlesIds) {
            if (savedArticlesMap.containsKey(item)) {
                savedArticlesToSave.add(savedArticlesMap.get(item));
            }
        }

        return savedArticlesToSave;
    }

    public ArrayList<Content> toReverseArrayList() {
        ArrayList<Content> savedArticlesToSave = new ArrayList<Content>();

        for (long item : savedArticlesIds) {
            if (savedArticlesMap.containsKey(item)) {
                // Inserting each item at index 0 puts the newest first: ids added as 5, 7, 9 come
                // back as 9, 7, 5.
                savedArticlesToSave.add(0, savedArticlesMap.get(item));
            }
        }

        return savedArticlesToSave;
    }

    public Content[] toArray() {
        return toArrayList().toArray(new Content[savedArticlesIds.size()]);
    }

    /**
     * Only replaces content for ids that are already saved; new articles are ignored and the order
     * does not change.
     */
    public void updateSavedArticlesFromExternalSource(List<Content> articlesList) {
        if (articlesList != null) {
            for (Content freshArticle : articlesList) {
                long freshArticleId = freshArticle.getId();
                if (savedArticlesMap.containsKey(freshArticleId)) {
                    savedArticlesMap.put(freshArticleId, freshArticle);
                }
            }
        }
    }
}
