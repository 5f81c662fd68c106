/*
 * Lists the module types a navigation entry can have. Most carry a generic drawable id as the
 * default nav icon, while HEADLINES and FOLDER are built without one.
 */
package com.alravik.android.news.staticvalues;

import com.alravik.android.news.R;

public enum ModuleTypeEnum {
	PHOTOGALLERY(R.drawable.ic_nav_gallery), 
	HEADLINES, 
	WEATHER(R.drawable.ic_nav_weather), 
	SCORES(R.drawable.ic_nav_scores), 
	SNAPSHOTS(R.drawable.ic_nav_snapshots), 
	PROMO(R.drawable.ic_nav_popout), 
	COACHESPOLL(R.drawable.ic_nav_coaches_poll), 
	PHOTOGALLERYINDEX(R.drawable.ic_nav_gallery), 
	VIDEOGALLERY(R.drawable.ic_nav_gallery), 
	FOLDER;
	public static final String LOG_TAG = "ModuleTypeEnum";

	/**
	 * Stays null for HEADLINES and FOLDER, so callers of the getter must handle a null id.
	 */
	Integer iconDrawableResourceIdDefault = null;
	
	private ModuleTypeEnum() {
	}
	
	private ModuleTypeEnum(Integer iconResourceId) {
		this.iconDrawableResourceIdDefault = iconResourceId;
	}
	
	public Integer getSelectedModuleIconResId(){
		return iconDrawableResourceIdDefault;
	}
	
}
