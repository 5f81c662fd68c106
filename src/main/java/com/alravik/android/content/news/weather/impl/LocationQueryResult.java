package com.alravik.android.content.news.weather.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.exceptions.InvalidEntityException;

/**
 * One match of a weather location search:
 * {"city","country","locationId","adminArea","postalCode"}. A match without city or location id
 * is invalid and dropped from the results.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationQueryResult extends Location implements Transformable {
	private static final long serialVersionUID = 7830297140574186046L;

	public void setCity(String city) {
		this.city = city;
	}

	public void setAdminArea(String adminArea) {
		this.adminArea = adminArea;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setLocationId(String locationId) {
		this.accuWeatherLocationId = locationId;
	}

	@Override
	public void transform() throws InvalidEntityException {
		if (city == null || accuWeatherLocationId == null) {
			throw new InvalidEntityException("location without city or locationId");
		}
	}
}
