/*
 * Shows the current conditions of one saved location and keeps the hosting activity informed while
 * the page is selected. onStart shows the weather already in the shared map under this location's
 * key, or starts a request whose callbacks either store and display the result or record the
 * error. onStop cancels a pending request. The selected flag gates every listener call, and
 * setSelected replays whichever state the page is in. The host activity must implement the
 * listener interface, because getListener simply casts it.
 */
package com.alravik.android.news.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.UsatContent;
import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.content.news.weather.entities.Weather;
import com.alravik.android.exceptions.CompassOrientationStringFormatException;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.WeatherForecastAdapter;
import com.alravik.android.news.entities.WeatherDisplayData;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.utils.UrlProducer;
import com.alravik.android.news.utils.WeatherUtility;

import java.util.HashMap;

/**
 * The current conditions of one saved location: a page of the weather screen's pager. Its weather
 * is kept in the cache shared by all pages. While selected, it tells the activity when it is
 * loading, when weather arrives (the activity then shows the daily forecast) and when loading
 * fails.
 */
@SuppressLint("UseSparseArrays")
public class FragmentWeatherSingleLocation extends BaseFragment {

    /**
     * Callbacks to the host activity. They are reached only through getListener's cast, so any
     * activity that hosts this page must implement them.
     */
    public interface FragmentWeatherSingleLocationListener {
        void onException(Exception exception);

        void onNewWeather(Weather weather);

        void onLoading();
    }

    /**
     * Restored from the arguments in onCreate, so it survives the system recreating the fragment.
     */
    private Location location;
    /**
     * This location's key in the shared cache (its hash, that of its AccuWeather id): the cache
     * outlives the pages when locations are reordered or removed, so a page index would not do.
     */
    private int cacheKey;
    /**
     * Starts as a private empty map and is replaced only when setup passes a non-null one. Until
     * then, fetched weather stays visible to this page alone.
     */
    private HashMap<Integer, Weather> cachedWeather = new HashMap<Integer, Weather>();
    /**
     * Used unless setup passes a preference; it formats the temperature in displayWeather.
     */
    private Weather.TempPreference tempPref = Weather.TempPreference.FAHRENHEIT;
    /**
     * Only the selected page talks to the activity, so pages loading offscreen do not overwrite
     * what the activity shows.
     */
    private boolean selected;
    /**
     * Holds the error of the latest failed load, and is cleared when a new load starts.
     * setSelected reports it when no weather is cached.
     */
    private Exception lastException;
    /**
     * Non-null only while a load is pending: both callbacks and onStop set it back to null, and
     * setSelected reads it as "still loading".
     */
    private CancelableRequest activeRequest;

    private View viewGroupConditions;
    private View progressBar;
    private TextView textViewLocationName;
    private TextView textViewTemperature;
    private TextView textViewDescription;
    private TextView textViewHumidity;
    private TextView textViewWind;
    private ImageView imageViewIcon;
    private ImageView imageViewWindDirection;

    /**
     * The location travels in the arguments bundle rather than a field, so onCreate can read it
     * back after recreation.
     */
    public static FragmentWeatherSingleLocation newInstance(Location location) {
        Bundle args = new Bundle();
        args.putSerializable(StringTags.LOCATION, location);
        FragmentWeatherSingleLocation fragment = new FragmentWeatherSingleLocation();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set by the pager adapter whenever it hands out this page.
     */
    public void setup(HashMap<Integer, Weather> cachedWeather, Weather.TempPreference tempPref, boolean selected) {
        // Null arguments keep the current values, so the adapter can pass only what it has.
        if (cachedWeather != null) {
            this.cachedWeather = cachedWeather;
        }
        if (tempPref != null) {
            this.tempPref = tempPref;
        }
        // Only stores the flag; unlike setSelected, it reports nothing to the activity.
        this.selected = selected;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built by newInstance; without arguments this throws.
        location = (Location) getArguments().getSerializable(StringTags.LOCATION);
        cacheKey = location.hashCode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather_single_location, container, false);
        viewGroupConditions = view.findViewById(R.id.viewGroupCurrentConditions);
        progressBar = view.findViewById(R.id.progressBar);
        textViewLocationName = (TextView) view.findViewById(R.id.textViewLocationName);
        textViewTemperature = (TextView) view.findViewById(R.id.textViewCurrentTemperature);
        textViewDescription = (TextView) view.findViewById(R.id.textViewCurrentDescription);
        textViewHumidity = (TextView) view.findViewById(R.id.textViewHumidity);
        textViewWind = (TextView) view.findViewById(R.id.textViewWind);
        imageViewIcon = (ImageView) view.findViewById(R.id.imageViewCurrentIcon);
        imageViewWindDirection = (ImageView) view.findViewById(R.id.imageViewWindDirection);
        textViewLocationName.setText(location.getFullName());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reusing the cached entry avoids a network call when a page is recreated or revisited.
        Weather weather = cachedWeather.get(cacheKey);
        if (weather != null) {
            displayWeather(weather);
        } else {
            loadWeather();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling keeps a late callback from touching views after stop. Clearing the field
        // stops setSelected from reporting loading for a request that will never finish.
        if (activeRequest != null) {
            activeRequest.cancel();
            activeRequest = null;
        }
    }

    private void loadWeather() {
        // Cleared first so a later setSelected during this load reports loading, not the old
        // error.
        lastException = null;
        // Conditions stay hidden and the spinner shows until displayWeather or onError runs.
        viewGroupConditions.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        if (selected) {
            getListener().onLoading();
        }
        String url = UrlProducer.produceWeatherUrl(getActivity().getApplicationContext(), location.getAccuWeatherLocationId());
        activeRequest = UsatContent.loadWeather(url, ContentRetriever.CachePolicy.STRICT_FRESHNESS, new ContentRetrievalListener<Weather>() {
            @Override
            public void onResponse(Weather weather) {
                activeRequest = null;
                // Stored before displaying, so other pages sharing the map and later starts reuse
                // it.
                cachedWeather.put(cacheKey, weather);
                displayWeather(weather);
            }

            @Override
            public void onError(Exception exception) {
                activeRequest = null;
                lastException = exception;
                // On failure the conditions group stays invisible and only the spinner is hidden.
                progressBar.setVisibility(View.GONE);
                if (selected) {
                    getListener().onException(exception);
                }
            }
        });
    }

    private void displayWeather(Weather weather) {
        Weather.CurrentConditions conditions = weather.getCurrentConditions();
        WeatherDisplayData displayData = WeatherUtility.compileWeatherDisplayData(conditions.getWeatherIcon());
        progressBar.setVisibility(View.GONE);
        viewGroupConditions.setVisibility(View.VISIBLE);
        textViewTemperature.setText(WeatherForecastAdapter.formatTemperature(conditions.getTemperature(), tempPref));
        textViewDescription.setText(conditions.getWeatherText());
        imageViewIcon.setImageResource(displayData.getIconResId());
        // For example, humidity 65 gives the localized label, a space and "65%".
        textViewHumidity.setText(getString(R.string.weather_humidity) + " " + conditions.getHumidity() + "%");
        textViewWind.setText(getString(R.string.weather_wind) + " " + conditions.getWindDirection() + " " + conditions.getWindSpeed());
        try {
            // An unparseable direction throws, and only the arrow is hidden; the wind text still
            // shows the raw direction string.
            imageViewWindDirection.setRotation(WeatherUtility.convertAccuWeatherCompassOrientationStringIntoDegrees(conditions.getWindDirection()));
            imageViewWindDirection.setVisibility(View.VISIBLE);
        } catch (CompassOrientationStringFormatException e) {
            imageViewWindDirection.setVisibility(View.GONE);
        }
        if (selected) {
            getListener().onNewWeather(weather);
        }
    }

    /**
     * Selecting a page hands its state (weather, loading or error) to the activity.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        // A page not attached to an activity reports nothing. Cached weather wins over an error,
        // and an error wins over loading. A page that has not started loading yet reports nothing
        // at all.
        if (selected && getActivity() != null) {
            Weather weather = cachedWeather.get(cacheKey);
            if (weather != null) {
                getListener().onNewWeather(weather);
            } else if (lastException != null) {
                getListener().onException(lastException);
            } else if (activeRequest != null) {
                getListener().onLoading();
            }
        }
    }

    /**
     * Throws ClassCastException if the activity does not implement the listener.
     */
    private FragmentWeatherSingleLocationListener getListener() {
        return (FragmentWeatherSingleLocationListener) getActivity();
    }
}
