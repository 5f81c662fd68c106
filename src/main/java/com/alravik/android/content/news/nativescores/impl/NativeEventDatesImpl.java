/*
 * Groups the events of one date: "event_date" gives the date, and "events" gives a list that
 * Jackson builds as NativeEventImpl objects. transform requires the date and replaces a missing
 * event list with an empty one; it does not call transform on the events.
 */
package com.alravik.android.content.news.nativescores.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.nativescores.entities.NativeEvent;
import com.alravik.android.content.news.nativescores.entities.NativeEventDates;
import com.alravik.android.exceptions.InvalidEntityException;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NativeEventDatesImpl implements NativeEventDates, Transformable {

	private String date;
	private List<? extends NativeEvent> events;

	@JsonProperty("event_date")
	public void setDate(String date) {
		this.date = date;
	}

	@Override
	public String getDate() {
		return this.date;
	}

	@JsonProperty("events")
	public void setEvents(List<NativeEventImpl> eventList) {
		this.events = eventList;
	}

	@Override
	public List<? extends NativeEvent> getEvents() {
		return this.events;
	}

	@Override
	public void transform() throws InvalidEntityException {
		if (date == null) {
			throw new InvalidEntityException("current is missing");
		}

		// When there is no "events" key, an empty list means callers can iterate without a null
		// check.
		if (events == null) {
			events = new ArrayList<NativeEvent>();
		}
	}

}
