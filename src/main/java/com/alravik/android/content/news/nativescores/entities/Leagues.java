/*
 * Exposes a serializable list of league names.
 */
package com.alravik.android.content.news.nativescores.entities;

import java.io.Serializable;
import java.util.List;

public interface Leagues extends Serializable {

	List<String> getLeagues();

}
