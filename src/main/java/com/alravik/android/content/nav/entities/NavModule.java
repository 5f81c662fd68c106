package com.alravik.android.content.nav.entities;

import com.alravik.android.content.nav.impl.Attributes;

import java.io.Serializable;
import java.util.List;

/**
 * One node of the navigation tree. A FOLDER may hold children; any other type is a leaf.
 */
public interface NavModule extends Serializable {

    /**
     * Types of navigation modules.
     */
    public enum NavType{
    	/**
    	 * Each constant carries the text used for "type" in the config. Attributes.setNavType
    	 * matches on that text and falls back to UNKNOWN, so a new type needs a constant with its
    	 * config name here.
    	 */
    	VIDEOGALLERY("videogallery"),
    	PHOTOGALLERYINDEX("photogalleryindex"),
    	PHOTOGALLERY("photogallery"),
    	HEADLINES("headlines"), 
    	WEATHER("weather"), 
    	SCORES("scores"), 
    	SNAPSHOTS("snapshots"),
    	PROMO("promo"),
    	COACHESPOLL("coachespoll"),
    	FOLDER("folder"),
    	TRAFFIC("traffic"),
    	SCHEDULE("schedule"),
    	CLOSINGS("closings"),
    	UGC("ugc"),
    	INAPPBROWSER("inappbrowser"),
    	UNKNOWN("unknown"),
    	WEATHER_MAP("weather_map");
    	
    	private final String nameInConfig;
    	
    	private NavType(String nameInConfig){
    		this.nameInConfig = nameInConfig;
    	}
    	
    	public String getNameInConfig(){
    		return nameInConfig;
    	}
    }
    
    /**
     * Gets the name of the module.
     */
    public String getName();
    
    /**
     * Get the children of the module if it is a folder.
     */
    public List<? extends NavModule> getChildren();
    
    /**
     * Determines if the module is priced or free.
     */
    public boolean isFree();
    
    /**
     * Gets the type of the module.
     */
    public NavModule.NavType getNavigationType();
    
    /**
     * In NavModuleImpl this converts the configured minutes to milliseconds and uses four minutes
     * (240000 ms) when the value is missing or not a whole number.
     */
    public long getTimeToCacheInMillis();
    
    public String getDisplayName();
    
    /**
     * In NavModuleImpl this falls back to the display name when no alternate label is set.
     */
    public String getAltDisplayName();
    
    public String getAnalyticsTrackingName();
    
    public String getUrl();
    
    public String getFeedUrlSuffixPhone();
    
    public String getFeedUrlSuffixTablet();
    
    public String getIcon();
    
    public String getHeaderColor();
    
    /**
     * Searches only the direct children, and returns null on a leaf.
     */
    public NavModule getModuleByName(String name);
    
    /**
	 * @param type navigation type to lookup by
	 * @return all child Navigation Item's of a certain type
	 */
    public List<? extends NavModule> getModulesByType(NavType type); 
    
    /**
     * Gets the <code>Headlines</code> module.
     */
    public NavModule getTopHeadlines();
    
    /**
     * Gets the parent of this module, or null if there is no parent.
     */
    public NavModule getParent();
    
    /**
     * Gets the gallery identifier for video type.
     */
    public String getGalleryId();

    /**
     * Returns frontpageId used for identifying Snapshots.
     * @return snapshotPollId
     */
	public String getSnapshotPollId();
	
	/**
	 * The implementing class's display, url, icon and type getters read from this object, so it
	 * must not be null.
	 */
	public Attributes getAttributes();
}
