/*
 * Defines the read-only view of a coaches poll and the fixed set of leagues it can belong to.
 */
package com.alravik.android.content.news.coachespoll.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public interface CoachesPoll extends Serializable {
	Calendar getPollDate();

	Calendar getPubDateTime();

	String getDroppedOut();

	String getOtherVotes();

	String getSport();

	List<? extends CoachesPollTeam> getTeams();
	
	public enum League {
		NCAAF, NCAAB, NCAAWB;
		
		/**
		 * Filled once by the static block in declaration order, which gives NCAAF, NCAAB, NCAAWB.
		 * getLeagues hands back this same list on each call.
		 */
		private static List<String> names;
		
		static {
			names = new ArrayList<String>();
			for (League league : values()) {
				names.add(league.name());
			}
		}
		
		public static List<String> getLeagues() {
			return names;
		}
		
	
		/**
		 * Uses an exact, case-sensitive match on the constant name, so "ncaaf" yields null. The
		 * text must not be null.
		 */
		public static League fromString(String text) {
			for (League league : values()) {
				if (text.equals(league.name())) {
					return league;
				}
			}
			return null;
		}
		
	}
}
