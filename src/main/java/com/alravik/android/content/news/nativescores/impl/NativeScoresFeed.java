/*
 * Top-level object of a scores feed. Jackson fills it from JSON: "type" is mapped to a
 * NativeScores.Type, and the previous and next dates, the filters block and the per-date event
 * groups are built with the concrete Impl classes. transform requires the filters block and
 * replaces any other absent part with "" or an empty list. It does not call transform on the
 * nested filters, dates or events, so their checks and defaults only run if those objects are
 * transformed on their own.
 */
package com.alravik.android.content.news.nativescores.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.nativescores.entities.NativeDate;
import com.alravik.android.content.news.nativescores.entities.NativeEventDates;
import com.alravik.android.content.news.nativescores.entities.NativeFilters;
import com.alravik.android.content.news.nativescores.entities.NativeScores;
import com.alravik.android.exceptions.InvalidEntityException;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NativeScoresFeed implements NativeScores, Transformable {

	private static final String TYPE_DAILY = "daily";
	private static final String TYPE_WEEKLY = "weekly";

	/**
	 * Stays null when the JSON has no "type" key, because only setSportsType assigns it and
	 * transform leaves it alone.
	 */
	private NativeScores.Type type;
	private String display;
	private List<? extends NativeDate> prevDates;
	private List<? extends NativeDate> nextDates;
	private NativeFiltersImpl filters;
	private List<? extends NativeEventDates> dates;

	@JsonProperty("type")
	public void setSportsType(String type) {
		// Null and empty input both map to Unknown before any string comparison is made.
		if (null == type) {
			this.type = NativeScores.Type.Unknown;
			return;
		}
		if (0 == type.length()) {
			this.type = NativeScores.Type.Unknown;
			return;
		}

		// Matching is exact and case-sensitive: "daily" gives Daily and "weekly" gives Weekly,
		// while "Daily" or "monthly" fall through to Unknown.
		if (TYPE_DAILY.equals(type)) {
			this.type = NativeScores.Type.Daily;
		} else if (TYPE_WEEKLY.equals(type)) {
			this.type = NativeScores.Type.Weekly;
		} else {
			this.type = NativeScores.Type.Unknown;
		}
	}

	@Override
	public NativeScores.Type getSportsType() {
		return this.type;
	}

	@JsonProperty("display")
	public void setDisplay(String display) {
		this.display = display;
	}

	@Override
	public String getDisplay() {
		return this.display;
	}

	@JsonProperty("previous")
	public void setPrevious(List<NativeDateImpl> prev) {
		this.prevDates = prev;
	}

	@Override
	public List<? extends NativeDate> getPrevious() {
		return this.prevDates;
	}

	@JsonProperty("next")
	public void setNext(List<NativeDateImpl> next) {
		this.nextDates = next;
	}

	@Override
	public List<? extends NativeDate> getNext() {
		return this.nextDates;
	}

	@JsonProperty("filters")
	public void setFilters(NativeFiltersImpl nativeFilters) {
		this.filters = nativeFilters;
	}

	@Override
	public NativeFilters getFilters() {
		return this.filters;
	}

	@JsonProperty("event_dates")
	public void setEventDates(List<NativeEventDatesImpl> eventsDates) {
		this.dates = eventsDates;
	}

	@Override
	public List<? extends NativeEventDates> getEventDates() {
		return this.dates;
	}

	@Override
	public void transform() throws InvalidEntityException {
		if (display == null) {
			display = "";
		}

		if (prevDates == null) {
			prevDates = new ArrayList<NativeDate>();
		}

		if (nextDates == null) {
			nextDates = new ArrayList<NativeDate>();
		}

		// The filters block is the only required part of the feed; a feed with no "event_dates"
		// still passes, with an empty list.
		if (filters == null) {
			throw new InvalidEntityException("filters is missing");
		}

		if (dates == null) {
			dates = new ArrayList<NativeEventDates>();
		}
	}

}
