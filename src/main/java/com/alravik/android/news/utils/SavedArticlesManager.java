package com.alravik.android.news.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alravik.android.analytics.OmnitureTracker;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.entities.SavedArticles;
import com.alravik.android.news.services.SavedArticlesService;

import java.util.List;

/**
 * Builds subsets of saved articles, persists them, and tracks save, unsave and open actions.
 */
public class SavedArticlesManager 
{
    
    private static final String OMNITURE_ACTION_ARTICLE_SAVED = "Article Saved";
    private static final String OMNITURE_ACTION_ARTICLE_UNSAVED = "Article Unsaved";
    private static final String OMNITURE_ACTION_ARTICLE_OPENED = "Saved Article Opened";

    /**
     * Return the subset of SavedArticles that match the Content type
     * description of articles list.
     *
     * @param savedArticles  -  holds all saved articles.
     * @param articles  -   articles list that we need to extract saved status from
     */
    public static SavedArticles filterSavedArticles(SavedArticles savedArticles, List<Content> articles) 
    {
        // Every article id is put, including ids that savedArticles has no entry for. In that case
        // the value is whatever savedArticles.get returns for it. articles must not be null.
        SavedArticles newSavedArticles = SavedArticles.getInstance();

        for (Content item : articles) {
            newSavedArticles.put(item.getId(), savedArticles.get(item.getId()));
        }
        return newSavedArticles;
    }

    /**
     * Return the subset of SavedArticles that match the Content type
     * description of articles list, walking the articles list in reverse order.
     *
     * @param savedArticles  -  holds all saved articles.
     */
    public static SavedArticles reverseFilterSavedArticles(SavedArticles savedArticles, List<Content> articles) 
    {
        SavedArticles newSavedArticles = SavedArticles.getInstance();
        
        // Walks from the last index down to 0, so entries are put in reverse list order. An empty
        // list puts nothing.
        for (int i=articles.size()-1; i >=0;i--) {
            newSavedArticles.put(articles.get(i).getId(), savedArticles.get(articles.get(i).getId()));
        }
        return newSavedArticles;
    }

    /**
     * Method that will call SavedArticlesService that handles
     *  writing to disk. It realizes this call as simple as starting
     *  up the service.
     *
     * @param savedArticles  -  holds all saved articles.
     * @param context        -  an application context
     */
    public static void saveSavedArticles( SavedArticles savedArticles, 
                                          Context context, 
                                          boolean jsonWrite )
    {
      // Uses SaveType.SAVE by default.
      saveSavedArticles(savedArticles, context, jsonWrite, SavedArticlesService.SaveType.SAVE);
    }
    
    /**
     * Method that will call SavedArticlesService that handles
     *  writing to disk. It realizes this call as simple as starting
     *  up the service.
     *
     * @param savedArticles  -  holds all saved articles.
     * @param context        -  an application context
     */
    public static void saveSavedArticles( SavedArticles savedArticles, 
                                          Context context, 
                                          boolean jsonWrite, 
                                          SavedArticlesService.SaveType saveType )
    {
        // A null savedArticles does nothing.
        if (savedArticles != null ) {
            // jsonWrite hands the write to SavedArticlesService through startService. The extra
            // keys below must match what that service reads. Otherwise the array is written by a
            // direct call on the calling thread.
            if ( jsonWrite ) {
                String url = UrlProducer.getSavedArticlesFilePath(context);
                Intent intent = new Intent(context, SavedArticlesService.class);
                Bundle data = new Bundle();
                data.putString("SAVED_ARTICLES_TAG_FILE_NAME", url);
                data.putSerializable("SAVED_ARTICLES_TAG_ARRAY_NAME", savedArticles);
                data.putSerializable("SAVED_ARTICLES_SAVE_TYPE", saveType);
                intent.putExtras(data);
                context.startService(intent);
            } else {
                String url = UrlProducer.getSavedArticlesFilePath(context);
                NewsContent.putContentArray(url, savedArticles.toArray(), false);
            }
        }

    }
    
    public static void trackActionSaved(Context context) {
        OmnitureTracker.trackAction(OMNITURE_ACTION_ARTICLE_SAVED, null, context);
    }
    
    public static void trackActionUnsaved(Context context) {
        OmnitureTracker.trackAction(OMNITURE_ACTION_ARTICLE_UNSAVED, null, context);
    }

    public static void trackActionArticleOpened(Context context) {
        OmnitureTracker.trackAction(OMNITURE_ACTION_ARTICLE_OPENED, null, context);
    }

}
