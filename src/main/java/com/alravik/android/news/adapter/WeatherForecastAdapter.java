/*
 * List adapter over a Weather object: positions 0 to n - 1 are the daily forecasts, and position
 * n, one past the last day, is a fixed row linking to the fifteen-day forecast. Two view types
 * keep the list from recycling a day row as the link row or the reverse. Day temperatures go
 * through formatTemperature with the current unit. setWeather and setTempPref only replace the
 * fields, so the owner must call notifyDataSetChanged afterwards.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravik.android.content.news.weather.entities.DailyForecast;
import com.alravik.android.content.news.weather.entities.Weather;
import com.alravik.android.news.R;
import com.alravik.android.news.utils.WeatherUtility;

/**
 * The daily forecast of the selected location, one row per day, followed by a row linking to the
 * fifteen-day forecast.
 */
public class WeatherForecastAdapter extends BaseAdapter {

    /**
     * View type ids returned by getItemViewType; they must stay between 0 and getViewTypeCount() -
     * 1.
     */
    public static final int DAILY_FORECAST = 0;
    public static final int FIFTEEN_DAY_FORECAST = 1;

    private final LayoutInflater inflater;
    private Weather weather;
    private Weather.TempPreference tempPref;

    public WeatherForecastAdapter(Context context, Weather weather, Weather.TempPreference tempPref) {
        this.inflater = LayoutInflater.from(context);
        this.weather = weather;
        this.tempPref = tempPref;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }

    public void setTempPref(Weather.TempPreference tempPref) {
        this.tempPref = tempPref;
    }

    /**
     * Feed temperatures are Fahrenheit: "72" shows as "72°", or "22°" in Celsius. Text that is not a
     * number is shown as it is.
     */
    public static String formatTemperature(String fahrenheit, Weather.TempPreference tempPref) {
        int degrees;
        try {
            // The value is rounded before any conversion, so "71.6" becomes 72 and the Celsius
            // conversion works on that rounded integer.
            degrees = Math.round(Float.parseFloat(fahrenheit));
        } catch (NumberFormatException e) {
            return fahrenheit;
        }
        if (tempPref == Weather.TempPreference.CELSIUS) {
            // Only index 0 of the array returned by the conversion is used.
            degrees = WeatherUtility.convertFahrenheitToCelcius(degrees)[0];
        }
        return degrees + "°";
    }

    @Override
    public int getCount() {
        // The extra 1 is the fifteen-day row, so with no daily forecasts the list still has that
        // one row; weather must not be null here.
        return weather.getDailyForecasts().size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The link row's item is the forecast URL, not a DailyForecast, so callers must check the
        // position or view type before casting.
        return position < weather.getDailyForecasts().size() ? weather.getDailyForecasts().get(position) : weather.getForecastUrl();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 days, positions 0 to 4 are DAILY_FORECAST and position 5 is FIFTEEN_DAY_FORECAST.
        return position < weather.getDailyForecasts().size() ? DAILY_FORECAST : FIFTEEN_DAY_FORECAST;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the link row can be clicked; day rows are disabled.
        return getItemViewType(position) == FIFTEEN_DAY_FORECAST;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == FIFTEEN_DAY_FORECAST) {
            // The link row has no data to bind, so a recycled one is returned unchanged.
            return convertView != null ? convertView : inflater.inflate(R.layout.weather_forecast_fifteen_day_row, parent, false);
        }
        View row = convertView != null ? convertView : inflater.inflate(R.layout.weather_forecast_row, parent, false);
        // Only the daytime part of each day is shown: its icon, description and high and low
        // temperatures.
        DailyForecast.DayPart day = weather.getDailyForecasts().get(position).getDayTime();
        ((TextView) row.findViewById(R.id.textViewDay)).setText(weather.getDailyForecasts().get(position).getDayCode());
        ((ImageView) row.findViewById(R.id.imageViewIcon)).setImageResource(
                WeatherUtility.compileWeatherDisplayData(day.getWeatherIcon()).getIconResId());
        ((TextView) row.findViewById(R.id.textViewDescription)).setText(day.getDescription());
        ((TextView) row.findViewById(R.id.textViewHigh)).setText(formatTemperature(day.getHighTemperature(), tempPref));
        ((TextView) row.findViewById(R.id.textViewLow)).setText(formatTemperature(day.getLowTemperature(), tempPref));
        return row;
    }
}
