/*
 * Defines a scores listing: next and previous dates, display text, event dates, filters, and a
 * Type of Unknown, Daily or Weekly.
 */
package com.alravik.android.content.news.nativescores.entities;

import java.io.Serializable;
import java.util.List;

public interface NativeScores extends Serializable {
	public enum Type { Unknown, Daily, Weekly };
	
	List<? extends NativeDate> getNext();

	List<? extends NativeDate> getPrevious();

	String getDisplay();

	List<? extends NativeEventDates> getEventDates();
	
	Type getSportsType();
	
	NativeFilters getFilters();
}
