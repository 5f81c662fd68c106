package com.alravik.android.content.news.coachespoll.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.news.coachespoll.entities.CoachesPollTeam;
import com.alravik.android.utils.CalendarDateTimeUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One entry of the feed's "CoachesPoll" list. The teams arrive nested as
 * TeamRanking[].Team[] and are kept as one flat list in feed order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CoachesPollInstance implements Serializable {
	private static final long serialVersionUID = 6209465781893418841L;

	private Calendar pollDate;

	private String droppedOut;

	private String otherVotes;

	private String sport;

	private final List<CoachesPollTeamImpl> teams = new ArrayList<CoachesPollTeamImpl>();

	/**
	 * A group of the "TeamRanking" list; only its teams are kept.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	static class TeamRanking {
		private List<CoachesPollTeamImpl> teams;

		@JsonProperty("Team")
		public void setTeams(List<CoachesPollTeamImpl> teams) {
			this.teams = teams;
		}
	}

	public Calendar getPollDate() {
		return pollDate;
	}

	/**
	 * "12/8/2013" is read as midnight Eastern; an unreadable date gives null.
	 */
	@JsonProperty("PollDate")
	public void setPollDate(String pollDate) {
		this.pollDate = CalendarDateTimeUtility.convertDatabaseFormatDateTimeToCalendar(pollDate);
	}

	public String getDroppedOut() {
		return droppedOut;
	}

	@JsonProperty("DroppedOut")
	public void setDroppedOut(String droppedOut) {
		this.droppedOut = droppedOut;
	}

	public String getOtherVotes() {
		return otherVotes;
	}

	@JsonProperty("OtherVotes")
	public void setOtherVotes(String otherVotes) {
		this.otherVotes = otherVotes;
	}

	public String getSport() {
		return sport;
	}

	@JsonProperty("Sport")
	public void setSport(String sport) {
		this.sport = sport;
	}

	public List<? extends CoachesPollTeam> getTeams() {
		return teams;
	}

	@JsonProperty("TeamRanking")
	public void setTeamRankings(List<TeamRanking> rankings) {
		teams.clear();
		if (rankings != null) {
			for (TeamRanking ranking : rankings) {
				if (ranking != null && ranking.teams != null) {
					teams.addAll(ranking.teams);
				}
			}
		}
	}
}
