/*
 * Holds the display and routing attributes of one navigation node as bound from JSON, mapping
 * config key names to fields through annotated setters. setNavType turns the config type string
 * into a NavType, and transform validates and normalizes the bound values: it rejects inactive
 * nodes, replaces null display text and feed suffixes with empty strings, and for promo and
 * in-app-browser nodes requires an absolute URL. equals and hashCode use the same eight fields, so
 * the two stay consistent.
 */
package com.alravik.android.content.nav.impl;

import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.nav.entities.NavModule.NavType;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.GeneralUtilities;

import java.io.Serializable;

/**
 * Unknown keys are ignored, so a node may carry config fields this class does not model.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Attributes implements Serializable, Transformable {

	private static final long serialVersionUID = 5425957776927306867L;
	
	private NavType navType;
		
	private String display;
	
	private String icon;
	
	private String headerColor;

	/**
	 * Defaults to true, so a node whose JSON lacks "isfree" counts as free; NavModuleImpl may also
	 * set it to true on folders.
	 */
	private boolean free = true;
	
	/**
	 * Kept as the raw string; NavModuleImpl parses it and falls back to its own default when it is
	 * not an integer.
	 */
	private String timeToCacheInMinutes;
		
	private String analyticsTrackingName;
	
	private String feedUrlSuffixPhone;
	
	private String feedUrlSuffixTablet;
	
	private String galleryId;
	
	private String snapshotPollId;
	
	/**
	 * Defaults to true so a missing "node-active" key leaves the node usable; false makes
	 * transform reject the node.
	 */
	private boolean nodeActive = true;
	
	private String altlabel;
	
	private String url;
	
	
	public boolean isFree() {
		return free;
	}
	
	@JsonProperty("isfree")
	public void setFree(boolean free) {
		this.free = free;
	}
	public String getDisplay() {
		return display;
	}
	
	@JsonProperty("display")
	public void setDisplay(String display) {
		this.display = display;
	}
	public String getIcon() {
		return icon;
	}
	
	@JsonProperty("icon")
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public String getHeaderColor() {
		return headerColor;
	}
	
	@JsonProperty("cssStyle")
	public void setHeaderColor(String headerColor) {
		this.headerColor = headerColor;
	}
	public NavType getNavType() {
		return navType;
	}
	
	/**
	 * Matching is case-insensitive against each constant's config name, e.g. "Weather_Map" gives
	 * WEATHER_MAP. A null or unmatched string, such as "radar", leaves navType null after the
	 * first call's loop, which then sets UNKNOWN.
	 */
	@JsonProperty("type")
	public void setNavType(String navType) {
		for(NavType nt : NavType.values()){
			if(nt.getNameInConfig().equalsIgnoreCase(navType)){
				this.navType = nt;
			}
		}
		if(this.navType == null){
			this.navType = NavType.UNKNOWN;
		}
	}
	
	public boolean isNodeActive() {
		return nodeActive;
	}
	
	@JsonProperty("node-active")
	public void setNodeActive(boolean nodeActive) {
		this.nodeActive = nodeActive;
	}
	
	public String getTimeToCacheInMinutes() {
		return timeToCacheInMinutes;
	}
	
	@JsonProperty("timeToCacheInMinutes")
	public void setTimeToCacheInMinutes(String timeToCacheInMinutes) {
		this.timeToCacheInMinutes = timeToCacheInMinutes;
	}
	public String getAnalyticsTrackingName() {
		return analyticsTrackingName;
	}
	
	@JsonProperty("analyticsTrackingName")
	public void setAnalyticsTrackingName(String analyticsTrackingName) {
		this.analyticsTrackingName = analyticsTrackingName;
	}
	public String getFeedUrlSuffixPhone() {
		return feedUrlSuffixPhone;
	}
	

	@JsonProperty("feedUrlSuffixPhone")
	public void setFeedUrlSuffixPhone(String feedUrlSuffixPhone) {
		this.feedUrlSuffixPhone = feedUrlSuffixPhone;
	}
	
	public String getFeedUrlSuffixTablet() {
		return feedUrlSuffixTablet;
	}
	
	@JsonProperty("feedUrlSuffixTablet")
	public void setFeedUrlSuffixTablet(String feedUrlSuffixTablet) {
		this.feedUrlSuffixTablet = feedUrlSuffixTablet;
	}
	
	
	public String getUrl() {
		return url;
	}
	
	
	@JsonProperty("url")
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getGalleryId() {
		return galleryId;
	}
	
	/**
	 * The generic JSON key "id" is exposed here as the gallery identifier.
	 */
	@JsonProperty("id")
	public void setGalleryId(String galleryId) {
		this.galleryId = galleryId;
	}
	
	
	public String getSnapshotPollId() {
		return snapshotPollId;
	}
	
	/**
	 * The "frontpath" key supplies the value served as the snapshot poll id.
	 */
	@JsonProperty("frontpath")
	public void setSnapshotPollId(String snapshotPollId) {
		this.snapshotPollId = snapshotPollId;
	}
	public String getAltlabel() {
		return altlabel;
	}
	
	@JsonProperty("altLabel")
	public void setAltLabel(String altlabel) {
		this.altlabel = altlabel;
	}
	/**
	 * Hashes the same eight fields that equals compares; icon, headerColor, free,
	 * timeToCacheInMinutes, nodeActive and altlabel take part in neither, so nodes differing only
	 * in those compare equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((analyticsTrackingName == null) ? 0 : analyticsTrackingName
						.hashCode());
		result = prime * result + ((display == null) ? 0 : display.hashCode());
		result = prime
				* result
				+ ((feedUrlSuffixPhone == null) ? 0 : feedUrlSuffixPhone
						.hashCode());
		result = prime
				* result
				+ ((feedUrlSuffixTablet == null) ? 0 : feedUrlSuffixTablet
						.hashCode());
		result = prime * result
				+ ((galleryId == null) ? 0 : galleryId.hashCode());
		result = prime * result + ((navType == null) ? 0 : navType.hashCode());
		result = prime
				* result
				+ ((snapshotPollId == null) ? 0 : snapshotPollId.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Attributes other = (Attributes) obj;
		if (analyticsTrackingName == null) {
			if (other.analyticsTrackingName != null)
				return false;
		} else if (!analyticsTrackingName.equals(other.analyticsTrackingName))
			return false;
		if (display == null) {
			if (other.display != null)
				return false;
		} else if (!display.equals(other.display))
			return false;
		if (feedUrlSuffixPhone == null) {
			if (other.feedUrlSuffixPhone != null)
				return false;
		} else if (!feedUrlSuffixPhone.equals(other.feedUrlSuffixPhone))
			return false;
		if (feedUrlSuffixTablet == null) {
			if (other.feedUrlSuffixTablet != null)
				return false;
		} else if (!feedUrlSuffixTablet.equals(other.feedUrlSuffixTablet))
			return false;
		if (galleryId == null) {
			if (other.galleryId != null)
				return false;
		} else if (!galleryId.equals(other.galleryId))
			return false;
		// NavType is an enum, so identity comparison is exact and also treats two null values as
		// equal.
		if (navType != other.navType)
			return false;
		if (snapshotPollId == null) {
			if (other.snapshotPollId != null)
				return false;
		} else if (!snapshotPollId.equals(other.snapshotPollId))
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}
	@Override
	public void transform() throws InvalidEntityException {
		// An inactive node is rejected with InvalidEntityException before any normalization
		// happens.
		if(!this.isNodeActive()){
			throw new InvalidEntityException("Inactive node");
		}
		// After these three lines the display text and both feed suffixes are never null, so
		// callers can append or compare them without null checks.
		this.display = GeneralUtilities.nullToEmpty(this.display);
		this.feedUrlSuffixPhone = GeneralUtilities.nullToEmpty(this.feedUrlSuffixPhone);
		this.feedUrlSuffixTablet = GeneralUtilities.nullToEmpty(this.feedUrlSuffixTablet);
		// Only promo and in-app-browser nodes must carry a URL; for every other type the url stays
		// exactly as bound.
		if(this.navType == NavType.PROMO || this.navType == NavType.INAPPBROWSER){
			this.url = GeneralUtilities.sanitizeUrlString(this.url);
			if(this.url==null){
				throw new InvalidEntityException("Url cannot be null for type : " + this.navType);
			}
			if(!this.url.startsWith("http://") && !this.url.startsWith("https://"))
				this.url = "http://"+this.url;
			// Any exception raised while parsing is rethrown as InvalidEntityException carrying
			// the offending URL.
			try{
				Uri.parse(this.url);
			}catch(Exception e){
				throw new InvalidEntityException("Unparseable URI " + this.url);
			}
			
		}
	}
}
