package com.alravik.android.content.news.weather.entities;

import java.io.Serializable;
import java.util.List;

/**
 * Current conditions, alerts, radar and daily forecasts of one weather location. Kept in a
 * Bundle by the weather screen, so every part is Serializable.
 */
public interface Weather extends Serializable {

	/**
	 * The unit temperatures are shown in; stored by name in the preferences.
	 */
	enum TempPreference {
		FAHRENHEIT, CELSIUS
	}

	/**
	 * Conditions right now. Texts are never null; temperatures are Fahrenheit.
	 */
	interface CurrentConditions extends Serializable {
		String getTemperature();

		/**
		 * The relative humidity without its "%" sign, e.g. "45".
		 */
		String getHumidity();

		String getWeatherText();

		String getWindSpeed();

		/**
		 * Compass text such as "NNW".
		 */
		String getWindDirection();

		/**
		 * AccuWeather icon number.
		 */
		int getWeatherIcon();
	}

	/**
	 * Active watches, warnings and advisories.
	 */
	interface WeatherAlerts extends Serializable {
		/**
		 * The text of each warning, never null.
		 */
		List<String> getWarningTypes();
	}

	CurrentConditions getCurrentConditions();

	WeatherAlerts getWeatherAlerts();

	/**
	 * The frame URLs of the radar loop, possibly empty.
	 */
	List<String> getRadarImages();

	/**
	 * The page with the extended forecast.
	 */
	String getForecastUrl();

	/**
	 * One entry per day, never empty.
	 */
	List<? extends DailyForecast> getDailyForecasts();
}
