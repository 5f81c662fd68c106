package com.alravik.android.content.news.nativescores.entities;

import java.io.Serializable;

/**
 * One filter (conference, week ...) the scores feed can be narrowed to.
 */
public interface NativeFilter extends Serializable {

	String getId();

	String getDisplay();

	String getDisplayName();

}
