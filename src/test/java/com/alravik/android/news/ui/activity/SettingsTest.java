/*
 * Robolectric tests of ActivityPreferences and its FragmentSettings screens. They check the header
 * titles and first summary, that each alert switch on the notifications screen adds or removes its
 * tag on the push manager and turns push and the quiet-time row on and off, and that the
 * quiet-time start hour reaches the push manager and the header summary. Further tests cover the
 * text-size and temperature-unit rows and the intents built by the offline-reading, support and
 * share rows. The static helpers open, clickRow and idle are also used by PushAlertsTest; the app
 * config is cleared before each test and NewsApiStub is stopped after each one.
 */
package com.alravik.android.news.ui.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import com.alravik.android.content.news.weather.entities.Weather;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.fragment.FragmentSettings;
import com.alravik.android.news.utils.PreferencesManager;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import newsapi.NewsApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screens: headers, the alert switches the app config names (held by the Urban
 * Airship stand-in), quiet time, and the user-preference and support rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshConfig() {
        // Clearing the config singleton keeps a config loaded by an earlier test from deciding
        // which alert switches appear.
        ApplicationConfiguration.setAppConfig(null);
    }

    @After
    public void stopStandIn() {
        NewsApiStub.stop();
    }

    @Test
    public void headersHideTheAccountRowsWhileContentAccessIsOff() {
        // An intent without fragment extras shows the header list rather than a single screen.
        ActivityPreferences prefs = Robolectric.buildActivity(ActivityPreferences.class,
                new Intent(app, ActivityPreferences.class)).setup().get();

        List<String> titles = new ArrayList<>();
        ListAdapter headers = prefs.getListView().getAdapter();
        for (int i = 0; i < headers.getCount(); i++) {
            titles.add(((PreferenceActivity.Header) headers.getItem(i)).getTitle(prefs.getResources()).toString());
        }
        // The exact titles in order; any extra header, such as an account row, would change this
        // string.
        assertEquals("[Notifications, User Preferences, Application Support, Share This App, About, Test Options]",
                titles.toString());
        // The first header's summary joins its two lines with a newline.
        assertEquals("Alerts\nNo alerts during the hours you choose", headerSummary(prefs, 0));
    }

    @Test
    public void fromTheFrontsMenuOneSwitchPerConfiguredAlertTagAndTheStandInHoldsOnlyTheTagsSwitchedOn() throws Exception {
        NewsApiStub.start(Integer.getInteger("http.proxyPort"));
        // Starting from the launcher makes the app load its config from the API, and that config
        // supplies the alert switches such as alert_sports.
        ActivityNews front = startFromLauncher();
        front.onOptionsItemSelected(new RoboMenuItem(R.id.buttonSettings));
        // The intent the menu item started is turned into a real activity, since Robolectric only
        // records started intents.
        ActivityPreferences headers = Robolectric.buildActivity(ActivityPreferences.class, nextStarted(front)).setup().get();
        // Clicking header 0 (Notifications) and letting the looper run attaches the fragment that
        // fragmentSettings then holds.
        headers.onHeaderClick((PreferenceActivity.Header) headers.getListView().getAdapter().getItem(0), 0);
        idle();
        FragmentSettings notifications = headers.fragmentSettings;
        PushManager push = UAirship.shared().getPushManager();
        SwitchPreference sports = (SwitchPreference) notifications.findPreference("alert_sports");
        Preference quietTime = notifications.findPreference(app.getString(R.string.preference_key_quiet_set_time));

        assertEquals("Sports", sports.getTitle());
        assertNotNull(notifications.findPreference("Preferences.BREAKING_NEWS_PREF"));
        // Quiet time stays disabled while no alert is switched on.
        assertFalse(quietTime.isEnabled());

        // Switching one alert on adds the tag "sports", enables push and enables the quiet-time
        // row.
        sports.setChecked(true);
        idle();
        assertTrue(push.getTags().contains("sports"));
        assertTrue(push.isPushEnabled());
        assertTrue(quietTime.isEnabled());

        // Switching the only active alert off reverses all three.
        sports.setChecked(false);
        idle();
        assertFalse(push.getTags().contains("sports"));
        assertFalse(push.isPushEnabled());
        assertFalse(quietTime.isEnabled());
    }

    @Test
    public void quietTimeAndItsHoursGoToUrbanAirshipAndTheHeaderSummary() throws Exception {
        FragmentSettings notifications = open("notifications");
        PushManager push = UAirship.shared().getPushManager();
        ((SwitchPreference) notifications.findPreference("Preferences.BREAKING_NEWS_PREF")).setChecked(true);
        ((SwitchPreference) notifications.findPreference(app.getString(R.string.preference_key_quiet_set_time))).setChecked(true);
        // Breaking news is switched on first because the quiet-time row is enabled only while an
        // alert is on, as the previous test shows.
        idle();
        assertTrue(push.isQuietTimeEnabled());

        // the user picks 9:30 PM in the "From" row's dialog
        clickRow(notifications, app.getString(R.string.preference_key_quiet_from_time));
        // The From row's dialog is the most recent one, and its view is a TimePicker.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) shadowOf(dialog).getView();
        // The hour is given on a 24-hour clock: 21 is 9 PM.
        picker.setCurrentHour(21);
        picker.setCurrentMinute(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Calendar from = Calendar.getInstance();
        // Index 0 of the quiet-time interval is its start.
        from.setTime(push.getQuietTimeInterval()[0]);
        assertEquals(21, from.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, from.get(Calendar.MINUTE));
        // A new headers activity recomputes the summary; its 7:00 AM end was never set by this
        // test.
        ActivityPreferences headers = Robolectric.buildActivity(ActivityPreferences.class,
                new Intent(app, ActivityPreferences.class)).setup().get();
        assertEquals("Major stories as they happen\nQuiet from 9:30 PM to 7:00 AM", headerSummary(headers, 0));
    }

    @Test
    public void textSizeSetsTheThemeTemperatureTheUnitAndOfflineReadingOpensTheDownloadScreen() throws Exception {
        FragmentSettings userPrefs = open("user_preferences");
        ListPreference textSize = (ListPreference) userPrefs.findPreference(app.getString(R.string.preference_key_text_size));
        // The saved-articles row must be absent from this screen.
        assertNull(userPrefs.findPreference(app.getString(R.string.preference_key_saved_articles)));

        textSize.setValue(app.getString(R.string.settings_size_large_value));
        idle();
        // The large size value becomes the theme string LARGE_TEXT, and the summary shows the
        // entry label.
        assertEquals("LARGE_TEXT", PreferencesManager.getThemeString(app));
        assertEquals("Large", textSize.getSummary());

        ListPreference unit = (ListPreference) userPrefs.findPreference(app.getString(R.string.preference_key_temperature_unit));
        unit.setValue("CELSIUS");
        idle();
        assertEquals(Weather.TempPreference.CELSIUS, PreferencesManager.getTempPreference(app));
        assertEquals("Celsius", unit.getSummary());

        clickRow(userPrefs, app.getString(R.string.preference_key_offline_reading));
        assertEquals(ActivityDownloadAllArticles.class.getName(),
                shadowOf(userPrefs.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void supportAndShareRowsFillTheAppNameStoreAndVersionIn() throws Exception {
        FragmentSettings support = open("application_support");
        clickRow(support, app.getString(R.string.preference_key_email_support));
        // The started intent wraps the mail intent in EXTRA_INTENT, so the mail intent is read
        // from it.
        Intent mail = shadowOf(support.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto URI carries the subject and a body that begins with the app version.
        assertTrue(mail.getData().toString().startsWith("mailto:support@news.example?subject=Navy Times Android Feedback&body=App Version: 2.8"));

        clickRow(support, app.getString(R.string.preference_key_twitter_support));
        Intent twitter = shadowOf(support.getActivity()).getNextStartedActivity();
        assertEquals(ActivityShare.class.getName(), twitter.getComponent().getClassName());
        // The trailing space is part of the expected text.
        assertEquals("Support request from the Android app, version 2.8 ", twitter.getStringExtra("android.intent.extra.TEXT_TWITTER"));

        clickRow(support, app.getString(R.string.preference_key_review_app));
        assertEquals(app.getString(R.string.googlePlayStoreAppUrl),
                shadowOf(support.getActivity()).getNextStartedActivity().getDataString());

        FragmentSettings share = open("share");
        clickRow(share, app.getString(R.string.preference_key_share_app));
        Intent send = shadowOf(share.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I'm reading Navy Times on my phone. Get it from Google Play: "
                + app.getString(R.string.googlePlayStoreAppUrl), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Opens one settings screen the way the app does (the extras PreferenceActivity reads). */
    static FragmentSettings open(String headerTag) {
        // The extras PreferenceActivity reads make it show FragmentSettings directly, and
        // TARGET_HEADER_TAG selects the screen; the tags used here are notifications,
        // user_preferences, application_support and share.
        Application app = RuntimeEnvironment.getApplication();
        Bundle args = new Bundle();
        args.putString(FragmentSettings.TARGET_HEADER_TAG, headerTag);
        Intent intent = new Intent(app, ActivityPreferences.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, FragmentSettings.class.getName())
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, args);
        ActivityPreferences prefs = Robolectric.buildActivity(ActivityPreferences.class, intent).setup().get();
        return prefs.fragmentSettings;
    }

    /** Taps the row with the given key in the screen's list. */
    static void clickRow(FragmentSettings screen, String key) {
        // The fragment's standard list holds Preference items, so rows are matched by key and
        // clicked with the position also passed as the id; an unknown key ends in an
        // AssertionError.
        ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (key.equals(((Preference) rows.getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /**
     * getSummary takes Resources because a header's summary may be a resource id.
     */
    private static String headerSummary(ActivityPreferences prefs, int position) {
        return ((PreferenceActivity.Header) prefs.getListView().getAdapter().getItem(position))
                .getSummary(prefs.getResources()).toString();
    }

    /** The manifest's launcher activity, then the front its splash starts (the app loads the stand-in's config). */
    private ActivityNews startFromLauncher() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityLoading splash = Robolectric.buildActivity(ActivityLoading.class, launch).setup().get();
        // The splash's started intent, with its extras, becomes the front's intent.
        return Robolectric.buildActivity(ActivityNews.class, nextStarted(splash)).setup().get();
    }

    private static Intent nextStarted(android.app.Activity from) throws Exception {
        Intent next = null;
        // Up to 300 rounds, which is at most 15 s of looper time and 6 s of real sleep before
        // assertNotNull fails.
        for (int i = 0; i < 300 && next == null; i++) {
            idle();
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    static void idle() throws InterruptedException {
        // Advancing the looper runs scheduled main-thread tasks, and the sleep lets background
        // threads post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }
}
