/*
 * Walks a home-screen widget from configuration to opening an article, with Robolectric's
 * AppWidgetManager shadow acting as the host. configure binds the id, puts
 * USATWidgetConfigActivity through a pause and resume, and picks a section from its dialog. The
 * test then checks the stored section, the interval and the update alarm, and stops the
 * NewsApiStub server to make a load fail. It restarts the server, uses the retry view, and steps
 * to a second headline before tapping the article. Each update runs WidgetUpdateService by hand
 * from the service intent the provider started, and waitFor polls the host's view until the
 * expected state appears.
 */
package com.alravik.android.news.ui.widget;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.ObjectCache;
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.activity.ActivityNewsAccess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import newsapi.NewsApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget: its configuration picks a section and an interval, the provider and
 * WidgetUpdateService load that section's headlines and thumbnails from the stand-in (a failed
 * load shows the retry view), "more" moves on and a tap opens the article.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Host-side view of the app's widgets. getViewFor gives the view pushed for an id, or null
     * before the provider has pushed one.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @After
    public void stopStandIn() {
        NewsApiStub.stop();
    }

    @Test
    public void configuredWidgetRetriesAFailedLoadThenShowsTheSectionsHeadlinesMovesOnAndOpensTheArticle() throws Exception {
        final int widgetId = 41;
        configure(widgetId, "Sports");

        SharedPreferences prefs = PreferencesSynchKeeper.getSharedPreferences(app);
        // The section is stored in lower case under the widget id's decimal string, here "41".
        assertEquals("sports", prefs.getString("41", null));
        // the interval the spinner offers first (1 hour) is kept in milliseconds, and the next
        // update is scheduled that far ahead
        assertEquals(3600000, prefs.getInt(USATodayWidgetProvider.updateIntervalForWidget + widgetId, 0));
        // The alarm was set during configure, so some time has already passed. For example, a
        // trigger at now plus 3,600,000 ms read a few ms later gives a delay just under an hour,
        // inside the 10-second margin.
        long delay = widgetAlarm() - System.currentTimeMillis();
        assertTrue(delay > 3590000 && delay <= 3600000);

        // the stand-in is down: the load fails and the widget offers a retry
        NewsApiStub.stop();
        // Both caches are cleared so the update can't be served from earlier data and must reach
        // the stopped server.
        ObjectCache.getObjectCache().evictAll();
        ContentRetriever.clearDiskCache();
        // Consumes the service start that configure left queued.
        runUpdateService();
        // The status text exists only once the failure layout is shown, so a non-null value marks
        // the end of the failed update.
        waitFor(() -> widgetText(widgetId, R.id.WidgetTextViewLoadingStatus) != null);
        assertEquals(app.getString(R.string.widget_loading_failed), widgetText(widgetId, R.id.WidgetTextViewLoadingStatus));

        NewsApiStub.start(Integer.getInteger("http.proxyPort"));
        // The retry click makes the provider start the service again and show the loading view.
        // Both must happen before the service runs.
        widgets.getViewFor(widgetId).findViewById(R.id.widget_loading_failed_clickable).performClick();
        waitForLoadingView(widgetId);
        runUpdateService();
        // Headline text appears once the loaded layout replaces the loading one, and the counter
        // then reads "1 of N".
        waitFor(() -> widgetText(widgetId, R.id.article_headline) != null);
        assertTrue(widgetText(widgetId, R.id.widget_article_counter).startsWith("1 of "));
        // The loaded article shows its thumbnail holder.
        assertEquals(View.VISIBLE, widgets.getViewFor(widgetId).findViewById(R.id.article_thumbnail_holder).getVisibility());
        String firstHeadline = widgetText(widgetId, R.id.article_headline);

        // "More" moves on without another service run here. The counter changing to 2 and the
        // headline changing both show the move.
        widgets.getViewFor(widgetId).findViewById(R.id.widget_layout_more_button).performClick();
        waitFor(() -> widgetText(widgetId, R.id.widget_article_counter).startsWith("2 of "));
        assertTrue(!firstHeadline.equals(widgetText(widgetId, R.id.article_headline)));

        // The tap starts ActivityNewsAccess from the application, flagged as coming from the
        // widget and carrying a non-zero article id.
        widgets.getViewFor(widgetId).findViewById(R.id.widget_text_info).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityNewsAccess.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra(StringTags.FROM_WIDGET_STORY, false));
        assertTrue(open.getLongExtra(StringTags.ARTICLE_ID, 0) != 0);
    }

    /** The host binds the widget and starts its configure activity; the user picks a section. */
    private void configure(int widgetId, String section) throws Exception {
        // Binding first gives the id a provider, so the configure activity's update has a widget
        // to land on.
        widgets.bindAppWidgetId(widgetId, new ComponentName(app, USATodayWidgetProvider.class));
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, USATWidgetConfigActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ActivityController<USATWidgetConfigActivity> controller = Robolectric.buildActivity(USATWidgetConfigActivity.class, configure).setup();
        USATWidgetConfigActivity config = controller.get();
        // the user goes home for a moment and comes back to the sections
        controller.pause().stop().restart().start().resume();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ListView sections = (ListView) dialog.findViewById(R.id.widgetSectionsListView);
        int position = 0;
        // The label must be in the list, because the loop has no end bound of its own.
        while (!section.equals(sections.getAdapter().getItem(position))) {
            position++;
        }
        sections.performItemClick(null, position, position);
        // RESULT_OK tells the host the configuration was accepted.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        // the first update the configure activity sends starts the update service
        waitForLoadingView(widgetId);
    }

    /**
     * The provider's update thread starts the service and then shows the loading view; waiting
     * for both keeps that view from landing after the service's answer.
     */
    private void waitForLoadingView(int widgetId) throws Exception {
        // peekNextStartedService leaves the intent queued, for runUpdateService to take
        // afterwards.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null && widgets.getViewFor(widgetId) != null
                && widgets.getViewFor(widgetId).findViewById(R.id.widget_loading_logo) != null);
    }

    private void runUpdateService() throws Exception {
        // getNextStartedService removes the intent it returns, so each run consumes one start. Two
        // runs need two starts.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(WidgetUpdateService.class.getName(), start.getComponent().getClassName());
        // The service is started with no flags and start id 1.
        Robolectric.buildService(WidgetUpdateService.class, start).create().startCommand(0, 1);
    }

    /**
     * Picks out the widget's update alarm by its intent action and ignores any other alarms the
     * app set.
     */
    private long widgetAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (USATodayWidgetProvider.WIDGET_UPDATE_ACTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm.getTriggerAtMs();
            }
        }
        throw new AssertionError("no widget alarm");
    }

    private String widgetText(int widgetId, int viewId) {
        View view = widgets.getViewFor(widgetId);
        // Null when the host has no view yet or the current layout lacks that id, for example the
        // headline while loading.
        TextView text = view == null ? null : (TextView) view.findViewById(viewId);
        return text == null ? null : text.getText().toString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 300 rounds of 50 ms looper time plus a 20 ms sleep, then one last check whose
        // failure reads "timed out".
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }
}
