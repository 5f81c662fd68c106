/*
 * Defines the shared shape of every content entity: a numeric id plus a ContentType that names
 * what kind of entity it is. The string constants at the bottom are the type names as they appear
 * in the data. Each enum value is built from one of these constants, and fromString maps a name
 * back to its enum value. Keeping the constant, the enum value and the fromString branch in step
 * is what lets a type name survive a round trip through getCanonicalName and fromString.
 */
package com.alravik.android.content.news.articles.entities;

import java.io.Serializable;

/**
 * Generic content entity. Articles and breaking news alerts can contain
 * other nested entities objects, known here as content.
 */
public interface Content extends Serializable {

    /**
     * Gets the id
     *
     * @return id
     */
    public long getId();

    /**
     * Each value keeps its string form in canonicalName, so getCanonicalName returns the name that
     * fromString accepts for that value.
     */
    public enum ContentType {

        /**
         * fromString has no branch for "unknown"; that name, like any unmatched one, reaches
         * UNKNOWN through the default.
         */
        UNKNOWN(Content.UNKNOWN),
        TEXT(Content.TEXT),
        EXTERNAL_URL(Content.EXTERNAL_URL),
        LIVEVIDEO(Content.LIVEVIDEO),
        PHOTOS(Content.PHOTOS),
        VIDEO(Content.VIDEO),
        IMAGE(Content.IMAGE),
        /**
         * The enum value is PULLQUOTE while its constant is PULL_QUOTE; fromString pairs the two
         * explicitly.
         */
        PULLQUOTE(Content.PULL_QUOTE),
        OEMBED(Content.OEMBED),
        BREAKINGNEWS_TABLET(Content.BREAKINGNEWS_TABLET),
        BREAKINGNEWS_PHONE(Content.BREAKINGNEWS_PHONE),
        AD(Content.AD),
        VIDEO_PLAYLIST(Content.VIDEO_PLAYLIST),
        TOP_ARTICLES(Content.TOP_ARTICLES),
        TOP_VIDEOS(Content.TOP_VIDEOS),
        HAPPENING_NOW(Content.HAPPENING_NOW),
        QUIZ(Content.QUIZ),
        TOP_GALLERY(Content.TOP_GALLERY);

        private final String canonicalName;

        private ContentType(String canonicalName) {
            this.canonicalName = canonicalName;
        }

        public String getCanonicalName() {
            return this.canonicalName;
        }

        /**
         * Compares the input against each constant in turn with String.equals, starting from
         * UNKNOWN as the default, and returns the first match. For example, "promo" gives
         * EXTERNAL_URL and "gallery" gives PHOTOS, while "Video" gives UNKNOWN because the
         * comparison is case-sensitive. A new enum value needs its own branch here or it will come
         * back as UNKNOWN.
         */
        public static ContentType fromString(String typeName) {
            ContentType type = UNKNOWN;

            // The constant is the receiver of equals, so a null typeName matches no branch and
            // yields UNKNOWN instead of throwing.
            if (Content.TEXT.equals(typeName)){
                type = TEXT;
            }else if (Content.EXTERNAL_URL.equals(typeName)){
                type = EXTERNAL_URL;
            }else if (Content.LIVEVIDEO.equals(typeName)){
                type = LIVEVIDEO;
            }else if (Content.PHOTOS.equals(typeName)){
                type = PHOTOS;
            }else if (Content.VIDEO.equals(typeName)){
                type = VIDEO;
            }else if (Content.IMAGE.equals(typeName)){
                type = IMAGE;
            }else if (Content.BREAKINGNEWS_TABLET.equals(typeName)){
                type = BREAKINGNEWS_TABLET;
            }else if (Content.BREAKINGNEWS_PHONE.equals(typeName)){
                type = BREAKINGNEWS_PHONE;
            }else if (Content.PULL_QUOTE.equals(typeName)){
                type = PULLQUOTE;
            }else if (Content.OEMBED.equals(typeName)){
                type = OEMBED;
            }else if (Content.AD.equals(typeName)){
                type = AD;
            }else if (Content.VIDEO_PLAYLIST.equals(typeName)){
                type = VIDEO_PLAYLIST;
            }else if (Content.TOP_ARTICLES.equals(typeName)){
                type = TOP_ARTICLES;
            }else if (Content.TOP_VIDEOS.equals(typeName)){
                type = TOP_VIDEOS;
            }else if (Content.HAPPENING_NOW.equals(typeName)){
                type = HAPPENING_NOW;
            }else if (Content.QUIZ.equals(typeName)){
                type = QUIZ;
            }else if (Content.TOP_GALLERY.equals(typeName)){
                type = TOP_GALLERY;
            }

            return type;
        }

    }

    /* Constants */

    static final String UNKNOWN = "unknown";
    static final String TEXT = "text";
    static final String EXTERNAL_URL = "promo";
    static final String LIVEVIDEO = "livevideo";
    static final String PHOTOS = "gallery";
    static final String VIDEO = "video";
    static final String IMAGE = "image";
    static final String PULL_QUOTE = "pullquote";
    static final String OEMBED = "oembed";
    static final String BREAKINGNEWS_TABLET = "breakingnewsipad";
    static final String BREAKINGNEWS_PHONE = "breakingnewsmobile";
    static final String AD = "advertisement";
    static final String VIDEO_PLAYLIST = "video-playlist";
    static final String TOP_ARTICLES = "top5Articles";
    static final String TOP_VIDEOS = "topVideos";
    static final String HAPPENING_NOW = "happeningNow";
    static final String QUIZ = "quiz";
    static final String TOP_GALLERY = "topGallery";

    /**
     * Gets the content type for this entities
     */
    public ContentType getContentType();


}
