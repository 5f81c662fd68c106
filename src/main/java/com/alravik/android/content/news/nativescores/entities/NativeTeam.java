/*
 * Read-only view of one side of a scores event; every value is a string except the winner flag.
 */
package com.alravik.android.content.news.nativescores.entities;

import java.io.Serializable;

/**
 * One side of a scores event.
 */
public interface NativeTeam extends Serializable {

	String getTeamKey();

	String getAbbr();

	String getLogo();

	String getRuns();

	String getHits();

	String getErrors();

	String getRecord();

	String getScore();

	String getRank();

	boolean isWinner();

}
