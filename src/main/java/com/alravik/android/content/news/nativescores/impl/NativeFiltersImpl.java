/*
 * Holds the filter block of the feed: the current value from "current", the default filter id from
 * "default", and the filter list from the singular JSON key "filter". transform requires the
 * current value, turns a missing default into "" and a missing list into an empty list. It does
 * not transform the individual filters.
 */
package com.alravik.android.content.news.nativescores.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.nativescores.entities.NativeFilter;
import com.alravik.android.content.news.nativescores.entities.NativeFilters;
import com.alravik.android.exceptions.InvalidEntityException;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NativeFiltersImpl implements NativeFilters, Transformable {

	private String currentDate;
	private String defaultFilter;
	private List<? extends NativeFilter> filters;

	@JsonProperty("current")
	public void setCurrent(String current) {
		this.currentDate = current;
	}

	@Override
	public String getCurrent() {
		return this.currentDate;
	}

	@JsonProperty("default")
	public void setDefault(String defaultId) {
		this.defaultFilter = defaultId;
	}

	@Override
	public String getDefault() {
		return this.defaultFilter;
	}

	@JsonProperty("filter")
	public void setFilters(List<NativeFilterImpl> filterList) {
		this.filters = filterList;
	}

	@Override
	public List<? extends NativeFilter> getFilters() {
		return this.filters;
	}

	@Override
	public void transform() throws InvalidEntityException {
		if (currentDate == null) {
			throw new InvalidEntityException("current is missing");
		}

		if (defaultFilter == null) {
			// After transform, an empty default id can come either from an absent "default" key or
			// from an empty value in the input.
			defaultFilter = "";
		}

		if (filters == null) {
			filters = new ArrayList<NativeFilter>();
		}
	}

}
