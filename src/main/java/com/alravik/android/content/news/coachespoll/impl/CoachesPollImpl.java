/*
 * Maps a coaches poll JSON document onto CoachesPoll. Jackson fills the list of poll instances and
 * the publish time. transform then picks the first instance, and every poll getter except
 * getPubDateTime delegates to it. transform must therefore run before those getters, because poll
 * stays null until then.
 */
package com.alravik.android.content.news.coachespoll.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.coachespoll.entities.CoachesPoll;
import com.alravik.android.content.news.coachespoll.entities.CoachesPollTeam;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.CalendarDateTimeUtility;

import java.util.Calendar;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CoachesPollImpl implements CoachesPoll, Transformable {
	private static final long serialVersionUID = 3705571710531096493L;

	private List<CoachesPollInstance> polls;
	
	/**
	 * Set only by transform, to the first element of polls; any later elements are never read.
	 */
	private CoachesPollInstance poll;
	
	private Calendar pubDateTime;

	@JsonProperty("CoachesPoll")
	public void setPoll(final List<CoachesPollInstance> polls) {
		this.polls = polls;
	}
	
	
	@Override
	public Calendar getPollDate() {
		return this.poll.getPollDate();
	}

	@Override
	public Calendar getPubDateTime() {
		return this.pubDateTime;
	}

	@JsonProperty("PubDateTime")
	public void setPubDateTime(String pubDateTime) {
		// Parsed from text during deserialization, so this value does not depend on transform.
		this.pubDateTime = CalendarDateTimeUtility
				.convertDatabaseFormatDateTimeToCalendar(pubDateTime);
	}

	@Override
	public String getDroppedOut() {
		return this.poll.getDroppedOut();
	}

	@Override
	public String getOtherVotes() {
		return this.poll.getOtherVotes();
	}

	@Override
	public String getSport() {
		return this.poll.getSport();
	}

	@Override
	public List<? extends CoachesPollTeam> getTeams() {
		return this.poll.getTeams();
	}

	@Override
	public void transform() throws InvalidEntityException {
		// A missing or empty "CoachesPoll" array fails here, before get(0) could throw
		// IndexOutOfBoundsException.
		if (polls == null || polls.isEmpty()) {
			throw new InvalidEntityException("no polls");
		}
		poll = polls.get(0);
	}
}
