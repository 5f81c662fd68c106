/*
 * Provides static typed getters and setters over PreferencesSynchKeeper, mostly in get/set pairs,
 * each bound to one storage key taken from a private constant or a string resource. Most methods
 * pass straight through. Some encode structured values into a single string and decode them on
 * read: voted snapshots are comma-joined, weather locations and closings favorites use '|' with
 * ':' or ';', TV schedule alarms use two control-character delimiters, and lat/long is "a|b". Each
 * setter and its getter must therefore agree on one format. A few getters supply fallbacks or, in
 * the case of the install date, write a value on first read. The class keeps no state of its own,
 * and compound edits such as addTvScheduleAlarm read the whole stored value, change it and write
 * it back.
 */
package com.alravik.android.news.utils;

import android.content.Context;

import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.content.news.weather.entities.Weather;
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;
import com.alravik.android.news.R;
import com.alravik.android.utils.GeneralUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Manager class for PreferencesSynchKeeper - meant for static lookup and apply calls
 * per data type
 */
public class PreferencesManager {

    private static final String LOG_TAG = PreferencesManager.class.getSimpleName();

    /**
     * Each constant's name() is used directly as its preference key by getTimesUserEdAcknowledged
     * and setTimesUserEdAcknowledged, so renaming a constant makes its previously stored count
     * unreachable.
     */
    public enum UserEdTag {
        TIMES_ARTICLE_LIST_USER_ED_ACKNOWLEDGED,
        TIMES_ARTICLES_USER_ED_ACKNOWLEDGED,
        TIMES_WEATHER_USER_ED_ACKNOWLEDGED,
        TIMES_WEATHER_MAP_USER_ED_ACKNOWLEDGED,
        TIMES_WEATHER_LOC_MANAGEMENT_USER_ED_ACKNOWLEDGED,
        TIMES_GALLERY_USER_ED_ACKNOWLEDGED, TIMES_WEAR_ED_ACKNOWLEDGED
    }

    /**
     * Every string constant below is a storage key (or a delimiter), so changing its text orphans
     * whatever was already stored under the old key. Deprecated keys are still read and written by
     * their deprecated accessors.
     */
    private static final String FILE_STORAGE_CACHE_PREF_KEY = "fileStorageCachePrefKey";
    private static final String VOTED_SNAPSHOTS = "Preference.VOTED_SNAPSHOTS";
    @Deprecated
    private static final String TIMES_SWIPE_EDUCATION_DISPLAYED =
            "StringTags.TIMES_SWIPE_EDUCATION_DISPLAYED";
    @Deprecated
    private static final String TIMES_REMOVE_WEATHER_LOCATION_EDUCATION_DISPLAYED =
            "PreferencesManager.TIMES_REMOVE_WEATHER_LOCATION_EDUCATION_DISPLAYED";
    private static final String CURRENT_APP_CODE_VERSION_TAG =
            "StringTags.CURRENT_APP_CODE_VERSION_TAG";
    @Deprecated
    private static final String TIMES_PINCH_WEATHER_MAP_EDUCATION_DISPLAYED =
            "PreferencesManager.TIMES_PINCH_WEATHER_MAP_EDUCATION_DISPLAYED";
    private static final String SCORE_LEAGUE_CURRENTLY_SELECTED =
            "StringTags.SCORE_LEAGUE_CURRENTLY_SELECTED";

    private static final String COACHES_POLL_LEAGUE_CURRENTLY_SELECTED =
            "StringTags.COACHES_POLL_LEAGUE_CURRENTLY_SELECTED";

    private static final String SCORE_DATE_CURRENTLY_SELECTED = "StringTags.SCORE_DATE_CURRENTLY_SELECTED";
    private static final String SCORE_CONFERENCE_CURRENTLY_SELECTED =
            "StringTags.SCORE_CONFERENCE_CURRENTLY_SELECTED";
    private static final String THEME_RESOURCE_TAG = "StringTags.THEME_RESOURCE_TAG";
    private static final String PUSH_DIALOG_SHOWN = "Preference.PUSH_DIALOG_SHOWN";
    private static final String PUSH_DIALOG_SHOWN_SINCE_SEGMENTS =
            "Preference.PUSH_DIALOG_SHOWN_SINCE_SEGMENTS";
    private static final String PUSH_CUSTOM_DIALOG_SHOWN = "Preference.PUSH_CUSTOM_DIALOG_SHOWN";
    private static final String WEATHER_LOCATIONS = "Preference.WEATHER_LOCATIONS";
    private static final String LAST_DOWNLOAD_ALL_TIME_TAG = "Preferences.LAST_DOWNLOAD_ALL_TIME_TAG";
    private static final String LAST_KNOWN_ZIP = "Preference.LAST_KNOWN_ZIP";
    private static final String LAST_KNOWN_LATLONG = "Preference.LAST_KNOWN_LATLONG";
    private static final String LAUNCH_COUNTER_ALL_TIME = "Preference.LAUNCH_COUNTER_ALL_TIME";
    private static final String LAUNCH_COUNTER_SINCE_UPGRADE =
            "Preference.LAUNCH_COUNTER_SINCE_UPGRADE";
    private static final String SCREEN_SIZE = "Preference.SCREEN_SIZE";
    private static final String INSTALL_DATE = "Preference.INSTALL_DATE";
    private static final String LAST_USE_DATE = "Preferences.LAST_USE_DATE";
    private static final String LEGEND_CHECKBOX = "Preference.LEGEND_CHECKBOX_STATE";
    private static final String INCIDENTS_CHECKBOX = "Preference.INCIDENTS_CHECKBOX_STATE";
    private static final String WEATHER_LEGEND_CHECKBOX = "Preferences.WEATHER_LEGEND_CHECKBOX";
    private static final String WEATHER_LEGEND_RADIO_BUTTON =
            "Preferences.WEATHER_LEGEND_RADIO_BUTTON";

    private static final String CLOSINGS_FAVORITES = "Preference.CLOSINGS_FAVORITES_PREF";
    private static final String CLOSINGS_TAB = "Preference.CLOSINGS_TAB_PREF";
    private static final String WEATHER_FAVORITE_LOCATIONS =
            "Preferences.WEATHER_FAVORITE_LOCATIONS";
    private static final String WEATHER_RECENT_LOCATIONS = "Preferences.WEATHER_RECENT_LOCATIONS";
    private static final String WEATHER_USE_IMPERIAL = "Preferences.WEATHER_USE_IMPERIAL";
    private static final String TV_SCHEDULE_ALARMS = "Preference.TV_SCHEDULE_ALARMS_PREF";
    /**
     * Record and field delimiters for the TV schedule alarm encoding. String.split treats them as
     * regular expressions, but a single control character matches only itself, so no escaping is
     * needed.
     */
    private static final String RECORD_DELIMITER = Character.toString((char) 0x1D);
    private static final String FIELD_DELIMITER = Character.toString((char) 0x1E);
    private static final String NOTIFICATIONS_SELECTION = "Preferences.NOTIFICATIONS_SELECTION ";
    private static final String WEAR_NOTIFICATION_MORNING_ACTIVE_PREF =
            "Preferences.WEAR_NOTIFICATION_MORNING_ACTIVE_PREF";
    private static final String WEAR_NOTIFICATION_EVENING_ACTIVE_PREF =
            "Preferences.WEAR_NOTIFICATION_EVENING_ACTIVE_PREF";

    /**
     * Both the key and the "on" value come from string resources, so the stored string must match
     * that resource text exactly.
     */
    public static boolean getUseDebugUrls(final Context context) {

        final String useDebugUrlsKey = context.getResources().getString(R.string.preference_key_white_box_feeds);
        final String debugUrlValue = PreferencesSynchKeeper.getStringPreference(context, useDebugUrlsKey);
        final String debugUrlsValueOn = context.getResources().getString(R.string.settings_white_box_feeds_on_value);

        // A missing value (null) or any other stored text reads as false; only an exact match with
        // the "on" resource string enables debug URLs.
        if((debugUrlValue != null) && (debugUrlValue.equals(debugUrlsValueOn))) {
            return true;
        }

        return false;
    }

    /**
     * Returns the stored API environment tag, or null if none is set.
     *
     * @param context
     * @return
     */
    public static String getApiEnvironmentTag(final Context context) {

        final String apiEnvKey = context.getResources().getString(R.string.preference_key_api_environment);
        final String apiEnv = PreferencesSynchKeeper.getStringPreference(context, apiEnvKey);
        return apiEnv;
    }

    /**
     * set api environment tag to change the server environment
     *
     * @param context
     */
    public static void setApiEnvironmentTag(final Context context, final String apiEnvironmentTag) {
        final String apiEnvKey = context.getResources().getString(R.string.preference_key_api_environment);
        PreferencesSynchKeeper.setStringPreference(context, apiEnvKey, apiEnvironmentTag);
    }

    /**
     * Get times the user endured the education dialog
     *
     * @return
     */
    public static int getTimesUserEdAcknowledged(final Context context, final UserEdTag tag) {
        // The count is stored under the enum constant's name, e.g.
        // TIMES_GALLERY_USER_ED_ACKNOWLEDGED, so every tag has its own independent counter.
        return PreferencesSynchKeeper.getIntPreference(context, tag.name());
    }

    /**
     * Set data in persistent memory update how many times the user endured the education dialog
     *
     * @return
     */
    public static boolean setTimesUserEdAcknowledged(final Context context, final UserEdTag tag,
            final int timesUserEdAcknowledged) {
        return PreferencesSynchKeeper.setIntPreference(context, tag.name(),
                timesUserEdAcknowledged);
    }

    public static long getFileCacheSize(Context context) {
        return PreferencesSynchKeeper.getLongPreference(context, FILE_STORAGE_CACHE_PREF_KEY);
    }

    public static boolean setFileCacheSize(Context context, long fileCacheSize) {
        return PreferencesSynchKeeper.setLongPreference(context, FILE_STORAGE_CACHE_PREF_KEY,
                fileCacheSize);
    }

    /**
     * Get times the swipe education is displayed
     *
     * @return
     */
    @Deprecated
    public static int getTimesSwipeEducationDisplayed(final Context context) {
        return PreferencesSynchKeeper.getIntPreference(context, TIMES_SWIPE_EDUCATION_DISPLAYED);
    }

    /**
     * Set the times the swipe education is displayed
     *
     * @param context
     * @param timesSwipeEducationDisplayed
     * @return
     */
    @Deprecated
    public static boolean setTimesSwipeEducationDisplayed(final Context context,
            final int timesSwipeEducationDisplayed) {
        return PreferencesSynchKeeper.setIntPreference(context, TIMES_SWIPE_EDUCATION_DISPLAYED,
                timesSwipeEducationDisplayed);
    }

    /**
     * Get times a user has been shown the weather-location removal dialog
     *
     * @param context
     * @return
     */
    @Deprecated
    public static int getTimesRemoveWeatherLocationEducationDisplayed(final Context context) {
        return PreferencesSynchKeeper.getIntPreference(context,
                TIMES_REMOVE_WEATHER_LOCATION_EDUCATION_DISPLAYED);
    }

    /**
     * Set times a user has been shown the weather-location removal dialog
     *
     * @param context
     * @param timesRemoveWeatherLocationEducationDisplayed
     * @return
     */
    @Deprecated
    public static boolean setTimesRemoveWeatherLocationEducationDisplayed(final Context context,
            final int timesRemoveWeatherLocationEducationDisplayed) {
        return PreferencesSynchKeeper.setIntPreference(context,
                TIMES_REMOVE_WEATHER_LOCATION_EDUCATION_DISPLAYED,
                timesRemoveWeatherLocationEducationDisplayed);
    }

    public static boolean setCurrentAppCodeVersion(final Context context,
            final int currentAppCodeVersion) {
        return PreferencesSynchKeeper.setIntPreference(context, CURRENT_APP_CODE_VERSION_TAG,
                currentAppCodeVersion);
    }

    public static int getCurrentAppCodeVersion(final Context context) {
        return PreferencesSynchKeeper.getIntPreference(context, CURRENT_APP_CODE_VERSION_TAG);
    }

    /**
     * Get times a user has been shown the weather map pinch education
     *
     * @param context
     * @return
     */
    @Deprecated
    public static int getTimesPinchWeatherMapEducationDisplayed(final Context context) {
        return PreferencesSynchKeeper.getIntPreference(context,
                TIMES_PINCH_WEATHER_MAP_EDUCATION_DISPLAYED);
    }

    /**
     * Set the times the user has been shown the weather map pinch education
     *
     * @param context
     * @param timesPinchWeatherMapEducationDisplayed
     * @return
     */
    @Deprecated
    public static boolean setTimesPinchWeatherMapEducationDisplayed(final Context context,
            final int timesPinchWeatherMapEducationDisplayed) {
        return PreferencesSynchKeeper.setIntPreference(context,
                TIMES_PINCH_WEATHER_MAP_EDUCATION_DISPLAYED,
                timesPinchWeatherMapEducationDisplayed);
    }

    public static String getScoreLeagueCurrentlySelected(Context context) {
        return PreferencesSynchKeeper.getStringPreference(context, SCORE_LEAGUE_CURRENTLY_SELECTED);
    }

    public static boolean setScoreLeagueCurrentlySelected(Context context,
            String scoreLeagueCurrentlySelected) {
        return PreferencesSynchKeeper.setStringPreference(context, SCORE_LEAGUE_CURRENTLY_SELECTED,
                scoreLeagueCurrentlySelected);
    }

    public static String getCoachesPollLeagueCurrentlySelected(Context context) {
        return PreferencesSynchKeeper.getStringPreference(context,
                COACHES_POLL_LEAGUE_CURRENTLY_SELECTED);
    }

    public static boolean setCoachesPollLeagueCurrentlySelected(Context context,
            String coachesPollLeagueCurrentlySelected) {
        return PreferencesSynchKeeper.setStringPreference(context,
                COACHES_POLL_LEAGUE_CURRENTLY_SELECTED, coachesPollLeagueCurrentlySelected);
    }

    public static String getScoreConferenceCurrentlySelected(final Context context) {
        return PreferencesSynchKeeper.getStringPreference(context,
                SCORE_CONFERENCE_CURRENTLY_SELECTED);
    }

    public static boolean setScoreConferenceCurrentlySelected(final Context context,
            final String scoreConferenceCurrentlySelected) {
        return PreferencesSynchKeeper.setStringPreference(context,
                SCORE_CONFERENCE_CURRENTLY_SELECTED, scoreConferenceCurrentlySelected);
    }

    public static String getThemeString(Context context) {
        return PreferencesSynchKeeper.getStringPreference(context, THEME_RESOURCE_TAG);
    }

    /**
     * @param context
     * @param themeString
     * @return success of write
     */
    public static boolean setThemeString(Context context, String themeString) {
        return PreferencesSynchKeeper.setStringPreference(context, THEME_RESOURCE_TAG, themeString);
    }

    public static boolean hasShownPushNotificationDialog(final Context context) {
        return PreferencesSynchKeeper.getBooleanPreference(context, PUSH_DIALOG_SHOWN);
    }

    public static boolean setShownPushNotificationDialog(final Context context,
            final boolean bool) {
        return PreferencesSynchKeeper.setBooleanPreference(context, PUSH_DIALOG_SHOWN, bool);
    }

    public static boolean hasDeclinedPushNotificationDialogAfterSegmentsIntroduced(
            final Context context) {
        return PreferencesSynchKeeper.getBooleanPreference(context,
                PUSH_DIALOG_SHOWN_SINCE_SEGMENTS);
    }

    public static boolean setDeclinedPushNotificationDialogAfterSegmentsIntroduced(
            final Context context, final boolean bool) {
        return PreferencesSynchKeeper.setBooleanPreference(context,
                PUSH_DIALOG_SHOWN_SINCE_SEGMENTS, bool);
    }

    public static boolean hasShownPushCustomizationDialog(final Context context) {
        return PreferencesSynchKeeper.getBooleanPreference(context, PUSH_CUSTOM_DIALOG_SHOWN);
    }

    public static boolean setShownPushCustomizationDialog(final Context context,
            final boolean bool) {
        return PreferencesSynchKeeper.setBooleanPreference(context, PUSH_CUSTOM_DIALOG_SHOWN,
                bool);
    }

    /**
     * Stores the voted snapshots of a section as a comma delimited string
     *
     * @param context
     * @param taxName
     * @param votedSnapshots
     * @return
     */
    public static boolean setVotedSnapshots(final Context context, final String taxName,
            final Set<String> votedSnapshots) {

        // Each snapshot is followed by a comma, including the last, so {a, b} is stored as "a,b,"
        // in the set's iteration order; getVotedSnapshots relies on split dropping that trailing
        // empty part.
        final StringBuilder votedSnapShotsCommaDelimited = new StringBuilder();
        for (String votedSnapshot : votedSnapshots) {
            votedSnapShotsCommaDelimited.append(votedSnapshot + ",");
        }

        // The key is per section, built by getVotedSnapshotsFileName from the upper-cased taxName,
        // so "sports" and "Sports" share one stored string.
        return PreferencesSynchKeeper.setStringPreference(context,
                getVotedSnapshotsFileName(taxName), votedSnapShotsCommaDelimited.toString());
    }

    public static Set<String> getVotedSnapshots(final Context context, final String taxName) {

        final String votedSnapShotsCommaDelimited = PreferencesSynchKeeper.getStringPreference(
                context, getVotedSnapshotsFileName(taxName));

        // Nothing stored for this section reads as an empty set. String.split drops the trailing
        // empty part left by the final comma, so "a,b," reads back as {a, b}. An empty set is
        // stored as "", which reads back as a set holding one empty string.
        return (votedSnapShotsCommaDelimited == null) ? new HashSet<String>() : new HashSet<String>(
                Arrays.asList(votedSnapShotsCommaDelimited.split(",")));
    }

    /**
     * if a user has not yet entered any weather locations, it is possible for null to come back.
     * be sure to check for null.
     *
     * @param context application context
     * @return the users stored weather locations
     */
    public static ArrayList<Location> getWeatherLocations(final Context context) {
        // Starts as an empty list so that an empty stored string yields an empty list, while a
        // missing value is turned into null below; callers must handle both.
        ArrayList<Location> returnValue = new ArrayList<Location>();
        final String locs = PreferencesSynchKeeper.getStringPreference(context, WEATHER_LOCATIONS);

        if (null == locs) {
            returnValue = null;
        } else {
            if (locs.length() > 0) {
                // Entries are separated by '|' and each entry is "id:city:adminArea:country" as
                // written by semiserializeWeatherLoc.
                final ArrayList<String> splitLocs = new ArrayList<String>(Arrays.asList(locs.split("\\|")));

                for (String locString : splitLocs) {
                    Location loc = desemiserializeWeatherLoc(locString);
                    // Entries that do not split into exactly four parts come back null and are
                    // skipped rather than failing the whole read.
                    if (loc != null) {
                        returnValue.add(loc);
                    }
                }
            }
        }

        return returnValue;
    }

    public static boolean setWeatherLocations(final Context context,
            final ArrayList<Location> value) {
        // Builds "loc1|loc2|..." with no trailing separator: '|' is appended after an entry only
        // when it is not the last index. An empty list stores "", which reads back as an empty
        // list rather than null.
        String locs = "";

        for (int i = 0; i < value.size(); i++) {
            String locString = semiserializeWeatherLoc(value.get(i));

            if (locString != null) {
                locs = locs + locString;
                if (i < value.size() - 1) {
                    locs = locs + "|";
                }
            }
        }

        return PreferencesSynchKeeper.setStringPreference(context, WEATHER_LOCATIONS, locs);
    }

    /**
     * Fields are joined with ':' in the order id, city, admin area, country. A field that is
     * itself null is concatenated as the text "null".
     */
    public static String semiserializeWeatherLoc(Location loc) {
        return loc.getAccuWeatherLocationId() + ":" + loc.getCity() + ":" + loc.getAdminArea()
                + ":" + loc.getCountry();
    }

    public static Location desemiserializeWeatherLoc(String serialized) {
        Location loc = null;
        // String.split drops trailing empty parts, so a location with an empty country, such as
        // "42:City:Area:", yields three parts and is rejected. A field containing ':' yields more
        // than four parts and is rejected as well.
        final String[] parts = serialized.split(":");
        final int EXPECTED_PART_COUNT = 4;

        if (parts[0] == null || parts.length != EXPECTED_PART_COUNT) {
            loc = null;
        } else {
            // The stored order puts the id first, but createLocation receives city, admin area and
            // country first and the id last.
            loc = Location.createLocation(parts[1], parts[2], parts[3], parts[0]);
        }
        return loc;
    }

    public static Weather.TempPreference getTempPreference(final Context context) {
        // FAHRENHEIT is the fallback, used when nothing is stored or the stored text is not a
        // constant name.
        Weather.TempPreference retVal = Weather.TempPreference.FAHRENHEIT;
        final String tempKey = context.getResources().getString(R.string.preference_key_temperature_unit);
        final String pref = PreferencesSynchKeeper.getStringPreference(context, tempKey);
        // Enum.valueOf throws NullPointerException for a null name and IllegalArgumentException
        // for an unknown one; both are swallowed so the fallback is returned.
        try {
            retVal = Weather.TempPreference.valueOf(pref);
        } catch (Exception e) {
        }

        return retVal;
    }

    public static boolean setTempPreference(final Context context,
            final Weather.TempPreference pref) {
        final String tempKey = context.getResources().getString(R.string.preference_key_temperature_unit);
        // Stores the enum constant's name(), which is exactly what valueOf in getTempPreference
        // expects to read back.
        return PreferencesSynchKeeper.setStringPreference(context, tempKey, pref.name());
    }

    public static String getLastDownloadAllTime(final Context context) {
        return PreferencesSynchKeeper.getStringPreference(context, LAST_DOWNLOAD_ALL_TIME_TAG);
    }

    public static boolean setLastDownloadAllTime(final Context context, final String date) {
        return PreferencesSynchKeeper.setStringPreference(context, LAST_DOWNLOAD_ALL_TIME_TAG,
                date);
    }

    public static String getLastKnownZip(final Context context) {
        return PreferencesSynchKeeper.getStringPreference(context, LAST_KNOWN_ZIP);
    }

    public static boolean setLastKnownZip(final Context context, final String zip) {
        return PreferencesSynchKeeper.setStringPreference(context, LAST_KNOWN_ZIP, zip);
    }

    public static double[] getLastKnownLatLongDecoded(final Context context) {
        double[] result = null;
        final String location = PreferencesSynchKeeper.getStringPreference(context, LAST_KNOWN_LATLONG);

        if (location != null) {
            // Expects exactly two '|'-separated parts, as written by setLastKnownLatLong. For
            // example, "40.7|-74.0" decodes to {40.7, -74.0}, while any other part count leaves
            // the result null.
            final String[] values = location.split("\\|");
            if (values.length == 2) {
                result = new double[2];

                for (int i = 0; i < 2; i++) {
                    try {
                        // Double.valueOf accepts the text that double concatenation produced in
                        // setLastKnownLatLong, including forms like "1.0E-4".
                        result[i] = Double.valueOf(values[i]);
                    } catch (NumberFormatException e) {
                        // A single unparsable part discards the whole pair instead of returning a
                        // half-filled array.
                        return null;
                    }
                }
            }
        }

        return result;
    }

    public static String getLastKnownLatLongString(final Context context) {
        String result = PreferencesSynchKeeper.getStringPreference(context, LAST_KNOWN_LATLONG);

        if (result == null) {
            // With nothing stored, the string fallback is "-1.0|-1.0". The decoding getter returns
            // null in the same case, so the two getters disagree on an empty store.
            result = "-1.0|-1.0";
        }

        return result;
    }

    public static boolean setLastKnownLatLong(final Context context, final double[] latLong) {
        // Rejects null or arrays shorter than two without writing. Elements beyond index 1 are
        // ignored.
        if (latLong == null || latLong.length < 2) {
            return false;
        } else {
            // Relies on Java's double-to-string conversion, e.g. {40.7, -74.0} is stored as
            // "40.7|-74.0".
            return PreferencesSynchKeeper.setStringPreference(context, LAST_KNOWN_LATLONG,
                    latLong[0] + "|" + latLong[1]);
        }
    }

    public static int getLaunchCounterAllTime(final Context context) {
        return PreferencesSynchKeeper.getIntPreference(context, LAUNCH_COUNTER_ALL_TIME);
    }

    public static boolean incrementLaunchCounterAllTime(final Context context) {
        int oldCount = PreferencesManager.getLaunchCounterAllTime(context);

        // The code treats -1 as "never counted", so the first increment stores 1 rather than 0.
        // Any other stored value is incremented as is.
        if (oldCount == -1) {
            oldCount = 0;
        }

        // The read and the write are separate calls, so two increments racing on the same key can
        // both read the same old count.
        oldCount++;

        return PreferencesSynchKeeper.setIntPreference(context, LAUNCH_COUNTER_ALL_TIME, oldCount);
    }

    public static int getLaunchCounterSinceUpgrade(final Context context) {
        return PreferencesSynchKeeper.getIntPreference(context, LAUNCH_COUNTER_SINCE_UPGRADE);
    }

    public static boolean incrementLaunchCounterSinceUpgrade(final Context context) {
        int oldCount = PreferencesManager.getLaunchCounterSinceUpgrade(context);

        // Same -1 handling as the all-time counter: an unset counter becomes 1 after the first
        // increment.
        if (oldCount == -1) {
            oldCount = 0;
        }

        oldCount++;

        return PreferencesSynchKeeper.setIntPreference(context, LAUNCH_COUNTER_SINCE_UPGRADE,
                oldCount);
    }

    public static boolean resetLaunchCounterSinceUpgrade(final Context context) {
        // Resets to 0, not to -1, so the next increment stores 1 either way.
        return PreferencesSynchKeeper.setIntPreference(context, LAUNCH_COUNTER_SINCE_UPGRADE, 0);
    }

    public static String getScreenSize(final Context context) {
        String retVal = PreferencesSynchKeeper.getStringPreference(context, SCREEN_SIZE);
        // A missing value is returned as "" so callers never see null.
        if (retVal == null) {
            retVal = "";
        }

        return retVal;
    }

    public static boolean setScreenSize(final Context context, final int width, final int height) {
        // Stored as "WIDTHxHEIGHT", e.g. 1080 by 1920 becomes "1080x1920". No getter parses it
        // back into numbers.
        return PreferencesSynchKeeper.setStringPreference(context, SCREEN_SIZE, width + "x" + height);
    }

    /**
     * Returns the stored install date, storing today's local date first if none is set.
     *
     * @param context
     * @return
     */
    public static String getInstallDate(final Context context) {
        String date = PreferencesSynchKeeper.getStringPreference(context, INSTALL_DATE);
        // The first call with nothing stored records today's date, so the stored install date is
        // the date of the first read, not necessarily of the actual install.
        if (date == null) {
            final Calendar cal = Calendar.getInstance();
            // Locale.US keeps the digits and separators fixed regardless of the device locale, so
            // the stored text is always in MM/dd/yyyy form, e.g. "03/07/2021".
            final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            date = sdf.format(cal.getTime());
            PreferencesSynchKeeper.setStringPreference(context, INSTALL_DATE, date);
        }
        return date;
    }

    public static Date getLastAccessDate(final Context context) {
        Date date = null;
        final long dateLong = PreferencesSynchKeeper.getLongPreference(context, LAST_USE_DATE);
        // Any negative stored value, including the -1 the code treats as unset, reads as null.
        // Epoch 0 and later produce a Date.
        if (dateLong > -1) {
            date = new Date(dateLong);
        }
        return date;
    }

    public static boolean setLastAccessDate(final Context context, final Date date) {
        // The date must be non-null, since getTime() is called on it. It is stored as epoch
        // milliseconds so getLastAccessDate can rebuild it exactly.
        final long dateLong = date.getTime();
        return PreferencesSynchKeeper.setLongPreference(context, LAST_USE_DATE, dateLong);
    }

    /**
     * @param context
     * @return true if the preference is present for breaking news alerts
     */
    public static boolean containsBreakingNewsAlertPref(final Context context) {
        // The key comes from the breaking news alert tag's getPrefKey(), so this reports whether
        // that key exists at all. That tells a never-set preference apart from one stored as
        // false.
        return PreferencesSynchKeeper.sharedPreferencesContains(context,
                AlertTagsManager.getBreakingNewsAlertTag(context).getPrefKey());
    }

    /**
     * @param context
     * @return breaking news alert preference value
     */
    public static boolean getBreakingNewsAlertPref(final Context context) {
        // Reads the same key that setBreakingNewsAlertPref writes, looking the tag up through
        // AlertTagsManager on every call.
        return PreferencesSynchKeeper.getBooleanPreference(context,
                AlertTagsManager.getBreakingNewsAlertTag(context).getPrefKey());
    }

    public static boolean setBreakingNewsAlertPref(final Context context, final boolean on) {
        return PreferencesSynchKeeper.setBooleanPreference(context,
                AlertTagsManager.getBreakingNewsAlertTag(context).getPrefKey(), on);
    }

    /**
     * @param context
     * @return quiet time preference value
     */
    public static boolean getQuietTimePref(final Context context) {
        // The quiet-time switch and the from and to times use three separate resource-defined
        // keys. The times are stored as long millisecond values.
        return PreferencesSynchKeeper.getBooleanPreference(context, context.getResources()
                .getString(R.string.preference_key_quiet_set_time));
    }

    public static boolean setQuietTimePref(final Context context, final boolean on) {
        return PreferencesSynchKeeper.setBooleanPreference(context, context.getResources()
                .getString(R.string.preference_key_quiet_set_time), on);
    }

    public static boolean setQuietTimeFromPref(final Context context, final long timeInMillis) {
        return PreferencesSynchKeeper.setLongPreference(context,
                context.getResources().getString(R.string.preference_key_quiet_from_time),
                timeInMillis);
    }

    /**
     * @param context
     * @return the from quiet time preference value
     */
    public static long getQuietTimeFromPref(final Context context) {
        return PreferencesSynchKeeper.getLongPreference(context,
                context.getResources().getString(R.string.preference_key_quiet_from_time));
    }

    public static boolean setQuietTimeToPref(final Context context, final long timeInMillis) {
        return PreferencesSynchKeeper.setLongPreference(context,
                context.getResources().getString(R.string.preference_key_quiet_to_time),
                timeInMillis);
    }

    /**
     * @param context
     * @return the to quiet time preference value
     */
    public static long getQuietTimeToPref(final Context context) {
        return PreferencesSynchKeeper.getLongPreference(context,
                context.getResources().getString(R.string.preference_key_quiet_to_time));
    }

    private static String getVotedSnapshotsFileName(final String taxName) {
        // Locale.US makes upper-casing independent of the device locale, so "sports" always maps
        // to "Preference.VOTED_SNAPSHOTS_SPORTS".
        return VOTED_SNAPSHOTS + "_" + taxName.toUpperCase(Locale.US);
    }

    // Special Preferences

    /**
     * Gets a Map<String of county; string of fullName> of favorite counties
     *
     * @param context
     * @return
     */
    public static Map<String, String> getClosingsFavorites(final Context context) {
        final Map<String, String> returnValue = new HashMap<String, String>();
        final String favs = PreferencesSynchKeeper.getStringPreference(context, CLOSINGS_FAVORITES);

        if (favs != null && favs.length() > 0) {
            // Entries are '|'-separated and each is "county;fullName". For example, "A;Alpha|B"
            // decodes to {A=Alpha, B=B}.
            final String[] entries = favs.split("\\|");

            for (String s : entries) {
                // The escaped semicolon is treated by the regex as a plain ';'. A county appearing
                // twice keeps the last full name read.
                final String[] parts = s.split("\\;");

                // Without a full name the county itself is used
                final String fullName = parts.length > 1 ? parts[1] : parts[0];

                returnValue.put(parts[0], fullName);
            }
        }

        return returnValue;
    }

    /**
     * Stores Map<String of county; string of fullName> of favorite counties
     *
     * @param context
     * @param value
     * @return
     */
    public static boolean setClosingsFavorites(final Context context,
            final Map<String, String> value) {
        // Writes "key;value" pairs joined by '|'. The counter i keeps '|' off the last entry, and
        // the order follows the map's iteration order. A key or value containing '|' or ';' would
        // split differently when read back.
        String favs = "";

        int i = 0;
        for (Map.Entry<String, String> entry : value.entrySet()) {
            favs = favs + entry.getKey() + ";" + entry.getValue();
            if (i < (value.size() - 1)) {
                favs = favs + "|";
            }
            i++;
        }

        return PreferencesSynchKeeper.setStringPreference(context, CLOSINGS_FAVORITES, favs);
    }

    public static int getClosingsTab(final Context context) {
        return PreferencesSynchKeeper.getIntPreference(context, CLOSINGS_TAB);
    }

    public static boolean setClosingsTab(final Context context, final int tab) {
        return PreferencesSynchKeeper.setIntPreference(context, CLOSINGS_TAB, tab);
    }

    /**
     * Get Legend check box state
     *
     * @param context
     * @return
     */
    public static boolean getLegendCheckBoxState(Context context) {
        // Passes true as the fallback, so an unset legend checkbox reads as checked. The incidents
        // and weather legend checkboxes and the imperial-units setting below do the same.
        return PreferencesSynchKeeper.getBooleanPreference(context, LEGEND_CHECKBOX, true);
    }

    /**
     * Set legend check box state
     *
     * @param context
     * @param checkboxState
     * @return
     */
    public static boolean setLegendCheckBoxState(Context context, boolean checkboxState) {
        return PreferencesSynchKeeper.setBooleanPreference(context, LEGEND_CHECKBOX, checkboxState);
    }

    /**
     * Get incidents check box state
     *
     * @param context
     * @return
     */
    public static boolean getIncidentsCheckBoxState(Context context) {
        return PreferencesSynchKeeper.getBooleanPreference(context, INCIDENTS_CHECKBOX, true);
    }

    /**
     * Set incidents check box state
     *
     * @param context
     * @param checkboxState
     * @return
     */
    public static boolean setIncidentsCheckBoxState(Context context, boolean checkboxState) {
        return PreferencesSynchKeeper.setBooleanPreference(context, INCIDENTS_CHECKBOX,
                checkboxState);
    }

    public static boolean getWeatherLegendCheckBox(final Context context) {
        return PreferencesSynchKeeper.getBooleanPreference(context, WEATHER_LEGEND_CHECKBOX, true);
    }

    public static boolean setWeatherLegendCheckBox(final Context context,
            final boolean checkboxState) {
        return PreferencesSynchKeeper.setBooleanPreference(context, WEATHER_LEGEND_CHECKBOX,
                checkboxState);
    }

    public static String getWeatherRadioButton(final Context context) {
        return PreferencesSynchKeeper.getStringPreference(context, WEATHER_LEGEND_RADIO_BUTTON);
    }

    public static boolean setWeatherRadioButton(final Context context,
            final String radioButtonValue) {
        return PreferencesSynchKeeper.setStringPreference(context, WEATHER_LEGEND_RADIO_BUTTON,
                radioButtonValue);
    }

    /**
     * Joins the set's strings with '|' in iteration order, asking hasNext() after each append so
     * that no trailing separator is written. The favorite and recent location lists both share
     * this encoding.
     */
    private static boolean setWeatherLocations(final Context context, final String key,
            final Set<String> favs) {
        final StringBuilder s = new StringBuilder();
        final Iterator<String> iter = favs.iterator();

        while (iter.hasNext()) {
            s.append(iter.next());

            if (iter.hasNext()) {
                s.append("|");
            }
        }

        return PreferencesSynchKeeper.setStringPreference(context, key, s.toString());
    }

    /**
     * Shared reader for the favorite and recent location keys. LinkedHashSet keeps the stored
     * order and collapses duplicate entries.
     */
    private static Set<String> getWeatherLocations(final Context context, final String key) {

        final String s = PreferencesSynchKeeper.getStringPreference(context, key);

        final Set<String> set;
        if (GeneralUtilities.isNull(s)) {
            set = new LinkedHashSet<String>();

        } else {
            // Splitting on the escaped '|' reverses setWeatherLocations(Context, String, Set). A
            // stored string with a location containing '|' would read back as extra entries.
            final String[] ss = s.split("\\|");
            set = new LinkedHashSet<String>(Arrays.asList(ss));
        }

        return set;
    }

    public static boolean setFavoriteWeatherLocations(final Context context, final Set<String> favs) {
        return setWeatherLocations(context, WEATHER_FAVORITE_LOCATIONS, favs);
    }

    public static boolean setRecentWeatherLocations(final Context context, final Set<String> favs) {
        return setWeatherLocations(context, WEATHER_RECENT_LOCATIONS, favs);
    }

    public static Set<String> getFavoriteWeatherLocations(final Context context) {
        return getWeatherLocations(context, WEATHER_FAVORITE_LOCATIONS);
    }

    public static Set<String> getRecentWeatherLocations(final Context context) {
        return getWeatherLocations(context, WEATHER_RECENT_LOCATIONS);
    }

    public static boolean getWeatherUseImperial(final Context context) {
        return PreferencesSynchKeeper.getBooleanPreference(context, WEATHER_USE_IMPERIAL, true);
    }

    public static boolean setWeatherUseImperial(final Context context, final boolean value) {
        return PreferencesSynchKeeper.setBooleanPreference(context, WEATHER_USE_IMPERIAL, value);
    }

    /**
     * Gets a <String id, schedule entry>
     *
     * @param context
     * @return
     */
    public static Map<String, String[]> getTvScheduleAlarms(final Context context) {
        final Map<String, String[]> returnValue = new HashMap<String, String[]>();
        final String favs = PreferencesSynchKeeper.getStringPreference(context, TV_SCHEDULE_ALARMS);

        if (favs != null && favs.length() > 0) {
            // Records are separated by RECORD_DELIMITER and fields within a record by
            // FIELD_DELIMITER.
            final String[] entries = favs.split(RECORD_DELIMITER);

            for (String entry : entries) {
                final String[] parts = entry.split(FIELD_DELIMITER);

                // The first field of each record becomes the map key, and the full field array,
                // key included, becomes the value. String.split drops trailing empty fields, so a
                // record ending in empty fields reads back shorter.
                returnValue.put(parts[0], parts);
            }
        }

        return returnValue;
    }

    /**
     * Stores Map<String id, schedule entry>
     *
     * @param context
     * @param value
     * @return
     */
    public static boolean setTvScheduleAlarms(final Context context,
            final Map<String, String[]> value) {
        // Only the field arrays are written, not the map keys, so an entry survives a round trip
        // under its own key only when value[0] equals that key.
        final StringBuilder favs = new StringBuilder();

        int i = 0;
        for (Map.Entry<String, String[]> entry : value.entrySet()) {
            int j = 0;
            final int count = entry.getValue().length;

            for (String field : entry.getValue()) {
                favs.append(field);
                // The j counter keeps FIELD_DELIMITER off the last field and the i counter keeps
                // RECORD_DELIMITER off the last record. An empty array writes nothing for its
                // record, although its record delimiter is still added.
                if (j < (count - 1)) {
                    favs.append(FIELD_DELIMITER);
                }
                j++;
            }
            if (i < (value.size() - 1)) {
                favs.append(RECORD_DELIMITER);
            }
            i++;
        }

        return PreferencesSynchKeeper.setStringPreference(context, TV_SCHEDULE_ALARMS,
                favs.toString());
    }

    /**
     * Add a single favorite
     *
     * @param context
     * @param key
     * @param value
     */
    public static void addTvScheduleAlarm(final Context context, final String key,
            final String[] value) {
        if (key != null) {
            // Reads the whole stored map, replaces or adds one entry and writes everything back.
            // The entry is found again later under value[0], so value should start with key. A
            // null key is ignored.
            final Map<String, String[]> favs = getTvScheduleAlarms(context);
            favs.put(key, value);
            setTvScheduleAlarms(context, favs);
        }
    }

    /**
     * Remove a single favorite
     *
     * @param context
     * @param key
     */
    public static void removeTvScheduleAlarm(final Context context, final String key) {
        if (key != null) {
            // Same read-modify-write as addTvScheduleAlarm. This only matches a stored entry whose
            // first field equals key. A null key is ignored.
            final Map<String, String[]> favs = getTvScheduleAlarms(context);
            favs.remove(key);
            setTvScheduleAlarms(context, favs);
        }
    }

    public static boolean setWearNotificationMorningPref(final Context context,
            final long timeInMillis) {
        // The time is stored under a resource-defined key as a long millisecond value. The evening
        // setter and getter use the resource key named for the afternoon.
        return PreferencesSynchKeeper.setLongPreference(context,
                context.getString(R.string.preference_key_morning_trending_stories_notifications_time),
                timeInMillis);
    }

    public static boolean setWearNotificationEveningPref(final Context context,
            final long timeInMillis) {
        return PreferencesSynchKeeper.setLongPreference(context,
                context.getString(R.string.preference_key_afternoon_trending_stories_notifications_time),
                timeInMillis);
    }

    public static long getWearNotificationMorningPref(final Context context) {
        return PreferencesSynchKeeper.getLongPreference(context,
                context.getString(R.string.preference_key_morning_trending_stories_notifications_time));
    }

    public static long getWearNotificationEveningPref(final Context context) {
        return PreferencesSynchKeeper.getLongPreference(context,
                context.getString(R.string.preference_key_afternoon_trending_stories_notifications_time));
    }

    public static boolean getWearNotificationMorningActivePref(final Context context) {
        return PreferencesSynchKeeper.getBooleanPreference(context,
                WEAR_NOTIFICATION_MORNING_ACTIVE_PREF);
    }

    public static boolean getWearNotificationEveningActivePref(final Context context) {
        return PreferencesSynchKeeper.getBooleanPreference(context,
                WEAR_NOTIFICATION_EVENING_ACTIVE_PREF);
    }

    public static void setWearNotificationActivePref(final Context context, boolean on) {
        // Morning and evening are stored separately; this call sets both simultaneously
        setWearNotificationMorningActivePref(context, on);
        // The boolean results of both writes are dropped, so the caller cannot tell whether either
        // write failed.
        setWearNotificationEveningActivePref(context, on);
    }

    public static boolean getWearNotificationActivePref(final Context context) {
        // Both must be active to return true
        return getWearNotificationMorningActivePref(context)
                && getWearNotificationEveningActivePref(context);
    }

    /**
     * Sets the morning flag independently of the evening one; setWearNotificationActivePref calls
     * this and the evening setter with the same value.
     */
    public static boolean setWearNotificationMorningActivePref(final Context context,
            boolean on) {
        return PreferencesSynchKeeper.setBooleanPreference(context,
                WEAR_NOTIFICATION_MORNING_ACTIVE_PREF, on);
    }

    public static boolean setWearNotificationEveningActivePref(final Context context,
            boolean on) {
        return PreferencesSynchKeeper.setBooleanPreference(context,
                WEAR_NOTIFICATION_EVENING_ACTIVE_PREF, on);
    }
}
