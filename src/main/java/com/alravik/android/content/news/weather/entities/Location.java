package com.alravik.android.content.news.weather.entities;

import java.io.Serializable;

/**
 * A weather location, identified by its AccuWeather location id. Two locations are equal when
 * id, city, admin area and country are equal, whatever the subclass, so a location read back from
 * the preferences matches the search result it was saved from.
 */
public abstract class Location implements Serializable {
	private static final long serialVersionUID = -2409373539434372101L;

	protected String city;
	protected String adminArea;
	protected String country;
	protected String accuWeatherLocationId;

	/**
	 * Builds a location from its parts, e.g. a saved preference or an app-config city.
	 */
	public static Location createLocation(String city, String adminArea, String country, String accuWeatherId) {
		Location location = new SimpleLocation();
		location.city = city;
		location.adminArea = adminArea;
		location.country = country;
		location.accuWeatherLocationId = accuWeatherId;
		return location;
	}

	private static class SimpleLocation extends Location {
		private static final long serialVersionUID = 4521837105264418693L;
	}

	public String getCity() {
		return city;
	}

	public String getAdminArea() {
		return adminArea;
	}

	public String getCountry() {
		return country;
	}

	public String getAccuWeatherLocationId() {
		return accuWeatherLocationId;
	}

	/**
	 * "city, adminArea", e.g. "Boston, Massachusetts".
	 */
	public String getFullName() {
		return city + ", " + adminArea;
	}

	@Override
	public String toString() {
		return getFullName();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Location)) {
			return false;
		}
		Location other = (Location) o;
		return same(accuWeatherLocationId, other.accuWeatherLocationId) && same(city, other.city)
				&& same(adminArea, other.adminArea) && same(country, other.country);
	}

	@Override
	public int hashCode() {
		return accuWeatherLocationId == null ? 0 : accuWeatherLocationId.hashCode();
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
