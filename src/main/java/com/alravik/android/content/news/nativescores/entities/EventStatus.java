/*
 * Maps event status strings to fixed states, with Unknown as the catch-all.
 */
package com.alravik.android.content.news.nativescores.entities;

public enum EventStatus {
	Unknown("unknown"), PreGame("pre-event"), MidEvent("mid-event"), PostGame(
			"post-event"), Postponed("postponed");
	
	private final String string;
	
	private EventStatus(String string){
		this.string = string;
	}

	@Override
	public String toString() {
		return this.string;
	}
	
	/**
	 * Matches against the display string from toString, not against the constant name. "pre-event"
	 * gives PreGame, while "PreGame", null or empty text all give Unknown.
	 */
	public static EventStatus getStatus(String status) {
		if (status == null || status.length() == 0) {
			return Unknown;
		}
		for (EventStatus eventStatus : EventStatus.values()) {
			if (status.equals(eventStatus.toString())) {
				return eventStatus;
			}
		}
		return Unknown;
	}
}
