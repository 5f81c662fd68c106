package com.alravik.android.content.news.nativescores.entities;

import java.io.Serializable;

/**
 * A "previous" or "next" entry of the scores feed: the text to show and the feed it leads to.
 */
public interface NativeDate extends Serializable {

	String getDisplayText();

	String getEndpoint();

}
