/*
 * Serializable alert tag definition exposing its display, summary, internal, analytics and
 * preference-key names.
 */
package com.alravik.android.news.entities.appconfig;

import java.io.Serializable;

public interface AlertTag extends Serializable {
		
	public String getName();
	public String getSummary();
	public String getInternalName();
	public String getAnalyticsName();
	public String getOmnitureName();
	public String getPrefKey();
}
