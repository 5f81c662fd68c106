/*
 * Holds one team's line in a game: key, abbreviation, logo, box-score figures, winner flag,
 * record, score and rank. Every value is kept as the string read from JSON. transform requires the
 * team key and replaces each other missing text field except logo and winner with "". The winner
 * string is turned into a boolean only when isWinner is called.
 */
package com.alravik.android.content.news.nativescores.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.nativescores.entities.NativeTeam;
import com.alravik.android.exceptions.InvalidEntityException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NativeTeamImpl implements NativeTeam, Transformable {

	/**
	 * The only "winner" value that counts as a win.
	 */
	private static final String WINNING_VALUE = "1";

	private String teamKey;
	private String abbr;
	private String logo;
	/**
	 * Runs, hits and errors are stored as text and never parsed, so empty or non-numeric input
	 * passes through unchanged.
	 */
	private String runs;
	private String hits;
	private String errors;
	private String winner;
	private String record;
	private String score;
	private String rank;

	@JsonProperty("team_key")
	public void setTeamKey(String key) {
		this.teamKey = key;
	}

	@Override
	public String getTeamKey() {
		return this.teamKey;
	}

	@JsonProperty("abbr")
	public void setAbbr(String abbreviation) {
		this.abbr = abbreviation;
	}

	@Override
	public String getAbbr() {
		return this.abbr;
	}

	@JsonProperty("logo")
	public void setLogo(String url) {
		this.logo = url;
	}

	@Override
	public String getLogo() {
		return this.logo;
	}

	@JsonProperty("runs")
	public void setRuns(String numOfRuns) {
		this.runs = numOfRuns;
	}

	@Override
	public String getRuns() {
		return this.runs;
	}

	@JsonProperty("hits")
	public void setHits(String numOfHits) {
		this.hits = numOfHits;
	}

	@Override
	public String getHits() {
		return this.hits;
	}

	@JsonProperty("errors")
	public void setErrors(String numOfErrors) {
		this.errors = numOfErrors;
	}

	@Override
	public String getErrors() {
		return this.errors;
	}

	@JsonProperty("winner")
	public void setWinner(String isWinner) {
		this.winner = isWinner;
	}

	@Override
	public boolean isWinner() {
		// Calling equals on the constant means a null winner does not throw. "1" gives true, while
		// "0", "true" or null all give false.
		return WINNING_VALUE.equals(winner);
	}

	@JsonProperty("record")
	public void setRecord(String theRecord) {
		this.record = theRecord;
	}

	@Override
	public String getRecord() {
		return this.record;
	}

	@JsonProperty("score")
	public void setScore(String theScore) {
		this.score = theScore;
	}

	@Override
	public String getScore() {
		return this.score;
	}

	@JsonProperty("rank")
	public void setRank(String theRank) {
		this.rank = theRank;
	}

	@Override
	public String getRank() {
		return this.rank;
	}

	@Override
	public void transform() throws InvalidEntityException {
		// The team key is the only mandatory field; a team without one fails the transform.
		if (teamKey == null) {
			throw new InvalidEntityException("teamKey is missing");
		}

		// Logo is not defaulted, so getLogo can still return null after transform.
		if (abbr == null) {
			abbr = "";
		}

		if (runs == null) {
			runs = "";
		}

		if (hits == null) {
			hits = "";
		}

		if (errors == null) {
			errors = "";
		}

		if (record == null) {
			record = "";
		}

		if (score == null) {
			score = "";
		}

		if (rank == null) {
			rank = "";
		}
	}

}
