package com.alravik.android.content.news.contentaccess.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One license of a SAM account: the market it opens and whether it is in force.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class License {
	private boolean enabled;
	private boolean expired;
	private String marketId;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public String getMarketId() {
		return marketId;
	}

	public void setMarketId(String marketId) {
		this.marketId = marketId;
	}
}
