/*
 * Robolectric tests that start the app from the manifest's launch intent, pump the main looper
 * until the splash hands over to ActivityNews, and then inspect the headline list and the
 * navigation drawer. Tests either start NewsApiStub on the port from the http.proxyPort system
 * property or leave it down to exercise the bundled configs and the inline error view. idle()
 * advances the looper clock by 50 ms and sleeps 20 ms of real time so background loads can post
 * their results. The polling loops give up silently after their round limit, leaving the
 * assertions that follow to fail.
 */
package com.alravik.android.news.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.ObjectCache;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.impl.NavModuleImpl;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.NewsListAdapter;
import com.alravik.android.news.staticvalues.StringTags;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import newsapi.NewsApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: the launcher's splash loads the configs and starts the front, which shows
 * the section's headlines and the drawer's sections; a headlines module chosen in the drawer
 * reloads the front.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoadingTest {

    /**
     * Each test starts the app afresh: the caches a previous test filled (kept in static fields
     * across tests here) are emptied.
     */
    @Before
    public void emptyCaches() {
        ObjectCache.getObjectCache().evictAll();
        // The disk cache is cleared as well as the in-memory one, so headlines loaded by an
        // earlier test cannot stand in for a fresh load here.
        ContentRetriever.clearDiskCache();
    }

    @After
    public void stopStandIn() {
        // Runs after every test, including the one that never started the server, so the next test
        // begins with the server in the state it chooses.
        NewsApiStub.stop();
    }

    @Test
    public void startShowsTheFirstSectionsFrontFromTheStandIn() throws Exception {
        // The port comes from the http.proxyPort system property, which the test run is expected
        // to set.
        NewsApiStub.start(Integer.getInteger("http.proxyPort"));
        ActivityNews front = startFromLauncher();

        assertEquals("news-top", front.getCurrentModule().getName());
        assertEquals("City council approves harbor cleanup plan", firstHeadline(front));
        // the stand-in's nav (not the bundled one) fills the drawer: it has News' video index
        assertTrue(drawerChildren(front, 0).contains("News Videos"));
        // a child whose icon names no drawable here (a newer nav) shows without one
        ExpandableListView drawer = (ExpandableListView) front.findViewById(R.id.nav_list_view);
        int videos = drawerChildren(front, 0).indexOf("News Videos");
        ((NavModuleImpl) drawer.getExpandableListAdapter().getChild(0, videos)).getAttributes().setIcon("nav_podcasts");
        // A null convertView makes the adapter inflate a new row, so the changed icon is applied
        // to it.
        View row = drawer.getExpandableListAdapter().getChildView(0, videos, false, null, drawer);
        assertEquals(View.GONE, row.findViewById(R.id.sub_nav_icon).getVisibility());
        // first launch asks for breaking-news alerts
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withTheStandInDownTheBundledConfigsCarryTheStartAndTheFrontShowsItsError() throws Exception {
        // No server is started, so requests fail; the start must still reach news-top using only
        // the bundled configs.
        ActivityNews front = startFromLauncher();

        assertEquals("news-top", front.getCurrentModule().getName());
        assertEquals(View.VISIBLE, front.findViewById(R.id.viewGroupInlineError).getVisibility());
        assertTrue(((TextView) front.findViewById(R.id.textViewError)).getText().length() > 0);
        // The bundled nav has no News Videos child, which tells it apart from the server's nav.
        assertTrue(!drawerChildren(front, 0).contains("News Videos"));
    }

    @Test
    public void choosingAHeadlinesModuleInTheDrawerReloadsTheFrontForIt() throws Exception {
        NewsApiStub.start(Integer.getInteger("http.proxyPort"));
        ActivityNews front = startFromLauncher();
        ExpandableListView drawer = (ExpandableListView) front.findViewById(R.id.nav_list_view);
        // Throws AssertionError when the drawer has no group named sports.
        int sports = groupPosition(front, "sports");
        // a folder section opens (animated) in the drawer
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(sports)), 0);
        // Twenty rounds give about one second of looper time for the expand animation to finish.
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertTrue(drawer.isGroupExpanded(sports));
        assertEquals("Top Sports", drawerChildren(front, sports).get(0));
        // The flat count covers groups plus visible children, so exceeding the group count by more
        // than one means at least two sports children are shown inline.
        assertTrue(drawer.getCount() > drawer.getExpandableListAdapter().getGroupCount() + 1);

        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(sports, 0)), 0);
        // Waits for sports-top specifically; the news front's list is still filled, so only the
        // module-name check stops an early return.
        waitForHeadlines(front, "sports-top");

        assertEquals("sports", front.getCurrentSection().getName());
        assertTrue(firstHeadline(front).length() > 0);
        // A different first headline shows the list was actually reloaded, not left with the news
        // front's items.
        assertTrue(!firstHeadline(front).equals("City council approves harbor cleanup plan"));
    }

    /**
     * Starts the manifest's launcher activity and, once the splash hands over, the front it
     * starts; both as the system would.
     */
    private static ActivityNews startFromLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager resolves the manifest's launcher, and the next line expects it to be
        // ActivityLoading.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityLoading loading = Robolectric.buildActivity(ActivityLoading.class, launch).setup().get();
        Intent next = null;
        // Up to 300 rounds, about 15 s of looper time, until the splash starts something; the loop
        // stops at the first started intent.
        for (int i = 0; next == null && i < 300; i++) {
            idle();
            next = shadowOf(loading).getNextStartedActivity();
        }
        assertNotNull("the splash starts the front", next);
        assertEquals(ActivityNews.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(StringTags.FROM_INITIAL_LAUNCH, false));
        ActivityNews front = Robolectric.buildActivity(ActivityNews.class, next).setup().get();
        // Waits on whatever module the front chose, so the caller gets a front that shows either
        // headlines or its error.
        waitForHeadlines(front, front.getCurrentModule().getName());
        return front;
    }

    private static void waitForHeadlines(ActivityNews front, String module) throws InterruptedException {
        ListView list = (ListView) front.findViewById(R.id.listViewHeadlines);
        for (int i = 0; i < 300; i++) {
            idle();
            boolean error = front.findViewById(R.id.viewGroupInlineError).getVisibility() == View.VISIBLE;
            // Done when the front is on the wanted module and shows either a non-empty list or the
            // inline error, so an error also ends the wait.
            if (module.equals(front.getCurrentModule().getName()) && (error || (list.getAdapter() != null && !list.getAdapter().isEmpty()))) {
                return;
            }
        }
    }

    private static void idle() throws InterruptedException {
        // idleFor runs every task due within the next 50 ms of the paused clock, and the real
        // sleep lets background threads make progress between rounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }

    private static String firstHeadline(ActivityNews front) {
        NewsListAdapter adapter = (NewsListAdapter) ((ListView) front.findViewById(R.id.listViewHeadlines)).getAdapter();
        return ((Article) adapter.getItem(0)).getTitle();
    }

    private static int groupPosition(ActivityNews front, String name) {
        ExpandableListView drawer = (ExpandableListView) front.findViewById(R.id.nav_list_view);
        for (int g = 0; g < drawer.getExpandableListAdapter().getGroupCount(); g++) {
            // Groups are matched by getName, whereas drawerChildren collects display names.
            if (name.equals(((NavModule) drawer.getExpandableListAdapter().getGroup(g)).getName())) {
                return g;
            }
        }
        throw new AssertionError("no drawer section " + name);
    }

    private static List<String> drawerChildren(ActivityNews front, int group) {
        ExpandableListView drawer = (ExpandableListView) front.findViewById(R.id.nav_list_view);
        List<String> names = new ArrayList<>();
        for (int c = 0; c < drawer.getExpandableListAdapter().getChildrenCount(group); c++) {
            names.add(((NavModule) drawer.getExpandableListAdapter().getChild(group, c)).getDisplayName());
        }
        return names;
    }
}
