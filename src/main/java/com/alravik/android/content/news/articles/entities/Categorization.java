package com.alravik.android.content.news.articles.entities;

import java.io.Serializable;

/**
 * Where a piece of content sits in the site's taxonomy (the feed's "ssts").
 */
public interface Categorization extends Serializable {
    public String getSection();
    public String getSubsection();
    public String getTaxonomyEntityDisplayName();
}
