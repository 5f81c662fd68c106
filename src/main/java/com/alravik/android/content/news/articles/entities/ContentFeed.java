package com.alravik.android.content.news.articles.entities;

import java.io.Serializable;
import java.util.List;

/**
 * A feed containing a list of content that is to be laid out on a screen.
 */
public interface ContentFeed extends Serializable {

    /* Methods */

    List<Content> getContents();
    /**
     * Layout name for the feed as a whole, returned as a plain string.
     */
    String getLayout();
    /**
     * Section cst for the feed as a whole, separate from the cst of each content item.
     */
    String getSectionCst();

}
