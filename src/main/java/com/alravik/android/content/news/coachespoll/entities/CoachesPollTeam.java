/*
 * Defines the read-only row for one team in a poll, with every value kept as text.
 */
package com.alravik.android.content.news.coachespoll.entities;

import java.io.Serializable;

public interface CoachesPollTeam extends Serializable {
	String getLastWeeksRank();

	String getNumberOfFirstVotes();

	String getRank();

	String getSchoolName();

	String getVotingPoints();

	String getWinsLossesTies();
}
