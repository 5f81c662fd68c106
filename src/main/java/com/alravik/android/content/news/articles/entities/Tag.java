/*
 * Serializable tag exposing an id, name, path and schema, all strings.
 */
package com.alravik.android.content.news.articles.entities;

import java.io.Serializable;

public interface Tag extends Serializable {
    String getId();
    String getName();
    String getPath();
    String getSchema();
}
