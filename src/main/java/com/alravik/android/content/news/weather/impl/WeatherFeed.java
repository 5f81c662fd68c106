/*
 * Maps the weather feed JSON onto WeatherFeed and its nested classes through Jackson setters, then
 * checks and completes them in the transform methods. Warning and radar frame objects are reduced
 * to their text strings as they are set, so Alerts keeps a list of warning texts and each Radar a
 * list of frame URLs. WeatherFeed.transform checks the required parts in a fixed order, gives
 * missing alerts an empty Alerts and takes the first radar loop's frames as radarImages.
 * Conditions, Day and Part transforms replace missing texts with "". The forecast getters read
 * forecast directly and so depend on transform having accepted it.
 */
package com.alravik.android.content.news.weather.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.weather.entities.DailyForecast;
import com.alravik.android.content.news.weather.entities.Weather;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.GeneralUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The weather feed of one location:
 * {"watchWarningAdvisory":{"warningType":[{"Text"}]}, "currentConditions":{...},
 * "images":{"url","radar":[{"image":[{"number","text"}],"height","width"}]},
 * "forecast":{"url","day":[{"dayTime":{...},"nightTime":{...}}]}}.
 * The feed is invalid without current conditions, without images or forecast with a readable
 * url, or without days, and when any day lacks its day time or night time. Warnings without text
 * and radar frames without a readable url are dropped instead.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WeatherFeed implements Weather, Transformable {
	private static final long serialVersionUID = -3157606296421127316L;

	private Alerts weatherAlerts;
	private Conditions currentConditions;
	// Only read by transform, which copies the radar frames out.
	private transient Images images;
	private Forecast forecast;
	/**
	 * Null until transform runs; afterwards the frame URLs of the first radar loop, or an empty
	 * list when there is none.
	 */
	private List<String> radarImages;

	@JsonProperty("watchWarningAdvisory")
	public void setWeatherAlerts(Alerts weatherAlerts) {
		this.weatherAlerts = weatherAlerts;
	}

	@JsonProperty("currentConditions")
	public void setCurrentConditions(Conditions currentConditions) {
		this.currentConditions = currentConditions;
	}

	@JsonProperty("images")
	public void setImages(Images images) {
		this.images = images;
	}

	@JsonProperty("forecast")
	public void setForecast(Forecast forecast) {
		this.forecast = forecast;
	}

	@Override
	public CurrentConditions getCurrentConditions() {
		return currentConditions;
	}

	@Override
	public WeatherAlerts getWeatherAlerts() {
		return weatherAlerts;
	}

	@Override
	public List<String> getRadarImages() {
		return radarImages;
	}

	@Override
	public String getForecastUrl() {
		// Reads forecast directly; transform is what ensures it is present.
		return forecast.url;
	}

	@Override
	public List<? extends DailyForecast> getDailyForecasts() {
		return forecast.days;
	}

	@Override
	public void transform() throws InvalidEntityException {
		// The checks stop at the first failure, so the message names the first missing part:
		// current conditions, then images with their url, then forecast with its url, then the
		// days.
		if (currentConditions == null) {
			throw new InvalidEntityException("currentConditions missing");
		}
		// Only the images url is checked here; the radar list itself may be missing or empty.
		if (images == null || GeneralUtilities.safelyParseUrl(images.url) == null) {
			throw new InvalidEntityException("images or images url missing");
		}
		if (forecast == null || GeneralUtilities.safelyParseUrl(forecast.url) == null) {
			throw new InvalidEntityException("forecast or forecast url missing");
		}
		if (forecast.days == null || forecast.days.isEmpty()) {
			throw new InvalidEntityException("no daily forecast");
		}
		// A single day missing either half rejects the whole feed rather than dropping that day.
		for (Day day : forecast.days) {
			if (day.dayTime == null || day.nightTime == null) {
				throw new InvalidEntityException("daily forecast without dayTime or nightTime");
			}
		}
		// An absent "watchWarningAdvisory" gives an Alerts with an empty list, so getWeatherAlerts
		// is non-null after transform.
		if (weatherAlerts == null) {
			weatherAlerts = new Alerts();
		}
		// The radar comes in several sizes of the same loop; the first one left is shown.
		radarImages = new ArrayList<String>();
		if (images.radars != null && !images.radars.isEmpty()) {
			// Assigns the first radar's own frame list, not a copy. Example: radars [A(frames
			// a1,a2), B(frames b1)] give [a1,a2], and B is ignored.
			radarImages = images.radars.get(0).frames;
		}
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	/** "watchWarningAdvisory". */
	@JsonIgnoreProperties(ignoreUnknown = true)
	static class Alerts implements WeatherAlerts {
		private static final long serialVersionUID = 1L;
		/**
		 * Starts empty so an alerts object without "warningType" still yields an empty list.
		 */
		private List<String> warningTypes = new ArrayList<String>();

		@JsonProperty("warningType")
		public void setWarnings(List<Warning> warnings) {
			// A new list on each call replaces any earlier warnings; it gets one text per Warning,
			// in feed order.
			warningTypes = new ArrayList<String>();
			if (warnings != null) {
				for (Warning warning : warnings) {
					warningTypes.add(warning.text);
				}
			}
		}

		@Override
		public List<String> getWarningTypes() {
			return warningTypes;
		}
	}

	/** One "warningType" entry; invalid without "Text". */
	@JsonIgnoreProperties(ignoreUnknown = true)
	static class Warning implements Transformable {
		private String text;

		@JsonProperty("Text")
		public void setText(String text) {
			this.text = text;
		}

		@Override
		public void transform() throws InvalidEntityException {
			if (text == null) {
				throw new InvalidEntityException("warning without text");
			}
		}
	}

	/** "currentConditions". */
	@JsonIgnoreProperties(ignoreUnknown = true)
	static class Conditions implements CurrentConditions, Transformable {
		private static final long serialVersionUID = 1L;
		private String temperature;
		private String humidity;
		private String weatherText;
		private String windSpeed;
		private String windDirection;
		/**
		 * Stays 0 when the feed has no "weatherIcon".
		 */
		private int weatherIcon;

		public void setTemperature(String temperature) {
			this.temperature = temperature;
		}

		public void setHumidity(String humidity) {
			this.humidity = humidity;
		}

		public void setWeatherText(String weatherText) {
			this.weatherText = weatherText;
		}

		public void setWindSpeed(String windSpeed) {
			this.windSpeed = windSpeed;
		}

		public void setWindDirection(String windDirection) {
			this.windDirection = windDirection;
		}

		public void setWeatherIcon(int weatherIcon) {
			this.weatherIcon = weatherIcon;
		}

		@Override
		public String getTemperature() {
			return temperature;
		}

		@Override
		public String getHumidity() {
			return humidity;
		}

		@Override
		public String getWeatherText() {
			return weatherText;
		}

		@Override
		public String getWindSpeed() {
			return windSpeed;
		}

		@Override
		public String getWindDirection() {
			return windDirection;
		}

		@Override
		public int getWeatherIcon() {
			return weatherIcon;
		}

		@Override
		public void transform() throws InvalidEntityException {
			// Every text becomes "" when missing; humidity also loses every "%", so "45%" and "45"
			// both end up as "45".
			temperature = orEmpty(temperature);
			// The display adds its own percent sign.
			humidity = orEmpty(humidity).replace("%", "");
			weatherText = orEmpty(weatherText);
			windSpeed = orEmpty(windSpeed);
			windDirection = orEmpty(windDirection);
		}
	}

	/** "images": the radar page url and the radar loops. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	static class Images {
		/**
		 * Read only by WeatherFeed.transform, which requires it to parse as a URL.
		 */
		private String url;
		private List<Radar> radars;

		public void setUrl(String url) {
			this.url = url;
		}

		@JsonProperty("radar")
		public void setRadars(List<Radar> radars) {
			this.radars = radars;
		}
	}

	/** One radar loop; invalid when none of its frames has a readable url. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	static class Radar implements Transformable {
		/**
		 * Filled with the "text" of each "image" entry in feed order; an absent "image" list
		 * leaves it empty.
		 */
		private List<String> frames = new ArrayList<String>();

		@JsonProperty("image")
		public void setImages(List<RadarImage> images) {
			frames = new ArrayList<String>();
			if (images != null) {
				for (RadarImage image : images) {
					frames.add(image.text);
				}
			}
		}

		@Override
		public void transform() throws InvalidEntityException {
			// A loop with no frames is invalid.
			if (frames.isEmpty()) {
				throw new InvalidEntityException("radar without frames");
			}
		}
	}

	/** One radar frame; "text" holds its url. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	static class RadarImage implements Transformable {
		private String text;

		public void setText(String text) {
			this.text = text;
		}

		@Override
		public void transform() throws InvalidEntityException {
			// A frame is valid only when safelyParseUrl gives a non-null result for its text.
			if (GeneralUtilities.safelyParseUrl(text) == null) {
				throw new InvalidEntityException("radar frame without url");
			}
		}
	}

	/** "forecast": the extended forecast page and the days. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	static class Forecast implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Kept after transform and read by getForecastUrl; unlike Images, Forecast is Serializable
		 * because the feed keeps it.
		 */
		private String url;
		/**
		 * WeatherFeed.transform requires this to be non-empty, with both parts set on every day.
		 */
		private List<Day> days;

		public void setUrl(String url) {
			this.url = url;
		}

		@JsonProperty("day")
		public void setDays(List<Day> days) {
			this.days = days;
		}
	}

	/** One "day" entry. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	static class Day implements DailyForecast, Transformable {
		private static final long serialVersionUID = 1L;
		private String dayCode;
		private String sunrise;
		private String sunset;
		private Part dayTime;
		private Part nightTime;

		public void setDayCode(String dayCode) {
			this.dayCode = dayCode;
		}

		public void setSunrise(String sunrise) {
			this.sunrise = sunrise;
		}

		public void setSunset(String sunset) {
			this.sunset = sunset;
		}

		public void setDayTime(Part dayTime) {
			this.dayTime = dayTime;
		}

		public void setNightTime(Part nightTime) {
			this.nightTime = nightTime;
		}

		@Override
		public String getDayCode() {
			return dayCode;
		}

		@Override
		public String getSunrise() {
			return sunrise;
		}

		@Override
		public String getSunset() {
			return sunset;
		}

		@Override
		public DayPart getDayTime() {
			return dayTime;
		}

		@Override
		public DayPart getNightTime() {
			return nightTime;
		}

		@Override
		public void transform() throws InvalidEntityException {
			// A missing day code, sunrise or sunset becomes ""; the day and night parts are
			// checked by WeatherFeed.transform instead.
			dayCode = orEmpty(dayCode);
			sunrise = orEmpty(sunrise);
			sunset = orEmpty(sunset);
		}
	}

	/** "dayTime" or "nightTime" of a day. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	static class Part implements DailyForecast.DayPart, Transformable {
		private static final long serialVersionUID = 1L;
		private String description;
		private String highTemperature;
		private String lowTemperature;
		private int weatherIcon;

		public void setDescription(String description) {
			this.description = description;
		}

		public void setHighTemperature(String highTemperature) {
			this.highTemperature = highTemperature;
		}

		public void setLowTemperature(String lowTemperature) {
			this.lowTemperature = lowTemperature;
		}

		public void setWeatherIcon(int weatherIcon) {
			this.weatherIcon = weatherIcon;
		}

		@Override
		public String getDescription() {
			return description;
		}

		@Override
		public String getHighTemperature() {
			return highTemperature;
		}

		@Override
		public String getLowTemperature() {
			return lowTemperature;
		}

		@Override
		public int getWeatherIcon() {
			return weatherIcon;
		}

		@Override
		public void transform() throws InvalidEntityException {
			// Missing texts become "" so the DayPart getters do not return null after transform;
			// an absent weatherIcon stays 0.
			description = orEmpty(description);
			highTemperature = orEmpty(highTemperature);
			lowTemperature = orEmpty(lowTemperature);
		}
	}
}
