/*
 * Serializable per-environment settings: a site id and URL prefixes and patterns for feeds,
 * articles, galleries and scores, selected by EnvironmentType.
 */
package com.alravik.android.news.entities.appconfig;

import java.io.Serializable;
import java.util.Locale;

public interface Environment extends Serializable {

    enum EnvironmentType {
        PRODUCTION,
        STAGING,
        QA,
        DEVELOPMENT;

        public String getDisplayName() {
            // Capitalises only the first letter: PRODUCTION gives "Production" and QA gives "Qa".
            return name().substring(0,1).toUpperCase(Locale.US) + name().substring(1).toLowerCase(Locale.US);
        }

        /**
         * Matches names ignoring case, so "staging" yields STAGING, and an unknown name returns
         * null; string must be non-null because equalsIgnoreCase is called on it.
         */
        public static EnvironmentType valueOfCaseInsensitive(String string) {
            for (EnvironmentType type : EnvironmentType.values()) {
                if (string.equalsIgnoreCase(type.name())) {
                    return type;
                }
            }

            return null;
        }
    }


    public int getSiteId();
    public String getFeedUrlPrefix();
    public String getFeedUrlPattern();
    public String getIndividualArticleUrlPattern();
    public String getBreakingNewsUrlPattern();
    public String getMicroFeedUrlPattern();
    public String getGalleryUrlPattern();
    public String getFireflyWebFlowBaseUrl();
    public String getFireflyGatewayBaseUrl();
    public String getNativeScoresBaseUrl();
    public String getNativeScoresLeaguesBaseUrl();

}
