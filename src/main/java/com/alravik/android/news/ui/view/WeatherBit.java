/*
 * The front's compact weather view. updateWeather reads the saved locations, cancels any earlier
 * request and requests the first location's weather. The response goes to showWeather; an error,
 * or having no locations, goes to showNoData. The temperature unit is read from preferences each
 * time a reading is shown.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.UsatContent;
import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.content.news.weather.entities.Weather;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.WeatherForecastAdapter;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UrlProducer;
import com.alravik.android.news.utils.WeatherUtility;

import java.util.List;

/**
 * The front's small weather view: the current temperature and conditions icon of the first saved
 * weather location. A tap (listener set by the front) opens the weather screen.
 */
public class WeatherBit extends FrameLayout {

    private ImageView icon;
    private TextView temperature;
    /**
     * The latest request, cancelled before a new one starts so an older answer cannot overwrite a
     * newer one.
     */
    private CancelableRequest request;

    public WeatherBit(Context context) {
        super(context);
        init(context);
    }

    public WeatherBit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeatherBit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Attached to this view, so findViewById on this view finds the inflated children.
        LayoutInflater.from(context).inflate(R.layout.weather_bit, this, true);
        icon = (ImageView) findViewById(R.id.weatherBitIcon);
        temperature = (TextView) findViewById(R.id.weatherBitTemperature);
    }

    /**
     * Loads the first location's weather (the cache first) and shows it; without an answer the
     * view shows no reading.
     */
    public void updateWeather() {
        // The application context is used for preferences and URL building, so the lookups do not
        // depend on the hosting activity.
        Context context = getContext().getApplicationContext();
        List<Location> locations = WeatherUtility.getCurrentLocations(context);
        if (request != null) {
            request.cancel();
        }
        // With no saved location no request is made, and the placeholder text is shown.
        if (locations.isEmpty()) {
            showNoData();
            return;
        }
        String url = UrlProducer.produceWeatherUrl(context, locations.get(0).getAccuWeatherLocationId());
        request = UsatContent.loadWeather(url, ContentRetriever.CachePolicy.BACKGROUND_FRESHNESS_UPDATE,
                new ContentRetrievalListener<Weather>() {
                    @Override
                    public void onResponse(Weather weather) {
                        showWeather(weather);
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failure replaces any earlier reading with the placeholder.
                        showNoData();
                    }
                });
    }

    private void showWeather(Weather weather) {
        Weather.CurrentConditions conditions = weather.getCurrentConditions();
        // The unit preference is read on each display, so a changed setting appears at the next
        // update.
        temperature.setText(WeatherForecastAdapter.formatTemperature(conditions.getTemperature(),
                PreferencesManager.getTempPreference(getContext().getApplicationContext())));
        int iconResId = WeatherUtility.compileWeatherDisplayData(conditions.getWeatherIcon()).getIconResId();
        // An id of 0 means no drawable exists for that icon code, so the icon is hidden rather
        // than left showing a stale one.
        if (iconResId != 0) {
            icon.setImageResource(iconResId);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    private void showNoData() {
        // Shows the placeholder text and hides the icon so no stale reading remains.
        temperature.setText(R.string.weather_bit_no_data);
        icon.setVisibility(View.GONE);
    }
}
