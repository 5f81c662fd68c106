/*
 * Defines one scored event: both teams, key, link, odds, ribbon, and its status as a string and as
 * an EventStatus.
 */
package com.alravik.android.content.news.nativescores.entities;

import java.io.Serializable;

public interface NativeEvent extends Serializable {

	NativeTeam getAwayTeam();

	NativeTeam getHomeTeam();

	String getEventKey();

	String getLink();

	String getOdds();

	String getGameStatus();
	
	EventStatus getEventStatus();

	String getRibbon();

}
