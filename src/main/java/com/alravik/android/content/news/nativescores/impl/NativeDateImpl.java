/*
 * Maps a JSON date entry with "display" and "feed_endpoint" keys onto a NativeDate. transform
 * never throws: it only fills in a missing display text, so the endpoint can still be null
 * afterwards.
 */
package com.alravik.android.content.news.nativescores.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.nativescores.entities.NativeDate;
import com.alravik.android.exceptions.InvalidEntityException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NativeDateImpl implements NativeDate, Transformable {

	private String displayText;
	private String endpoint;

	@JsonProperty("display")
	public void setDisplayText(String display) {
		this.displayText = display;
	}

	@Override
	public String getDisplayText() {
		return this.displayText;
	}

	@JsonProperty("feed_endpoint")
	public void setEndpoint(String feedEndpoint) {
		this.endpoint = feedEndpoint;
	}

	@Override
	public String getEndpoint() {
		return this.endpoint;
	}

	@Override
	public void transform() throws InvalidEntityException {
		// An absent "display" key becomes an empty string, so after transform getDisplayText never
		// returns null.
		if (displayText == null) {
			displayText = "";
		}
	}

}
