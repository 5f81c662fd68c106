/*
 * Two Robolectric tests of breaking-news push. The first starts the front with the API running,
 * accepts the opt-in dialog, and expects push enabled and the breaking-news switch checked on the
 * notifications screen opened through SettingsTest.open. The second broadcasts
 * ACTION_PUSH_RECEIVED carrying an alert text and an article id, then expects exactly one
 * notification whose content intent starts ActivityBreakingNews with that id as a long extra.
 */
package com.alravik.android.news.ui.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.SwitchPreference;

import com.alravik.android.news.receiver.PushIntentReceiver;
import com.alravik.android.news.staticvalues.StringTags;
import com.urbanairship.UAirship;
import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import newsapi.NewsApiStub;

import static com.alravik.android.news.ui.activity.SettingsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Breaking-news alerts: the first launch's opt-in turns them on, and a push the SDK delivers shows
 * as a notification whose tap opens the story it names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAlertsTest {

    /**
     * The Robolectric application, used to send the broadcast and to read the notification manager
     * and started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopStandIn() {
        NewsApiStub.stop();
    }

    @Test
    public void okOnTheFirstLaunchsOptInTurnsPushAndTheBreakingNewsSwitchOn() throws Exception {
        // Only the first test needs the API, but @After stops it after both.
        NewsApiStub.start(Integer.getInteger("http.proxyPort"));
        AppFlow.startFront();
        // The opt-in must be the last alert dialog shown while the front started, since only the
        // latest one is read.
        AlertDialog optIn = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Would you like to receive breaking news notifications?", shadowOf(optIn).getMessage().toString());
        optIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(UAirship.shared().getPushManager().isPushEnabled());
        // A newly built settings screen is opened, so the switch shows the stored preference
        // rather than any in-memory state.
        assertTrue(((SwitchPreference) SettingsTest.open("notifications").findPreference("Preferences.BREAKING_NEWS_PREF")).isChecked());
    }

    @Test
    public void aDeliveredPushShowsItsAlertAndItsTapOpensTheStory() throws Exception {
        Bundle payload = new Bundle();
        payload.putString(PushMessage.EXTRA_ALERT, "Council approves harbor cleanup");
        // The id travels as a string but is expected back as the long 101001 in the ARTICLE_ID
        // extra.
        payload.putString(PushIntentReceiver.EXTRA_ARTICLE_ID, "101001");
        // setPackage limits delivery to this app's own receivers.
        app.sendBroadcast(new Intent(BaseIntentReceiver.ACTION_PUSH_RECEIVED).setPackage(app.getPackageName())
                .putExtra(BaseIntentReceiver.EXTRA_PUSH_MESSAGE, payload));
        idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification means the single broadcast produced one alert and nothing else
        // was posted.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification alert = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Council approves harbor cleanup", shadowOf(alert).getContentText());
        // send() fires the PendingIntent as a tap would; the activity it starts is recorded on the
        // application's shadow, not on an activity.
        alert.contentIntent.send();
        idle();
        Intent story = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityBreakingNews.class.getName(), story.getComponent().getClassName());
        assertEquals(101001L, story.getLongExtra(StringTags.ARTICLE_ID, 0));
    }
}
