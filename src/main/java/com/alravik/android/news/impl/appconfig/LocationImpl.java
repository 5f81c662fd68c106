/*
 * Holds one location's place names, coordinates and weather city id: transform copies them from a
 * raw map into the fields and returns the same instance. ApplicationConfigurationImpl builds one
 * for each entry of its locations list.
 */
package com.alravik.android.news.impl.appconfig;

import com.alravik.android.content.Transformer;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.news.entities.appconfig.Location;

import java.util.Map;

public class LocationImpl implements Location, Transformer<Map<String, Object>, Location> {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 3127383495913451656L;

	private String timezone;

	private String zip;

	private String city;

	private String state;

	private String stateLong;

	private String country;

	/**
	 * Coordinates are 0.0 until a value is read, so a fresh instance with no latitude or longitude
	 * reports 0.0 and has no separate missing marker.
	 */
	private double latitude;

	private double longitude;

	private int accuweatherCityId;

	@Override
	public String getTimezone() {
		return timezone;
	}

	@Override
	public String getZip() {
		return zip;
	}

	@Override
	public String getCity() {
		return city;
	}

	@Override
	public String getState() {
		return state;
	}

	@Override
	public String getStateLong() {
		return stateLong;
	}

	@Override
	public String getCountry() {
		return country;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	@Override
	public int getAccuweatherCityId() {
		return accuweatherCityId;
	}

	/**
	 * Instantiates a new LocationImpl.
	 */
	public LocationImpl() {

	}

	@Override
	public LocationImpl transform(Map<String, Object> raw) throws InvalidEntityException {

		try {

			// String entries are overwritten on each call and become null when absent.
			timezone = (String) raw.get("timezone");
			zip = (String) raw.get("zip");
			city = (String) raw.get("city");
			state = (String) raw.get("state");
			stateLong = (String) raw.get("stateLong");
			country = (String) raw.get("country");

			// Numeric entries are optional: a missing one leaves the field untouched instead of
			// failing, while a non-Number fails the cast and is rethrown as
			// InvalidEntityException.
			Number latitudeNumber = (Number) raw.get("latitude");
			if (latitudeNumber != null) {
				latitude = latitudeNumber.doubleValue();
			}

			Number longitudeNumber = (Number) raw.get("longitude");
			if (longitudeNumber != null) {
				longitude = longitudeNumber.doubleValue();
			}

			Number locationNumber = (Number) raw.get("accuweatherCityId");
			if (locationNumber != null) {
				// intValue drops any fraction, so 349727.0 becomes 349727.
				accuweatherCityId = locationNumber.intValue();
			}

		} catch (ClassCastException cce) {
			throw new InvalidEntityException("Element is wrong type", cce);
		}

		return this;
	}
}
