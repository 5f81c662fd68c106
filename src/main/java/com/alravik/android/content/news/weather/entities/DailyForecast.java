package com.alravik.android.content.news.weather.entities;

import java.io.Serializable;

/**
 * The forecast of one day, split into its day time and night time. Texts are never null.
 */
public interface DailyForecast extends Serializable {

	/**
	 * Forecast of one half of the day; temperatures are Fahrenheit.
	 */
	interface DayPart extends Serializable {
		String getDescription();

		String getHighTemperature();

		String getLowTemperature();

		/**
		 * AccuWeather icon number.
		 */
		int getWeatherIcon();
	}

	String getDayCode();

	String getSunrise();

	String getSunset();

	DayPart getDayTime();

	DayPart getNightTime();
}
