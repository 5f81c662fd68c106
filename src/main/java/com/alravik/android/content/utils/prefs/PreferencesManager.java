/*
 * Gives typed names to single values kept in the app's shared preferences, sending every read and
 * write through PreferencesSynchKeeper. Lists and coordinates are flattened to strings: voted
 * snapshots and cache ids as comma-separated text, latitude and longitude joined by a pipe.
 * Per-folder and per-cache-id values get one key each, built by appending to a fixed prefix. Unset
 * int and long values read back as -1 and unset strings as null, following the keeper's defaults.
 */
package com.alravik.android.content.utils.prefs;

import android.content.Context;

import com.alravik.android.utils.GeneralUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * <p/>
 * This class manages shared preferences for the app.
 */

public class PreferencesManager {

    private static final String AUDIENCE_SEGMENTS = "Preference.AUDIENCE_SEGMENTS";
    private static final String VOTED_SNAPSHOTS = "Preference.VOTED_SNAPSHOTS";

    private static final String LAST_KNOWN_ZIP = "Preference.LAST_KNOWN_ZIP";
    private static final String LAST_KNOWN_LATLONG = "Preference.LAST_KNOWN_LATLONG";

    private static final String GRAVITY_LAST_CONFIG_CHECK = "Preferences.GRAVITY_LAST_CONFIG_CHECK";
    private static final String GRAVITY_CACHEIDS_IN_CONFIG = "Preferences.GRAVITY_CACHEIDS_IN_CONFIG";

    /**
     * These keys are prefixes: the cache id is appended with no separator, so cache id abc gives
     * Preferences.GRAVITY_DOWNLOAD_STATUSabc.
     */
    private static final String GRAVITY_DOWNLOAD_STATUS = "Preferences.GRAVITY_DOWNLOAD_STATUS";
    private static final String GRAVITY_DOWNLOAD_ID = "Preferences.GRAVITY_DOWNLOAD_ID";
    private static final String GRAVITY_DOWNLOAD_SIZE = "Preferences.GRAVITY_DOWNLOAD_SIZE";
    private static final String GRAVITY_DOWNLOAD_PERCENT = "Preferences.GRAVITY_DOWNLOAD_PERCENT";
    private static final String GRAVITY_DOWNLOAD_START_TIME = "Preferences.GRAVITY_DOWNLOAD_START_TIME";
    private static final String GRAVITY_DOWNLOAD_END_TIME = "Preferences.GRAVITY_DOWNLOAD_END_TIME";

    private static final String GRAVITY_FREQUENCY_CAP = "Preferences.GRAVITY_FREQUENCY_CAP";
    private static final String GRAVITY_FREQUENCY_CAP_COUNTER = "Preferences.GRAVITY_FREQUENCY_CAP_COUNTER";
    private static final String GRAVITY_FREQUENCY_CAP_CACHEID = "Preferences.GRAVITY_FREQUENCY_CAP_CACHEID";
    private static final String GRAVITY_FREQUENCY_CAP_EXPIRATION = "Preferences.GRAVITY_FREQUENCY_CAP_EXPIRATION";
    private static final String GRAVITY_FREQUENCY_CAP_EXPIRATION_TIMESTAMP = "Preferences.GRAVITY_FREQUENCY_CAP_EXPIRATION_TIMESTAMP";

    public static String getAudienceSegments(Context context) {
        return PreferencesSynchKeeper.getStringPreference(context, AUDIENCE_SEGMENTS);
    }

    /**
     * Returns the commit result, which is true when the write reached storage.
     */
    public static boolean setAudienceSegments(Context context, String audienceSegments) {
        return PreferencesSynchKeeper.setStringPreference(context, AUDIENCE_SEGMENTS, audienceSegments);
    }

    /**
     * Writes each entry followed by a comma, so {a, b} may become a,b, in set iteration order; an
     * empty set stores an empty string. An entry that contains a comma comes back split apart.
     */
    public static boolean setVotedSnapshots(Context context, String folder, Set<String> votedSnapshots) {
        final StringBuilder votedSnapShotsCommaDelimited = new StringBuilder();
        for (final String votedSnapshot : votedSnapshots) {
            votedSnapShotsCommaDelimited.append(votedSnapshot + ",");
        }
        return PreferencesSynchKeeper.setStringPreference(context, getVotedSnapshotsFileName(folder), votedSnapShotsCommaDelimited.toString());
    }

    public static Set<String> getVotedSnapshots(Context context, String folder) {
        final String tempString = PreferencesSynchKeeper.getStringPreference(context, getVotedSnapshotsFileName(folder));
        // split drops the trailing empty piece, so a,b, reads back as {a, b}. A stored empty
        // string reads back as a set holding one empty string, and null means nothing was stored
        // for this folder.
        return tempString == null ? null : new HashSet<>(Arrays.asList(tempString.split(",")));
    }

    public static String getLastKnownZip(Context context) {
        return PreferencesSynchKeeper.getStringPreference(context, LAST_KNOWN_ZIP);
    }

    public static boolean setLastKnownZip(Context context, String zipCode) {
        return PreferencesSynchKeeper.setStringPreference(context, LAST_KNOWN_ZIP, zipCode);
    }

    /**
     * Parses text like 12.5|-3.25 into {12.5, -3.25}. Returns null when nothing is stored, when
     * there are not exactly two parts, or when either part is not a number.
     */
    public static double[] getLastKnownLatLongDecoded(Context context) {
        double[] latLong = null;
        final String preferenceStringRepresentation = PreferencesSynchKeeper.getStringPreference(context, PreferencesManager.LAST_KNOWN_LATLONG);
        if (preferenceStringRepresentation != null) {
            // The pipe is escaped because split takes a regular expression.
            final String[] latLongStrings = preferenceStringRepresentation.split("\\|");

            if (latLongStrings.length == 2) {
                latLong = new double[]{0d, 0d};
                for (int i = 0; i < latLong.length; i++) {
                    try {
                        latLong[i] = Double.valueOf(latLongStrings[i]);
                    } catch (final NumberFormatException nfe) {
                        // Drops the partly filled array so callers never get one half parsed.
                        latLong = null;
                        break;
                    }
                }
            }
        }
        return latLong;
    }

    /**
     * Stores only the first two elements; a null or shorter array writes nothing and returns
     * false.
     */
    public static boolean setLastKnownLatLong(Context context, double[] latLong) {
        if (latLong != null && latLong.length >= 2) {
            return PreferencesSynchKeeper.setStringPreference(context, PreferencesManager.LAST_KNOWN_LATLONG, latLong[0] + "|" + latLong[1]);
        } else {
            return false;
        }
    }

    /**
     * Builds the per-folder key, so folder news gives Preference.VOTED_SNAPSHOTS_NEWS.
     * Upper-casing with Locale.US makes folders that differ only in case share a key and gives the
     * same result under any device locale. folder must not be null.
     */
    private static String getVotedSnapshotsFileName(String folder) {
        return VOTED_SNAPSHOTS + '_' + folder.toUpperCase(Locale.US);
    }

    public static long getGravityLastConfigCheck(Context context) {
        return PreferencesSynchKeeper.getLongPreference(context, GRAVITY_LAST_CONFIG_CHECK);
    }

    /**
     * Stores the current wall-clock time in milliseconds; the getter returns -1 before the first
     * call.
     */
    public static void setGravityLastConfigCheck(Context context) {
        long timestamp = System.currentTimeMillis();
        PreferencesSynchKeeper.setLongPreference(context, GRAVITY_LAST_CONFIG_CHECK, timestamp);
    }

    /**
     * Returns an empty modifiable list when nothing or an empty string is stored. Otherwise it
     * returns a fixed-size list backed by the split array, so adding or removing throws.
     */
    public static List<String> getGravityCacheIds(Context context) {
        List<String> cacheIdList = new ArrayList<>();
        String cacheIds = PreferencesSynchKeeper.getStringPreference(context, GRAVITY_CACHEIDS_IN_CONFIG);
        if (cacheIds != null && !cacheIds.isEmpty()) {
            String[] ids = cacheIds.split(",");
            cacheIdList = Arrays.asList(ids);
        }
        return cacheIdList;
    }

    /**
     * A null list throws before anything is written, and the commit result is not returned.
     */
    public static void setGravityCacheIds(Context context, List<String> cacheIds) {
        String cacheIdList = GeneralUtilities.commaDelimit(cacheIds.toArray(new String[cacheIds.size()]));
        PreferencesSynchKeeper.setStringPreference(context, GRAVITY_CACHEIDS_IN_CONFIG, cacheIdList);
    }

    public static String getGravityDownloadStatus(Context context, String cacheId) {
        return PreferencesSynchKeeper.getStringPreference(context, GRAVITY_DOWNLOAD_STATUS + cacheId);
    }

    public static void setGravityDownloadStatus(Context context, String cacheId, String status) {
        PreferencesSynchKeeper.setStringPreference(context, GRAVITY_DOWNLOAD_STATUS + cacheId, status);
    }

    public static long getGravityDownloadId(Context context, String cacheId) {
        return PreferencesSynchKeeper.getLongPreference(context, GRAVITY_DOWNLOAD_ID + cacheId);
    }

    public static void setGravityDownloadId(Context context, String cacheId, long downloadId) {
        PreferencesSynchKeeper.setLongPreference(context, GRAVITY_DOWNLOAD_ID + cacheId, downloadId);
    }

    public static long getGravityDownloadSize(Context context, String cacheId) {
        return PreferencesSynchKeeper.getLongPreference(context, GRAVITY_DOWNLOAD_SIZE + cacheId);
    }

    public static void setGravityDownloadSize(Context context, String cacheId, long size) {
        PreferencesSynchKeeper.setLongPreference(context, GRAVITY_DOWNLOAD_SIZE + cacheId, size);
    }

    /**
     * Returns -1 when no percent was stored for this cache id.
     */
    public static int getGravityDownloadPercent(Context context, String cacheId) {
        return PreferencesSynchKeeper.getIntPreference(context, GRAVITY_DOWNLOAD_PERCENT + cacheId);
    }

    public static void setGravityDownloadPercent(Context context, String cacheId, int percent) {
        PreferencesSynchKeeper.setIntPreference(context, GRAVITY_DOWNLOAD_PERCENT + cacheId, percent);
    }

    public static long getGravityDownloadStartTime(Context context, String cacheId) {
        return PreferencesSynchKeeper.getLongPreference(context, GRAVITY_DOWNLOAD_START_TIME + cacheId);
    }

    /**
     * Records the current time in milliseconds. The end-time setter does the same, so once both
     * are set, end minus start is the elapsed time in milliseconds.
     */
    public static void setGravityDownloadStartTime(Context context, String cacheId) {
        long timestamp = System.currentTimeMillis();
        PreferencesSynchKeeper.setLongPreference(context, GRAVITY_DOWNLOAD_START_TIME + cacheId, timestamp);
    }

    public static long getGravityDownloadEndTime(Context context, String cacheId) {
        return PreferencesSynchKeeper.getLongPreference(context, GRAVITY_DOWNLOAD_END_TIME + cacheId);
    }

    public static void setGravityDownloadEndTime(Context context, String cacheId) {
        long timestamp = System.currentTimeMillis();
        PreferencesSynchKeeper.setLongPreference(context, GRAVITY_DOWNLOAD_END_TIME + cacheId, timestamp);
    }

    /**
     * Reads -1 when unset, so callers cannot tell an unset cap from a stored -1.
     */
    public static int getGravityFrequencyCap(Context context) {
        return PreferencesSynchKeeper.getIntPreference(context, GRAVITY_FREQUENCY_CAP);
    }

    public static void setGravityFrequencyCap(Context context, int cap) {
        PreferencesSynchKeeper.setIntPreference(context, GRAVITY_FREQUENCY_CAP, cap);
    }

    public static int getGravityFrequencyCapCounter(Context context) {
        return PreferencesSynchKeeper.getIntPreference(context, GRAVITY_FREQUENCY_CAP_COUNTER);
    }

    public static void setGravityFrequencyCapCounter(Context context, int capCounter) {
        PreferencesSynchKeeper.setIntPreference(context, GRAVITY_FREQUENCY_CAP_COUNTER, capCounter);
    }

    /**
     * The value is whatever the caller stored; the setter names it minutes.
     */
    public static int getGravityFrequencyCapExpiration(Context context) {
        return PreferencesSynchKeeper.getIntPreference(context, GRAVITY_FREQUENCY_CAP_EXPIRATION);
    }

    public static void setGravityFrequencyCapExpiration(Context context, int minutes) {
        PreferencesSynchKeeper.setIntPreference(context, GRAVITY_FREQUENCY_CAP_EXPIRATION, minutes);
    }

    public static long getGravityFrequencyCapExpirationTimestamp(Context context) {
        return PreferencesSynchKeeper.getLongPreference(context, GRAVITY_FREQUENCY_CAP_EXPIRATION_TIMESTAMP);
    }

    /**
     * Unlike the download timestamps, this one is supplied by the caller rather than taken from
     * the clock.
     */
    public static void setGravityFrequencyCapExpirationTimestamp(Context context, long timestamp) {
        PreferencesSynchKeeper.setLongPreference(context, GRAVITY_FREQUENCY_CAP_EXPIRATION_TIMESTAMP, timestamp);
    }

    public static String getGravityFrequencyCapCacheId(Context context) {
        return PreferencesSynchKeeper.getStringPreference(context, GRAVITY_FREQUENCY_CAP_CACHEID);
    }

    public static void setGravityFrequencyCapCacheId(Context context, String cacheId) {
        PreferencesSynchKeeper.setStringPreference(context, GRAVITY_FREQUENCY_CAP_CACHEID, cacheId);
    }
}
