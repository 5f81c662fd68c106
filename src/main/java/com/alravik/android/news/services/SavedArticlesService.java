/*
 * Applies saved-article changes in the background and tells registered listeners about them. Each
 * intent carries a file path, a SaveType and a SavedArticles set under fixed extra keys. SAVE
 * writes the set over the stored list. ADD merges the set in when the size limit allows, and
 * REMOVE drops its ids, both through a loader callback that rewrites the file. Listeners are held
 * only weakly in a static list shared by all instances, and entries whose listener has been
 * collected are pruned after each dispatch.
 */
package com.alravik.android.news.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.SavedArticles;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SavedArticlesService extends IntentService {
    private final static String SAVED_ARTICLES_SERVICE_TAG = "SavedArticlesService";

    /**
     * The list is copy-on-write, so registration from other threads can run while onHandleIntent
     * iterates, and each iteration sees a snapshot.
     */
    static List<WeakReference<SavedArticleListener>> savedArticleListenerList = new CopyOnWriteArrayList<>();

    public SavedArticlesService() {
        super(SAVED_ARTICLES_SERVICE_TAG);
        // With redelivery on, an intent whose handling is cut short because the process is killed
        // is delivered again after a restart.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent( Intent workIntent ) {
        Bundle data = workIntent.getExtras();
        // These keys match the extras that TopContentService puts on its save action, and all
        // three are read on every path.
        String fileName = data.getString("SAVED_ARTICLES_TAG_FILE_NAME");
        SaveType saveType = (SaveType) data.getSerializable("SAVED_ARTICLES_SAVE_TYPE");
        SavedArticles savedArticles = (SavedArticles) data.getSerializable("SAVED_ARTICLES_TAG_ARRAY_NAME");
        // Dead references are gathered here during dispatch and then dropped in one pass at the
        // end.
        List<WeakReference<SavedArticleListener>> savedArticleListenerCleanUpList = new ArrayList<>();
        switch (saveType) {
            case SAVE:
                // This overwrites the stored list with exactly this set, so any stored article not
                // in it is gone afterwards.
                NewsContent.putContentArray(fileName, savedArticles.toArray(), true);
                for (WeakReference<SavedArticleListener> savedArticleListener : savedArticleListenerList) {
                    if (savedArticleListener.get() != null) {
                        savedArticleListener.get().onChange(savedArticles);
                    } else {
                        savedArticleListenerCleanUpList.add(savedArticleListener);
                    }
                }
                break;
            case ADD:
                // When the stored list and the incoming set together would pass the limit, nothing
                // is loaded or written and no listener is told.
                if (isSavedArticlesSpaceAvailable(fileName, savedArticles)) {
                    // The retriever gets the stored list and writes the merged result back, and
                    // the listeners are called right after this request is made.
                    NewsContent.loadContentArray(fileName, new AddSavedArticlesRetriever(fileName, savedArticles));
                    for (WeakReference<SavedArticleListener> savedArticleListener : savedArticleListenerList) {
                        if (savedArticleListener.get() != null) {
                            savedArticleListener.get().onAdd(savedArticles);
                        } else {
                            savedArticleListenerCleanUpList.add(savedArticleListener);
                        }
                    }
                }
                break;
            case REMOVE:
                // Removal goes by article id, so only the ids of the incoming articles matter.
                NewsContent.loadContentArray(fileName, new RemoveSavedArticlesRetriever(fileName, savedArticles));
                for (WeakReference<SavedArticleListener> savedArticleListener : savedArticleListenerList) {
                    if (savedArticleListener.get() != null) {
                        savedArticleListener.get().onRemove(savedArticles);
                    } else {
                        savedArticleListenerCleanUpList.add(savedArticleListener);
                    }
                }
                break;
        }
        for (WeakReference<SavedArticleListener> savedArticleListenerCleanUp : savedArticleListenerCleanUpList) {
            savedArticleListenerList.remove(savedArticleListenerCleanUp);
        }
    }

    /**
     * Reads the stored list directly and adds the full incoming size to it, whether or not those
     * articles are already stored.
     */
    private boolean isSavedArticlesSpaceAvailable( String fileName, SavedArticles savedArticles ) {
        // With a limit of 3, one article more fits a stored list of 2 but not one of 3.
        return (SavedArticles.getInstance(NewsContent.getContentArray(fileName)).size() + savedArticles.size()
                <= getResources().getInteger(R.integer.maxSavedArticles));
    }

    public interface SavedArticleListener {
        void onChange( SavedArticles savedArticles );

        void onAdd( SavedArticles savedArticles );

        void onRemove( SavedArticles savedArticles );
    }

    /**
     * Only a weak reference is kept, so the caller must hold its own strong reference, or the
     * listener can be collected and dropped without notice. Registering the same listener twice
     * makes it run twice.
     */
    public static void addSavedArticleListener( final SavedArticleListener savedArticleListener ) {
        WeakReference<SavedArticleListener> weakRef = new WeakReference<>(savedArticleListener);
        savedArticleListenerList.add(weakRef);
    }

    public static void removeSavedArticlesListener( final SavedArticleListener savedArticleListener ) {
        // WeakReference has no value equality, so match on the referenced listener
        Iterator<WeakReference<SavedArticleListener>> iterator = savedArticleListenerList.iterator();
        // The iterator walks a snapshot of the copy-on-write list, so removing from the list
        // inside the loop is allowed, and every entry that points at the listener is removed.
        while (iterator.hasNext()) {
            WeakReference<SavedArticleListener> weakRef = iterator.next();
            if (weakRef.get() == savedArticleListener) {
                savedArticleListenerList.remove(weakRef);
            }
        }
    }

    /**
     * Once the stored list is loaded, this puts each incoming article into it under its id and
     * writes the result to the same path.
     */
    private static class AddSavedArticlesRetriever implements ContentRetrievalListener<Content[]> {
        private Content[] savedArticlesToAdd;
        private String url;

        AddSavedArticlesRetriever( final String url, final SavedArticles savedArticles ) {
            savedArticlesToAdd = savedArticles.toArray();
            this.url = url;
        }

        @Override
        public void onResponse( Content[] data ) {
            final SavedArticles savedArticles = SavedArticles.getInstance(data);
            for (Content article : savedArticlesToAdd) {
                savedArticles.put(article.getId(), article);
            }
            NewsContent.putContentArray(url, savedArticles.toArray(), true);
        }

        /**
         * A failed load writes nothing and reports nothing.
         */
        @Override
        public void onError( Exception ex ) {
            ;
        }
    }

    /**
     * Loads the stored list, removes each incoming article's id, and writes what remains back to
     * the same path.
     */
    private static class RemoveSavedArticlesRetriever implements ContentRetrievalListener<Content[]> {
        private Content[] savedArticlesToRemove;
        private String url;

        RemoveSavedArticlesRetriever( final String url, final SavedArticles savedArticles ) {
            savedArticlesToRemove = savedArticles.toArray();
            this.url = url;
        }

        @Override
        public void onResponse( Content[] data ) {
            final SavedArticles savedArticles = SavedArticles.getInstance(data);
            for (Content articleToRemove : savedArticlesToRemove) {
                savedArticles.remove(articleToRemove.getId());
            }
            NewsContent.putContentArray(url, savedArticles.toArray(), true);
        }

        @Override
        public void onError( Exception ex ) {
            // As with adding, a failed load leaves the stored file unchanged.
            ;
        }
    }

    /**
     * SAVE replaces the stored list, ADD merges by id within the size limit, and REMOVE deletes by
     * id.
     */
    public enum SaveType {
        SAVE, ADD, REMOVE
    }
}
