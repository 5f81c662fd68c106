/*
 * Reads a filter entry with "id" and "display" keys, and on transform rejects it if either one is
 * absent. getDisplay, getDisplayName and getAltDisplayName all return the same display text.
 */
package com.alravik.android.content.news.nativescores.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.nativescores.entities.NativeFilter;
import com.alravik.android.exceptions.InvalidEntityException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NativeFilterImpl implements NativeFilter, Transformable {

	private String id;
	private String display;

	@JsonProperty("id")
	public void setId(String ID) {
		this.id = ID;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@JsonProperty("display")
	public void setDisplay(String displayText) {
		this.display = displayText;
	}

	@Override
	public String getDisplay() {
		return this.display;
	}

	@Override
	public void transform() throws InvalidEntityException {
		// Neither field gets a default here, so a filter without an id or a label fails instead of
		// showing up empty.
		if (id == null) {
			throw new InvalidEntityException("id is missing");
		}
		if (display == null) {
			throw new InvalidEntityException("display is missing");
		}
	}

	@Override
	public String getDisplayName() {
		return this.display;
	}

	/**
	 * This is not an interface override; it returns exactly what getDisplayName returns.
	 */
	public String getAltDisplayName() {
		return this.display;
	}

}
