/*
 * Drives TopContentService through the settings screen and directly. The first test turns the
 * trending-notifications switch on in FragmentSettings and reads the two AlarmManager alarms back
 * by PendingIntent request code. It then moves the morning alarm through the row's TimePicker
 * dialog, checks that a stored time days in the past still gives the next occurrence, and turns
 * the switch off to clear both alarms. The second test runs the service against the NewsApiStub
 * server until seven notifications are posted. It then follows the first notification's READ and
 * SAVE intents, runs SavedArticlesService on SAVE, and reads the saved-articles file back until it
 * holds that article.
 */
package com.alravik.android.news.ui.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.SwitchPreference;
import android.widget.TimePicker;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.services.SavedArticlesService;
import com.alravik.android.news.services.TopContentService;
import com.alravik.android.news.ui.fragment.FragmentSettings;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UrlProducer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import newsapi.NewsApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Trending stories on a wearable: the wear rows set TopContentService's morning and evening
 * alarms; the service posts one notification per trending text article, whose READ action opens
 * the article and whose SAVE action stores it through SavedArticlesService.
 */
@RunWith(RobolectricTestRunner.class)
public class TrendingNotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopStandIn() {
        // Runs after both tests, including the alarm test, which never starts the server.
        NewsApiStub.stop();
    }

    @Test
    public void wearRowsScheduleTheMorningAndEveningAlarmsAndTheSwitchCancelsThem() throws Exception {
        // Set before SettingsTest.open, so the notifications screen is built with the wear
        // education already counted as acknowledged once.
        PreferencesManager.setTimesUserEdAcknowledged(app, PreferencesManager.UserEdTag.TIMES_WEAR_ED_ACKNOWLEDGED, 1);
        FragmentSettings notifications = SettingsTest.open("notifications");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        ((SwitchPreference) notifications.findPreference(app.getString(R.string.preference_key_trending_stories_notifications))).setChecked(true);
        // Lets any work the switch posted to the main looper run before the alarms are counted.
        idle();
        assertEquals(2, alarms.getScheduledAlarms().size());
        // untouched rows: the next 8:00 AM and 6:00 PM
        assertNextAt(8, 0, alarm(alarms, 0));
        // Request code 0 is the morning alarm and 1 the evening one, which is how alarm() tells
        // them apart.
        assertNextAt(18, 0, alarm(alarms, 1));
        // The morning alarm repeats daily and targets TopContentService, found through its
        // PendingIntent's saved intent.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getScheduledAlarms().get(0).getIntervalMs());
        assertEquals(TopContentService.class.getName(),
                shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent().getComponent().getClassName());

        // the morning row's dialog: 7:15 moves the morning alarm to the next 7:15
        SettingsTest.clickRow(notifications,
                app.getString(R.string.preference_key_morning_trending_stories_notifications_time));
        // The row opens an AlertDialog whose whole view is a TimePicker. Setting 7:15 and pressing
        // the positive button stores the time and reschedules.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) shadowOf(dialog).getView();
        picker.setCurrentHour(7);
        picker.setCurrentMinute(15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only the morning alarm moves: request code 0 now fires at the next 7:15, less than a day
        // ahead.
        assertNextAt(7, 15, alarm(alarms, 0));

        // chosen three days ago and set again: still the next 7:15, not a start in the past
        PreferencesManager.setWearNotificationMorningPref(app, alarm(alarms, 0) - 3 * AlarmManager.INTERVAL_DAY);
        // Called directly rather than through the switch, and the alarm is read right after it
        // with no idle.
        TopContentService.setServiceAlarm(app, true);
        assertNextAt(7, 15, alarm(alarms, 0));

        ((SwitchPreference) notifications.findPreference(app.getString(R.string.preference_key_trending_stories_notifications))).setChecked(false);
        idle();
        // Switching off cancels both alarms, leaving none scheduled.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void trendingArticlesBecomeNotificationsWhoseActionsReadAndSave() throws Exception {
        NewsApiStub.start(Integer.getInteger("http.proxyPort"));
        // Android has answered true here since 4.0; Robolectric's shadow starts at false
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
        // handleIntent runs the service's work on the test thread, but the notifications arrive
        // later, which is why the loop below keeps idling.
        Robolectric.buildIntentService(TopContentService.class, new Intent(app, TopContentService.class)).create().handleIntent();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 300 rounds of idle() until seven notifications exist, one per trending text
        // article the server returns.
        for (int i = 0; i < 300 && shadowOf(manager).getAllNotifications().size() < 7; i++) {
            idle();
        }
        assertEquals(7, shadowOf(manager).getAllNotifications().size());

        // Notification id 1 is taken as the first. Its actions are READ at index 0 and SAVE at
        // index 1.
        Notification first = shadowOf(manager).getNotification(1);
        assertEquals("READ", first.actions[0].title);
        Intent read = shadowOf(first.actions[0].actionIntent).getSavedIntent();
        assertEquals(ActivityBreakingNews.class.getName(), read.getComponent().getClassName());
        // This article id ties the steps together: SAVE must carry the same id, and the saved file
        // must hold it afterwards. The default is 0 if the extra is missing.
        long articleId = read.getLongExtra(StringTags.ARTICLE_ID, 0);

        assertEquals("SAVE", first.actions[1].title);
        Intent save = shadowOf(first.actions[1].actionIntent).getSavedIntent();
        assertEquals(articleId, save.getLongExtra(StringTags.ARTICLE_ID, 0));
        // Runs SavedArticlesService with the exact SAVE intent. The stored result only shows up
        // later, so the file is polled below.
        Robolectric.buildIntentService(SavedArticlesService.class, save).create().handleIntent();
        final List<Content> saved = new ArrayList<>();
        // Each round reloads the saved-articles file through NewsContent and appends whatever it
        // returns. The loop stops at the first non-empty answer, and an error counts as nothing
        // saved yet.
        for (int i = 0; i < 100 && saved.isEmpty(); i++) {
            idle();
            NewsContent.loadContentArray(UrlProducer.getSavedArticlesFilePath(app), new ContentRetrievalListener<Content[]>() {
                public void onResponse(Content[] data) { for (Content c : data) { saved.add(c); } }
                public void onError(Exception e) { }
            });
        }
        assertEquals(1, saved.size());
        assertEquals(articleId, saved.get(0).getId());
    }

    /** The trigger time of the alarm whose PendingIntent has the request code (morning 0, evening 1). */
    private static long alarm(ShadowAlarmManager alarms, int requestCode) {
        // The first alarm whose PendingIntent has the request code wins. A missing alarm fails the
        // test rather than returning a default.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm.getTriggerAtMs();
            }
        }
        throw new AssertionError("no alarm " + requestCode);
    }

    /** The time is the next hour:minute to come, within a day. */
    private static void assertNextAt(int hour, int minute, long time) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(time);
        // The window (now, now plus one day] rules out a start in the past and one a day too late.
        // For example, at 09:00 an 8:00 target must read tomorrow at 08:00.
        assertTrue(time > System.currentTimeMillis() && time <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
    }

    /**
     * One polling step: advance the main looper's clock by 50 ms, then sleep 20 ms of real time so
     * background threads can post their results.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }
}
