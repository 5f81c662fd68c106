/*
 * Adds nothing to NewsListAdapter but a constructor with the same parameters, so its rows behave
 * exactly as NewsListAdapter builds them.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.view.View;

import com.alravik.android.content.news.articles.entities.Content;

import java.util.List;

/**
 * The saved-articles list: NewsListAdapter rows for articles shown on their own, outside a
 * section front.
 */
public class NewsListAdapterStandaloneArticle extends NewsListAdapter {

    /**
     * Passes every argument unchanged, in the same order, to the NewsListAdapter constructor.
     */
    public NewsListAdapterStandaloneArticle(Context context,
                                            String breadcrumbDisplayName,
                                            List<Content> articles,
                                            View.OnClickListener weatherBitOnClickListener,
                                            boolean showHeader,
                                            boolean showBreadCrumbBar,
                                            boolean highlight) {
        super(context, breadcrumbDisplayName, articles, weatherBitOnClickListener, showHeader, showBreadCrumbBar, highlight);
    }
}
