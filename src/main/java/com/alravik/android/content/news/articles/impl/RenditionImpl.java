/*
 * One encoded variant of a video stream, read from the JSON contentUrl, bitrate and audioOnly
 * fields. transform sanitises the URL with sanitizeUriString and rejects the rendition when the
 * result is null.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Rendition;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.GeneralUtilities;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RenditionImpl implements Rendition, Transformable {

	private String url;
	/**
	 * Stays -1 when the JSON has no bitrate field, so a missing rate can be told apart from a rate
	 * of 0.
	 */
	private long encodingRate = -1;
	private boolean audioOnly;

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public long getEncodingRate() {
		return encodingRate;
	}

	@Override
	public boolean isAudioOnly() {
		return audioOnly;
	}

	@JsonProperty("contentUrl")
	public void setUrl(String url) {
		this.url = url;
	}

	@JsonProperty("bitrate")
	public void setEncodingRate(long encodingRate) {
		this.encodingRate = encodingRate;
	}

	@JsonProperty("audioOnly")
	public void setAudioOnly(boolean audioOnly) {
		this.audioOnly = audioOnly;
	}

	@Override
	public void transform() throws InvalidEntityException {
		// Sanitising comes first so that the null check covers both a missing URL and one that
		// sanitizeUriString turns into null.
		url = GeneralUtilities.sanitizeUriString(url);
		if (url == null) {
			throw new InvalidEntityException("no valid url");
		}
	}
}
