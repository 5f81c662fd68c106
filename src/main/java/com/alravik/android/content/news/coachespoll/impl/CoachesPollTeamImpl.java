/*
 * Holds one team's poll row as Jackson deserializes it from JSON. Each capitalized JSON key, such
 * as "Rank" or "SchoolName", maps through its annotated setter to a String field. The value is
 * stored exactly as received and is not parsed into a number, and unknown keys are skipped.
 * transform does nothing, so an instance counts as valid as soon as deserialization finishes, and
 * any field whose key is absent stays null.
 */
package com.alravik.android.content.news.coachespoll.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.coachespoll.entities.CoachesPollTeam;
import com.alravik.android.exceptions.InvalidEntityException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CoachesPollTeamImpl implements CoachesPollTeam, Transformable {
	/**
	 * A pinned version id for Java serialization, which comes through the CoachesPollTeam
	 * interface extending Serializable.
	 */
	private static final long serialVersionUID = -7481289063649607737L;

	private String lastWeeksRank;

	private String numberOfFirstVotes;

	private String rank;

	private String schoolName;

	private String votingPoints;

	/**
	 * Holds the record as one string; nothing here splits it into wins, losses and ties.
	 */
	private String winsLossesTies;

	@Override
	public String getLastWeeksRank() {
		return lastWeeksRank;
	}


	@JsonProperty("LastWeeksRank")
	public void setLastWeeksRank(final String lastWeeksRank) {
		this.lastWeeksRank = lastWeeksRank;
	}

	@Override
	public String getNumberOfFirstVotes() {
		return numberOfFirstVotes;
	}


	@JsonProperty("NumberOfFirstVotes")
	public void setNumberOfFirstVotes(final String numberOfFirstVotes) {
		this.numberOfFirstVotes = numberOfFirstVotes;
	}

	@Override
	public String getRank() {
		return rank;
	}


	@JsonProperty("Rank")
	public void setRank(final String rank) {
		this.rank = rank;
	}

	@Override
	public String getSchoolName() {
		return schoolName;
	}

	@JsonProperty("SchoolName")
	public void setSchoolName(final String schoolName) {
		this.schoolName = schoolName;
		
	}

	@Override
	public String getVotingPoints() {
		return votingPoints;
	}
	@JsonProperty("VotingPoints")
	public void setVotingPoints(final String votingPoints) {
	 this.votingPoints = votingPoints;
		
	}

	@Override
	public String getWinsLossesTies() {
		return winsLossesTies;
	}

	@JsonProperty("WinsLossesTies")
	public void setWinsLossesTies(final String winsLossesTies) {
		this.winsLossesTies = winsLossesTies;
		
	}

	@Override
	public void transform() throws InvalidEntityException { }
}
