package com.alravik.android.news.entities.appconfig;

import java.io.Serializable;

/**
 * The user's location as the app configuration gives it.
 */
public interface Location extends Serializable {
    String getTimezone();
    String getZip();
    String getCity();
    String getState();
    String getStateLong();
    String getCountry();
    double getLatitude();
    double getLongitude();
    int getAccuweatherCityId();
}
