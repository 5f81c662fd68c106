package com.alravik.android.content.news.nativescores.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The events of one date of the scores feed.
 */
public interface NativeEventDates extends Serializable {

	String getDate();

	List<? extends NativeEvent> getEvents();

}
