/*
 * Models one game of the scores feed, with JSON keys mapped onto setters. The raw "event_status"
 * is converted through EventStatus.getStatus, and the two teams are built as NativeTeamImpl
 * objects. transform requires the event key and both teams, and turns a missing game status or
 * odds into an empty string. Link, ribbon and event status are left exactly as read, and the
 * teams' own transform is not called from here.
 */
package com.alravik.android.content.news.nativescores.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.nativescores.entities.EventStatus;
import com.alravik.android.content.news.nativescores.entities.NativeEvent;
import com.alravik.android.content.news.nativescores.entities.NativeTeam;
import com.alravik.android.exceptions.InvalidEntityException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NativeEventImpl implements NativeEvent, Transformable {

	private String eventKey;
	private String gameStatus;
	private EventStatus eventStatus;
	private String odds;
	private String link;
	/**
	 * The team fields use the concrete class so Jackson can build them from "away_team" and
	 * "home_team"; the getters hand them out as NativeTeam.
	 */
	private NativeTeamImpl away;
	private NativeTeamImpl home;
	private String ribbon;

	@JsonProperty("event_key")
	public void setEventKey(String eventKey) {
		this.eventKey = eventKey;
	}

	@Override
	public String getEventKey() {
		return this.eventKey;
	}

	@JsonProperty("game_status")
	public void setGameStatus(String status) {
		this.gameStatus = status;
	}

	@Override
	public String getGameStatus() {
		return this.gameStatus;
	}

	@JsonProperty("event_status")
	public void setEventStatus(String status) {
		// Converts the raw event status into a known type object.
		this.eventStatus = EventStatus.getStatus(status);
	}

	@Override
	public EventStatus getEventStatus() {
		return this.eventStatus;
	}

	@JsonProperty("odds")
	public void setOdds(String value) {
		this.odds = value;
	}

	@Override
	public String getOdds() {
		return this.odds;
	}

	@JsonProperty("event_link")
	public void setLink(String url) {
		this.link = url;
	}

	@Override
	public String getLink() {
		return this.link;
	}

	@JsonProperty("away_team")
	public void setAwayTeam(NativeTeamImpl team) {
		this.away = team;
	}

	@Override
	public NativeTeam getAwayTeam() {
		return this.away;
	}

	@JsonProperty("home_team")
	public void setHomeTeam(NativeTeamImpl team) {
		this.home = team;
	}

	@Override
	public NativeTeam getHomeTeam() {
		return this.home;
	}

	@JsonProperty("ribbon")
	public void setRibbon(String msg) {
		this.ribbon = msg;
	}

	@Override
	public String getRibbon() {
		return this.ribbon;
	}

	@Override
	public void transform() throws InvalidEntityException {
		// The key is checked before the teams, so an event missing both its key and a team fails
		// with "key is missing".
		if (eventKey == null) {
			throw new InvalidEntityException("key is missing");
		}

		// Optional text fields get a default instead of failing, e.g. an event with no "odds" key
		// ends up with odds "" and still passes.
		if (gameStatus == null) {
			gameStatus = "";
		}

		if (odds == null) {
			odds = "";
		}

		// Unlike the text fields, a missing team is fatal, so after a successful transform
		// getAwayTeam and getHomeTeam both return non-null.
		if (away == null) {
			throw new InvalidEntityException("away is missing");
		}

		if (home == null) {
			throw new InvalidEntityException("home is missing");
		}

	}

}
