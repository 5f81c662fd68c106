/*
 * Mutable holder for what a weather display needs: Android resource ids for a short description,
 * an icon and a background, plus a URI string for a current-conditions video. The int fields stay
 * 0 and the URI stays null until their setters are called.
 */
package com.alravik.android.news.entities;

public class WeatherDisplayData {

	private int shortWeatherDescriptionResId;
	private int iconResId;
	private int backgroundResId;
	private String currentConditionsVideoURI;
	
	public int getShortWeatherDescriptionResId() {
		return shortWeatherDescriptionResId;
	}
	public void setShortWeatherDescriptionResId(int shortWeatherDescriptionResId) {
		this.shortWeatherDescriptionResId = shortWeatherDescriptionResId;
	}
	public int getIconResId() {
		return iconResId;
	}
	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}
	public int getBackgroundResId() {
		return backgroundResId;
	}
	public void setBackgroundResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
	}
	public String getCurrentConditionsVideoURI() {
		return currentConditionsVideoURI;
	}
	public void setCurrentConditionsVideoURI(String currentConditionsVideoURI) {
		this.currentConditionsVideoURI = currentConditionsVideoURI;
	}	
}
