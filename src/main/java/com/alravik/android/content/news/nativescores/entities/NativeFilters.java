package com.alravik.android.content.news.nativescores.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The filters of the scores feed with the current date and the default filter id.
 */
public interface NativeFilters extends Serializable {

	String getCurrent();

	String getDefault();

	List<? extends NativeFilter> getFilters();

}
