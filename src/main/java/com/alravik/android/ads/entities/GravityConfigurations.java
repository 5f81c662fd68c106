/*
 * Wraps the list of Gravity cache entries that is read from one configuration document.
 */
package com.alravik.android.ads.entities;

import java.io.Serializable;
import java.util.List;

public interface GravityConfigurations extends Serializable {
	public final static String LOG_TAG = GravityConfigurations.class.getSimpleName();

	public List<? extends GravityConfiguration> getGravityConfigurations();		
}
