package com.alravik.android.content.news.contentaccess.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The "meta" part of a SAM reply; status 0 means the request succeeded.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetaData {
	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
