/*
 * Downloads the articles of every HEADLINES-type child module of the given sections into the
 * cache, one request at a time and in list order. The shared listener moves on to the next module
 * after each response, so the requests form a chain that start() begins. Progress, completion and
 * failure go to an optional DownloadProgress. setProgressListener replays the current state to a
 * newly attached listener, so a listener can be swapped partway through the download.
 */
package com.alravik.android.news.ui.activity;

import android.content.Context;
import android.util.Log;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.exceptions.NoNetworkConnectionException;
import com.alravik.android.news.utils.UrlProducer;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class that downloads the articles of every headline module to the cache,
 * reporting progress, completion and errors to a DownloadProgress listener.
 */
public class AllArticlesDownloader {
    public AllArticlesDownloader(Context context, List<? extends NavModule> sections, DownloadProgress progress) {
        this.context = context;
        this.progress = progress;
        // One listener serves every request. Its onResponse ignores the returned bytes because the
        // data is only being cached.
        listener = new ContentRetrievalListener<byte[]>() {
            @Override
            public void onResponse(byte[] data) {
                next();
            }

            @Override
            public void onError(Exception e) {
                ++errorCounter;
                lastException = e;
                // Because MAX_ERRORS is 0, the first error of any kind gives errorCounter 1, which
                // is greater than 0. The download then stops and is marked failed, and next() is
                // not called again.
                if (lastException instanceof NoNetworkConnectionException ||
                        errorCounter > MAX_ERRORS) {
                    failed = true;
                    publishError(lastException);
                } else {
                    next();
                }
            }
        };
        // Sections are flattened into moduleList, and children that are not HEADLINES are skipped.
        for (NavModule section : sections) {
            List<? extends NavModule> modules = section.getChildren();
            if (modules == null) // a top-level module such as weather has no children
                continue;
            for (NavModule module : modules) {
                if (module.getNavigationType() != NavModule.NavType.HEADLINES)
                    continue;
                moduleList.add(module);
                Log.d(LOG_TAG, "Counting: " + module.getParent() + ", " + module);
            }
        }
    }

    /**
     * progressCounter starts at -1, so the first call requests index 0. With 3 modules, the calls
     * move it to 0, 1 and 2 with a request each, and the fourth call reaches 3, which equals the
     * size, so onFinish is reported.
     */
    private void next() {
        ++progressCounter;
        if (progressCounter < moduleList.size()) {
            currentModule = moduleList.get(progressCounter);
            if (progress != null)
                progress.onProgress(this, progressCounter, moduleList.size(), currentModule);
            String url = UrlProducer.produceApiArticlesUrl(context, currentModule);
            activeRequest = NewsContent.cacheArticles(url, ContentRetriever.CachePolicy.STRICT_FRESHNESS, listener);
        } else if (progress != null) {
            progress.onFinish(this, lastException);
        }
    }

    public void start() {
        next();
    }

    public void publishError(Exception e) {
        if (progress != null) {
            progress.onError(this, e);
        }
    }

    public void cancel() {
        if (activeRequest != null) {
            activeRequest.cancel();
        }
    }

    public void setProgressListener(DownloadProgress listener) {
        // The new listener is told the current state straight away: onError if the download
        // failed, onProgress if a module is in flight, and onFinish otherwise. Passing the same
        // listener again skips this replay.
        if (listener != null && listener != progress) {
            if (failed)
                listener.onError(this, lastException);
            else if (progressCounter >= 0 && progressCounter < moduleList.size())
                listener.onProgress(this, progressCounter, moduleList.size(), currentModule);
            else
                listener.onFinish(this, lastException);
        }
        progress = listener;
    }

    interface DownloadProgress {
        void onError(AllArticlesDownloader downloader, Exception lastException);

        void onFinish(AllArticlesDownloader downloader, Exception lastException);

        void onProgress(AllArticlesDownloader downloader, int progress, int totalCount, NavModule currentMod);
    }

    /**
     * A count of errors above this value ends the download.
     */
    private static final int MAX_ERRORS = 0; //Errors bubble up immediately

    private static final String LOG_TAG = AllArticlesDownloader.class.getSimpleName();

    private Context context;
    private CancelableRequest activeRequest;
    private DownloadProgress progress;
    /**
     * The counter stays at -1 until start() is called.
     */
    private int progressCounter = -1; //Counts up to moduleLists size to indicate finished; next() raises it before the first request
    private int errorCounter; //Counts up to MAX_ERRORS to indicate too many errors
    private ArrayList<NavModule> moduleList = new ArrayList<NavModule>(); //Each module to request
    private NavModule currentModule;
    private ContentRetrievalListener<byte[]> listener;
    private boolean failed = false;
    private Exception lastException;
}
