/*
 * One part of an article body, either text or a reference to an asset, whose kind is given by a
 * type that carries a short canonical string.
 */
package com.alravik.android.content.news.articles.entities;

import java.io.Serializable;

public interface BodyElement extends Serializable {
    static final String TEXT            = "text";
    static final String ASSET_REFERENCE = "asset";

    enum BodyElementType {
        TEXT(BodyElement.TEXT),
        ASSET_REFERENCE(BodyElement.ASSET_REFERENCE);

        /**
         * Holds "text" or "asset", the string form of each body element kind.
         */
        private final String canonicalName;

        private BodyElementType(String canonicalName) {
            this.canonicalName = canonicalName;
        }

        public String getCanonicalName() {
            return this.canonicalName;
        }

    }

    String getValue();
    BodyElementType getType();
}
