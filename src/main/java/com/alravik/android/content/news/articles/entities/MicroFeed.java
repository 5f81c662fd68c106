/*
 * A short feed exposing only its list of micro articles.
 */
package com.alravik.android.content.news.articles.entities;

import java.io.Serializable;
import java.util.List;

public interface MicroFeed extends Serializable {
    List<? extends MicroArticle> getContents();
}
