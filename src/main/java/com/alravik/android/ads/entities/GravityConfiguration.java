/*
 * Describes one Gravity cache entry: the applications it serves, its cache id, file type, source
 * location, MD5 digest and size.
 */
package com.alravik.android.ads.entities;

import java.io.Serializable;
import java.util.List;

public interface GravityConfiguration extends Serializable {
	public final static String LOG_TAG = GravityConfiguration.class.getSimpleName();

	public List<String> getApplications();

	public String getType();

	public String getCacheId();

	public String getFileType();

	public String getSource();

	public String getMd5();

	public long getSize();	
}
