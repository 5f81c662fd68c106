/*
 * Maps each analytics category to the label returned by getCanonicalName; labels need not be
 * unique, so BREAKINGNEWS reports the same "article" label as ARTICLE.
 */
package com.alravik.android.news.utils;

public enum OmnitureCategory {
    
    FRONT("sectionfront"),
    
    ARTICLE("article"),
    ARTICLEVIDEO("article video"),
    
    SETTINGS("settings"),
    
    PHOTOS("galleries"),
    
    SPORTS("sportsdata"), 
    
    WEATHER("weather"),
    SNAPSHOTS("snapshots"),
    ENLARGEPHOTO("article photo"),
    BREAKINGNEWS("article"),
    LIVEVIDEO("livevideo"),
    PHOTOGALLERYINDEX("photogalleryindex"),
    VIDEOINDEX("videoindex"), 
    ARTICLEGALLERY("article gallery"),
	VIDEO("video"),
	/**
	 * These two labels keep their capital letters, since the stored string is returned exactly as
	 * written.
	 */
	VIDEOPLAYLIST("Video Playlist Asset"),
	PLAYLISTVIDEO("Playlist Video");
    
    private final String canonicalName;
    
    private OmnitureCategory( String canonicalName){
        this.canonicalName = canonicalName;
    }
    
    public String getCanonicalName() {
        return canonicalName;
    }

}
