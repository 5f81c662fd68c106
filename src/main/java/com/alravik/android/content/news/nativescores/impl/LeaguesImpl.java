/*
 * Holds the league names read from the JSON key "leagues" and ignores any other keys. On transform
 * it rejects a missing list and upper-cases every name.
 */
package com.alravik.android.content.news.nativescores.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.nativescores.entities.Leagues;
import com.alravik.android.exceptions.InvalidEntityException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LeaguesImpl implements Leagues, Transformable {

   private List<String> leagues;

   @JsonProperty("leagues")
   public void setLeagues(List<String> leagues) {
      this.leagues = leagues;
   }

   @Override
   public List<String> getLeagues() {
      return this.leagues;
   }

   @Override
   public void transform() throws InvalidEntityException {
     if (leagues == null) {
        throw new InvalidEntityException("Missing leagues");
     }
     List<String> upperLeagues = new ArrayList<String>();
     // Each name is upper-cased with Locale.US so the result does not depend on the device locale,
     // e.g. "nba" becomes "NBA". A null entry makes toUpperCase throw NullPointerException.
     for(String league : leagues) {
    	 upperLeagues.add(league.toUpperCase(Locale.US));
     }
     // The new upper-cased list replaces the deserialized one rather than changing it in place.
     // Running transform again leaves the names as they are.
     leagues = upperLeagues;
   }
}
