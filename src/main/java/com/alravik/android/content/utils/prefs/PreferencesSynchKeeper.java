/*
 * Wraps one private SharedPreferences file, named by PREF_KEY, with typed getters and setters.
 * Every getter and setter is static synchronized on the class, so calls from different threads run
 * one at a time. Each setter opens a fresh editor and commits synchronously, returning whether the
 * write reached storage.
 */
package com.alravik.android.content.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p/>
 * This class is a helper class to synchronize the access to the application shared preferences.
 */
public class PreferencesSynchKeeper {
    /**
     * Returned for a missing int or long key, so it cannot be told apart from a stored -1;
     * sharedPreferencesContains can check for the key.
     */
    public static final int DEFAULT_INT = -1;
    public static final long DEFAULT_LONG = -1;
    /**
     * Name of the preferences file; it is public and not final, so changing it points all later
     * reads and writes at another file.
     */
    public static String PREF_KEY = "StringTags.PREFERENCES";

    public static synchronized boolean getBooleanPreference(Context context, String prefName, boolean defaultVal) {
        return getSharedPreferences(context).getBoolean(prefName, defaultVal);
    }

    public static synchronized boolean getBooleanPreference(Context context, String prefName) {
        return getSharedPreferences(context).getBoolean(prefName, false);
    }

    public static synchronized boolean setBooleanPreference(Context context, String prefName, boolean val) {
        return getSharedPreferencesEditor(context).putBoolean(prefName, val).commit();
    }

    public static synchronized long getLongPreference(Context context, String prefName) {
        return getSharedPreferences(context).getLong(prefName, DEFAULT_LONG);
    }

    public static synchronized boolean setLongPreference(Context context, String prefName, long val) {
        return getSharedPreferencesEditor(context).putLong(prefName, val).commit();
    }

    public static synchronized int getIntPreference(Context context, String prefName) {
        return getSharedPreferences(context).getInt(prefName, DEFAULT_INT);
    }

    public static synchronized boolean setIntPreference(Context context, String prefName, int val) {
        return getSharedPreferencesEditor(context).putInt(prefName, val).commit();
    }

    /**
     * Returns null when the key is missing.
     */
    public static synchronized String getStringPreference(Context context, String prefName) {
        return getSharedPreferences(context).getString(prefName, null);
    }

    public static synchronized boolean setStringPreference(Context context, String prefName, String value) {
        return getSharedPreferencesEditor(context).putString(prefName, value).commit();
    }

    public static synchronized boolean sharedPreferencesContains(Context context, String tag) {
        return getSharedPreferences(context).contains(tag);
    }

    /**
     * Not synchronized and public, so callers that use it directly do not take the class lock.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getSharedPreferencesEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

}
