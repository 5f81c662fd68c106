/*
 * Static helpers turn weather data into values the screens can show. One method maps compass point
 * strings to degrees. Another maps numeric icon codes to a WeatherDisplayData bundle: a
 * description string, an icon, a background drawable and one of the raw-resource video URIs
 * defined below. Another converts Fahrenheit readings to rounded Celsius. The last two reach
 * outside the class: one opens the store listing for the weather app through a view intent, and
 * one returns the saved weather locations, seeding and persisting them on first use from the app
 * configuration or a single fallback. No method keeps state of its own between calls; the only
 * state carried from one call to the next is what PreferencesManager stores.
 */
package com.alravik.android.news.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.exceptions.CompassOrientationStringFormatException;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.WeatherDisplayData;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.StoreData;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members and no fields besides constants, so every method works solely from its
 * arguments and, for locations, from preferences and the app configuration.
 */
public class WeatherUtility {
    /**
     * Each constant from here down is an android.resource URI naming a file in the raw resource
     * folder of this package. compileWeatherDisplayData hands one of them to
     * setCurrentConditionsVideoURI, and several icon codes share the same URI.
     */
    private static final String CLEAR_DAY_URI = "android.resource://com.alravik.android.news/"
            + "raw/clear_day";
    private static final String CLEAR_NIGHT_URI = "android.resource://com.alravik.android.news/"
            + "raw/clear_night";

    /**
     * Used by codes 5 and 11, which both also use the dsfs background.
     */
    private static final String FDH_URI = "android.resource://com.alravik.android.news/" + "raw/fdh";

    private static final String ICE_URI = "android.resource://com.alravik.android.news/" + "raw/ice";

    private static final String RAIN_URI = "android.resource://com.alravik.android.news/" + "raw/rain";

    private static final String SNOW_URI = "android.resource://com.alravik.android.news/" + "raw/snow";

    /**
     * Used only by codes 39, 40, 43 and 44, while the daytime snow codes use SNOW_URI.
     */
    private static final String SNOW_NIGHT_URI = "android.resource://com.alravik.android.news/"
            + "raw/snow_night";

    private static final String THUNDERSTORM_URI = "android.resource://com.alravik.android.news/"
            + "raw/thunderstorm";

    /**
     * Used only by code 32.
     */
    private static final String WIND_URI = "android.resource://com.alravik.android.news/" + "raw/wind";

    private static final String CLOUDY_DAY_URI = "android.resource://com.alravik.android.news/"
            + "raw/cloudy_day";

    /**
     * Used by codes 34 through 38.
     */
    private static final String CLOUDY_NIGHT_URI = "android.resource://com.alravik.android.news/"
            + "raw/cloudy_night";

    /**
     * converts an accuweather compassOrientation string into degrees north
     * 
     * @param compassOrientation
     *            A valid compassOrientation string between 1 and 3 characters long
     * @return the number of degress north
     * @throws CompassOrientationStringFormatException
     *             if compassOrientation string is not valid
     */
    public static float convertAccuWeatherCompassOrientationStringIntoDegrees(String compassOrientation)
            throws CompassOrientationStringFormatException {
        // Assigned in every branch except the last, which throws, so it always holds a value when
        // the return is reached.
        float degrees;
        // Matching is exact and case sensitive through String.equals, so "ne" or " NE" falls
        // through to the exception, and a null argument throws NullPointerException here before
        // any comparison. The sixteen points sit 22.5 degrees apart, clockwise from north; for
        // example, ESE is the fifth point after N, giving 5 × 22.5 = 112.5.
        if (compassOrientation.equals("NNE")) {
            degrees = 22.5f;
        } else if (compassOrientation.equals("NE")) {
            degrees = 45f;
        } else if (compassOrientation.equals("ENE")) {
            degrees = 67.5f;
        } else if (compassOrientation.equals("E")) {
            degrees = 90f;
        } else if (compassOrientation.equals("ESE")) {
            degrees = 112.5f;
        } else if (compassOrientation.equals("SE")) {
            degrees = 135f;
        } else if (compassOrientation.equals("SSE")) {
            degrees = 157.5f;
        } else if (compassOrientation.equals("S")) {
            degrees = 180f;
        } else if (compassOrientation.equals("SSW")) {
            degrees = 202.5f;
        } else if (compassOrientation.equals("SW")) {
            degrees = 225f;
        } else if (compassOrientation.equals("WSW")) {
            degrees = 247.5f;
        } else if (compassOrientation.equals("W")) {
            degrees = 270f;
        } else if (compassOrientation.equals("WNW")) {
            degrees = 292.5f;
        } else if (compassOrientation.equals("NW")) {
            degrees = 315f;
        } else if (compassOrientation.equals("NNW")) {
            degrees = 337.5f;
        } else if (compassOrientation.equals("N")) {
            degrees = 0f;
        } else {
            // Any string outside the sixteen accepted points ends here, including an empty one or
            // a valid point with extra spaces. The exception is checked, so callers must catch or
            // declare it.
            throw new CompassOrientationStringFormatException(
                    "compassOrientation String must be a valid compassOrientation between 1 and 3 characters long");
        }
        return degrees;
    }

    /**
     * Builds a new WeatherDisplayData for one numeric icon code by calling four setters: a short
     * description string id, an icon drawable id, a video URI constant and a background drawable
     * id. Several codes share identical values, for example 7 and 8, or 12, 13 and 14. Codes with
     * no case, such as 0, 9, 10, 27, 28, negatives or anything above 44, return the object with no
     * setter called, so its fields keep whatever values its constructor leaves, and callers must
     * cope with that.
     */
    public static WeatherDisplayData compileWeatherDisplayData(int accuWeatherIconId) {
        // A new object is created per call, so changes a caller makes to the result never reach
        // other callers.
        final WeatherDisplayData weatherDisplayData = new WeatherDisplayData();

        switch (accuWeatherIconId) {
            // Code 0 is grouped with default, so it gets the same untouched result as unknown
            // codes.
            case 0:
            default:
                break;
            case 1:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_sunny);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_sunny_m);
                weatherDisplayData.setCurrentConditionsVideoURI(CLEAR_DAY_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_clear_day);
                break;
            case 2:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_m_sunny);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_msunny_m);
                weatherDisplayData.setCurrentConditionsVideoURI(CLEAR_DAY_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_clear_day);
                break;
            case 3:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_p_sunny);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_psunny_m);
                weatherDisplayData.setCurrentConditionsVideoURI(CLEAR_DAY_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_clear_day);
                break;
            case 4:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_i_clouds);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_ptcloud_m);
                weatherDisplayData.setCurrentConditionsVideoURI(CLEAR_DAY_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_clear_day);
                break;
            // Code 5 uses the FDH video with the dsfs background, the same pair as code 11, rather
            // than the clear-day assets used by codes 1 through 4.
            case 5:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_h_sunshine);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_haze_m);
                weatherDisplayData.setCurrentConditionsVideoURI(FDH_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_dsfs);
                break;
            case 6:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_m_cloudy);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_mcloudy_m);
                weatherDisplayData.setCurrentConditionsVideoURI(CLOUDY_DAY_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_overcast);
                break;
            case 7:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_cloudy);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_cloudy_m);
                weatherDisplayData.setCurrentConditionsVideoURI(CLOUDY_DAY_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_overcast);
                break;
            case 8:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_cloudy);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_cloudy_m);
                weatherDisplayData.setCurrentConditionsVideoURI(CLOUDY_DAY_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_overcast);
                break;
            case 11:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_fog);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_fog_m);
                weatherDisplayData.setCurrentConditionsVideoURI(FDH_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_dsfs);
                break;
            case 12:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_showers);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_showers_m);
                weatherDisplayData.setCurrentConditionsVideoURI(RAIN_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_rain);
                break;
            case 13:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_showers);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_showers_m);
                weatherDisplayData.setCurrentConditionsVideoURI(RAIN_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_rain);
                break;
            case 14:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_showers);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_showers_m);
                weatherDisplayData.setCurrentConditionsVideoURI(RAIN_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_rain);
                break;
            // Thunderstorm codes 15, 16, 17, 41 and 42 all share THUNDERSTORM_URI and the
            // thunderstorm background; night codes 41 and 42 differ from the day ones only in
            // their icon and description.
            case 15:
                weatherDisplayData
                        .setShortWeatherDescriptionResId(R.string.weather_description_Thunderstorms);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_tstorm_m);
                weatherDisplayData.setCurrentConditionsVideoURI(THUNDERSTORM_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_thunderstorm);
                break;
            case 16:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_mc_scatts);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_scatts_m);
                weatherDisplayData.setCurrentConditionsVideoURI(THUNDERSTORM_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_thunderstorm);
                break;
            case 17:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_ps_scatts);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_scatts_m);
                weatherDisplayData.setCurrentConditionsVideoURI(THUNDERSTORM_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_thunderstorm);
                break;
            case 18:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_Rain);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_rain_m);
                weatherDisplayData.setCurrentConditionsVideoURI(RAIN_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_rain);
                break;
            case 19:
                weatherDisplayData
                        .setShortWeatherDescriptionResId(R.string.weather_description_Flurries);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_flurries_m);
                weatherDisplayData.setCurrentConditionsVideoURI(SNOW_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_snow_day);
                break;
            case 20:
                weatherDisplayData
                        .setShortWeatherDescriptionResId(R.string.weather_description_mc_flurries);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_scatsno_m);
                weatherDisplayData.setCurrentConditionsVideoURI(SNOW_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_snow_day);
                break;
            case 21:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_snowshow);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_snowshow_m);
                weatherDisplayData.setCurrentConditionsVideoURI(SNOW_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_snow_day);
                break;
            case 22:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_Snow);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_snow_m);
                weatherDisplayData.setCurrentConditionsVideoURI(SNOW_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_snow_day);
                break;
            case 23:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_mc_snow);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_snow_m);
                weatherDisplayData.setCurrentConditionsVideoURI(SNOW_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_snow_day);
                break;
            case 24:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_Ice);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_ice_m);
                weatherDisplayData.setCurrentConditionsVideoURI(ICE_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_ice);
                break;
            // Codes 24, 25 and 26 share ICE_URI and the ice background, each with its own
            // description and icon.
            case 25:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_Sleet);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_sleet_m);
                weatherDisplayData.setCurrentConditionsVideoURI(ICE_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_ice);
                break;
            case 26:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_f_rain);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_frzingrain_m);
                weatherDisplayData.setCurrentConditionsVideoURI(ICE_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_ice);
                break;
            // Code 29 takes the snow video and the daytime snow background, but keeps its own icon
            // and description.
            case 29:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_rs_mix);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_snowrain_m);
                weatherDisplayData.setCurrentConditionsVideoURI(SNOW_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_snow_day);
                break;
            case 30:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_Hot);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_hot_m);
                weatherDisplayData.setCurrentConditionsVideoURI(CLEAR_DAY_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_clear_day);
                break;
            // Code 31 reuses the icon, video and background of code 1 and differs only in its
            // description string.
            case 31:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_Cold);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_sunny_m);
                weatherDisplayData.setCurrentConditionsVideoURI(CLEAR_DAY_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_clear_day);
                break;
            case 32:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_Windy);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_windy_m);
                weatherDisplayData.setCurrentConditionsVideoURI(WIND_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_windy);
                break;
            // From code 33 on, the cases use night icons and backgrounds; 33 alone uses
            // CLEAR_NIGHT_URI, and 34 to 38 use CLOUDY_NIGHT_URI.
            case 33:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_Clear);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_clearnit_m);
                weatherDisplayData.setCurrentConditionsVideoURI(CLEAR_NIGHT_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_clear_night);
                break;
            case 34:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_m_clear);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_mcldnit_m);
                weatherDisplayData.setCurrentConditionsVideoURI(CLOUDY_NIGHT_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_cloudy_night);
                break;
            case 35:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_p_cloudy);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_mcldnit_m);
                weatherDisplayData.setCurrentConditionsVideoURI(CLOUDY_NIGHT_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_cloudy_night);
                break;
            case 36:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_i_clouds);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_mcldnit_m);
                weatherDisplayData.setCurrentConditionsVideoURI(CLOUDY_NIGHT_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_cloudy_night);
                break;
            case 37:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_Hazy);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_mcloudynite_m);
                weatherDisplayData.setCurrentConditionsVideoURI(CLOUDY_NIGHT_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_cloudy_night);
                break;
            case 38:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_m_cloudy);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_mcloudynite_m);
                weatherDisplayData.setCurrentConditionsVideoURI(CLOUDY_NIGHT_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_cloudy_night);
                break;
            // Codes 39 and 40 share icon, video and background and differ only in their
            // description string.
            case 39:
                weatherDisplayData
                        .setShortWeatherDescriptionResId(R.string.weather_description_pcw_showers);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_sctshownite_m);
                weatherDisplayData.setCurrentConditionsVideoURI(SNOW_NIGHT_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_snow_night);
                break;
            case 40:
                weatherDisplayData
                        .setShortWeatherDescriptionResId(R.string.weather_description_mcw_showers);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_sctshownite_m);
                weatherDisplayData.setCurrentConditionsVideoURI(SNOW_NIGHT_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_snow_night);
                break;
            case 41:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_pc_scatts);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_scttstormnite_m);
                weatherDisplayData.setCurrentConditionsVideoURI(THUNDERSTORM_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_thunderstorm);
                break;
            case 42:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_mc_scatts);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_scttstormnite_m);
                weatherDisplayData.setCurrentConditionsVideoURI(THUNDERSTORM_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_thunderstorm);
                break;
            case 43:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_mc_flurries);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_snshnite_m);
                weatherDisplayData.setCurrentConditionsVideoURI(SNOW_NIGHT_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_snow_night);
                // Codes 43 and 44 are the last handled; anything higher falls to default.
                break;
            case 44:
                weatherDisplayData.setShortWeatherDescriptionResId(R.string.weather_description_mc_snow);
                weatherDisplayData.setIconResId(R.drawable.weather_icon_snshnite_m);
                weatherDisplayData.setCurrentConditionsVideoURI(SNOW_NIGHT_URI);
                weatherDisplayData.setBackgroundResId(R.drawable.weather_background_snow_night);
                break;
        }

        return weatherDisplayData;
    }

    /**
     * Converts each value with C = (F − 32) × 5 / 9 in float and rounds to the nearest int with
     * Math.round. For example, 100 gives 37.78 and then 38, 33 gives 0.56 and then 1, and -40
     * stays -40. The result has the same length and order as the input. Calling with no arguments
     * returns an empty array, and passing a null array throws NullPointerException when its length
     * is read.
     */
    public static int[] convertFahrenheitToCelcius(int... fahrenheit) {
        int[] returnVal = new int[fahrenheit.length];

        for (int i = 0; i < fahrenheit.length; i++) {
            // The float literal 5f makes the multiplication and division float arithmetic. With
            // int arithmetic, 100 would give 68 × 5 / 9 = 37, truncated instead of rounded to 38.
            returnVal[i] = Math.round((fahrenheit[i] - 32) * 5f / 9f);
        }

        return returnVal;
    }

    /**
     * navigates to the accuweather app in the app store
     * 
     * @param activity
     *            the activity used to resolve the store url and start the store
     */
    public static void navigateToAccuweatherOnAppStore(Activity activity) {
        // A plain ACTION_VIEW intent leaves the choice of handler to the system, so whichever
        // installed app accepts the store URL opens it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The store URL comes from the StoreData looked up for this activity rather than being a
        // constant, so which listing opens depends on what StoreData returns.
        intent.setData(Uri.parse(StoreData.getStoreData(activity).getAccuweatherAppUrl(activity)));
        // startActivity throws ActivityNotFoundException when no installed app can handle the
        // intent, and this method does not catch it, so the caller sees it.
        activity.startActivity(intent);
    }

	/**
	 * Returns the weather locations saved in preferences. When nothing is saved, it builds them,
	 * saves them and returns them. A saved list that is empty is still non-null and is returned as
	 * is, so the seeding below runs only when preferences give back null. The returned list is
	 * never null.
	 */
	public static ArrayList<Location> getCurrentLocations(Context context) {
		// Replaces the argument with the application context, so the preference and configuration
		// calls below get the same app-wide context whichever component called.
		context = context.getApplicationContext();
		ArrayList<Location> locations = PreferencesManager.getWeatherLocations(context);
		
		if (locations == null) {
			ApplicationConfiguration appConfig = ApplicationConfiguration.getAppConfig(context);
			// Configuration locations are a separate type from the weather Location, so each one
			// is copied field by field below.
			List<? extends com.alravik.android.news.entities.appconfig.Location> appLocations = appConfig.getLocations();
			locations = new ArrayList<Location>();
			
			if (appLocations != null && !appLocations.isEmpty()) {
				for (com.alravik.android.news.entities.appconfig.Location appLocation : appLocations) {
					// The numeric city id becomes a string through String.valueOf because
					// createLocation takes it as a string; for example, an id of 12345 becomes
					// "12345". Order and duplicates follow the configuration list unchanged.
					Location location = Location.createLocation(appLocation.getCity(), appLocation.getState(), appLocation.getCountry(), String.valueOf(appLocation.getAccuweatherCityId()));
					locations.add(location);
				}
			} else {
				//default location when the app config has no locations
				Location location = Location.createLocation("New York", "New York", "United States", "349727");
				// The fallback list always holds exactly this one entry.
				locations.add(location);
			}
			
			// Saving the seeded list means later calls read it from preferences and skip this
			// block. As a result, changes to the app configuration after the first call no longer
			// affect what this method returns.
			PreferencesManager.setWeatherLocations(context, locations);
		}
		
		return locations;
	}
}
