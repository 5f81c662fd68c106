/*
 * Drives the scores, coaches poll and snapshots activities through Robolectric, opened with
 * section and module extras, while NewsApiStub serves their data. Each test opens an activity with
 * open or build, then waits with WeatherTest.waitFor until the network-loaded views fill. It then
 * taps spinners, buttons and list rows, and checks the views and the PreferencesManager values the
 * taps store. The helpers find the shown scores grid, its event rows and the snapshot fragments by
 * walking the view and fragment trees. The stub is started once for the whole class.
 */
package com.alravik.android.news;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alravik.android.content.news.nativescores.entities.NativeEvent;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.activity.ActivityCoachesPoll;
import com.alravik.android.news.ui.activity.ActivityScores;
import com.alravik.android.news.ui.activity.ActivitySnapshots;
import com.alravik.android.news.ui.fragment.FragmentCoachesPoll;
import com.alravik.android.news.ui.fragment.FragmentSnapshot;
import com.alravik.android.news.ui.view.CustomSpinner;
import com.alravik.android.news.ui.view.NativeScoresPage;
import com.alravik.android.news.utils.PreferencesManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import newsapi.NewsApiStub;

import static com.alravik.android.news.WeatherTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scores, coaches poll and snapshots, opened as the drawer opens them, on the news-API
 * stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public class SportsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs once before any test; nothing in this class stops the stub afterwards.
     */
    @BeforeClass
    public static void startStandIn() {
        NewsApiStub.start(Integer.getInteger("http.proxyPort"));
    }

    @Test
    public void scoresShowALeaguesEventsByConferenceAndOpenABoxScore() {
        // The module extra sports-scores chooses which sports screen the activity loads.
        ActivityScores activity = open(ActivityScores.class, "sports-scores");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // The shown grid must list three NativeEvent rows before the test goes on.
        waitFor(() -> events(pager).size() == 3);
        // The pager opens on its second date page, whose link in the eventDates strip reads Week
        // 2.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Week 2", ((TextView) ((ViewGroup) activity.findViewById(R.id.eventDates)).getChildAt(1)).getText().toString());

        GridView grid = grid(pager);
        // Builds the row for the first event position straight from the adapter rather than from
        // the grid's laid-out children, so its views can be read and clicked.
        View row = grid.getAdapter().getView(events(pager).get(0), null, grid);
        assertEquals("LAK", text(row, R.id.ns_top_name));
        // Tapping the box-score button loads the event's box-score page into the activity's
        // WebView, checked through the shadow's last loaded URL.
        row.findViewById(R.id.ns_boxscore).performClick();
        assertEquals("http://www.news.example/sports/boxscore/nfl-201/",
                shadowOf((WebView) activity.findViewById(R.id.ns_webview)).getLastLoadedUrl());

        // Picking AFC narrows the grid from three events to two and stores the lowercase key afc
        // as the selected conference.
        choose((CustomSpinner) activity.findViewById(R.id.spinner2), "AFC");
        waitFor(() -> events(pager).size() == 2);
        assertEquals("afc", PreferencesManager.getScoreConferenceCurrentlySelected(app));
    }

    @Test
    public void aLeagueWithNoEventsShowsNoScores() {
        ActivityScores activity = open(ActivityScores.class, "sports-scores");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        waitFor(() -> events(pager).size() == 3);

        // NHL has no events, so the no-scores text shows and the pager becomes INVISIBLE; the
        // league choice is stored even so.
        choose((CustomSpinner) activity.findViewById(R.id.spinner1), "NHL");
        waitFor(() -> activity.findViewById(R.id.textViewNoScoresData).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, pager.getVisibility());
        assertEquals("NHL", PreferencesManager.getScoreLeagueCurrentlySelected(app));
    }

    @Test
    public void coachesPollShowsEachLeaguesRanking() {
        ActivityCoachesPoll activity = open(ActivityCoachesPoll.class, "sports-coaches-poll");
        ListView list = (ListView) activity.findViewById(R.id.gridViewScores);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("1. Harbor State", text(list.getChildAt(0), R.id.textViewRankAndName));
        // The row before last is built from the adapter because it may lie beyond the visible
        // children; only its body text is checked.
        assertEquals("No. 6 Northfield.", text(list.getAdapter().getView(list.getCount() - 2, null, list), R.id.textViewBody));

        // After switching to NCAAB, the wait also requires the new first row, so rows left from
        // the previous league can't satisfy it.
        choose((CustomSpinner) activity.findViewById(R.id.spinner1), "NCAAB");
        waitFor(() -> list.getChildCount() > 0 && "1. Lakeside".equals(text(list.getChildAt(0), R.id.textViewRankAndName)));
        assertEquals("NCAAB", PreferencesManager.getCoachesPollLeagueCurrentlySelected(app));
    }

    @Test
    public void aVoteIsSentAndShowsInTheResults() {
        ActivitySnapshots activity = open(ActivitySnapshots.class, "sports-snapshots");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPagerSnapShots);
        // Both snapshot pages must be in the adapter before the first page's fragment is read.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // The FragmentSnapshot without the quick-question flag is the page showing the question.
        View page = snapshot(activity, false).getView();
        assertEquals("Who wins the title this year?", text(page, R.id.textViewQuestion));

        // Voting on the page opens a second FragmentSnapshot flagged as quick question, which
        // holds the answer choices.
        page.findViewById(R.id.buttonVote).performClick();
        waitFor(() -> snapshot(activity, true) != null && snapshot(activity, true).getView() != null);
        View panel = snapshot(activity, true).getView();
        ((RadioGroup) panel.findViewById(R.id.radioGroupAnswers)).check(1);
        panel.findViewById(R.id.buttonVote).performClick();
        ViewGroup results = (ViewGroup) panel.findViewById(R.id.resultsContainer);
        // The results container fills with three children; child 1 is the picked answer with its
        // percentage and vote count.
        waitFor(() -> results.getChildCount() == 3);

        assertEquals("Lakeside", text(results.getChildAt(1), R.id.textViewAnswer));
        assertEquals("33% (938)", text(results.getChildAt(1), R.id.textViewCount));
        // The snapshot's id is recorded among the voted snapshots of the sports section.
        assertTrue(PreferencesManager.getVotedSnapshots(app, "sports").contains("87030"));
    }

    @Test
    public void snapshotsLeftWithTheVotePanelOpenOfferTheSubsectionsAgainOnReturn() {
        // Keeps the controller so the activity can be taken through stop and restart.
        ActivityController<ActivitySnapshots> controller = build(ActivitySnapshots.class, "sports-snapshots").setup();
        ActivitySnapshots activity = controller.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPagerSnapShots);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        snapshot(activity, false).getView().findViewById(R.id.buttonVote).performClick();
        waitFor(() -> snapshot(activity, true) != null && snapshot(activity, true).getView() != null);

        // Leaving and coming back must close the vote panel: the quick-question fragment is gone
        // and the league spinner is enabled again.
        controller.pause().stop().restart().start().resume();
        assertTrue(activity.findViewById(R.id.spinner1).isEnabled());
        assertNull(snapshot(activity, true));
    }

    @Test
    public void theCoachesPollShowsOnceAfterARotation() {
        ActivityController<ActivityCoachesPoll> poll = build(ActivityCoachesPoll.class, "sports-coaches-poll").setup();
        // recreate destroys the activity and builds a new one as a rotation does, restoring its
        // fragments.
        poll.recreate();
        int polls = 0;
        // Counts FragmentCoachesPoll instances in the new activity's fragment manager; exactly one
        // must be present after recreation.
        for (Fragment fragment : poll.get().getSupportFragmentManager().getFragments()) {
            polls += fragment instanceof FragmentCoachesPoll ? 1 : 0;
        }
        assertEquals(1, polls);
        // the league choices are made for the new screen, not the one the rotation destroyed
        CustomSpinner leagues = (CustomSpinner) poll.get().findViewById(R.id.spinner1);
        // poll.get() now returns the recreated activity, which the spinner's row view must use as
        // its context.
        assertSame(poll.get(), leagues.getAdapter().getView(0, null, leagues).getContext());
    }

    private <T extends Activity> T open(Class<T> type, String module) {
        // setup runs create, start, post-create, resume and visible, so the views are laid out
        // before the test reads them.
        return build(type, module).setup().get();
    }

    private <T extends Activity> ActivityController<T> build(Class<T> type, String module) {
        // Every screen opened here is in the sports section; module picks the screen.
        return Robolectric.buildActivity(type, new Intent(app, type)
                .putExtra(StringTags.SECTION, "sports").putExtra(StringTags.MODULE, module));
    }

    /**
     * Picks the named choice from the spinner's dialog, as a tap would.
     */
    private static void choose(CustomSpinner spinner, String name) {
        // The click opens a dialog whose listView holds the choices as strings, compared with
        // equals.
        spinner.performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (name.equals(choices.getAdapter().getItem(i))) {
                // Clicks with a null view and the index as both position and id; there is no
                // break, so every entry matching the name is clicked.
                choices.performItemClick(null, i, i);
            }
        }
    }

    /**
     * The grid of the date page the pager shows (the page whose scores are of the selected date).
     */
    private static GridView grid(ViewPager pager) {
        // The eventDates link at the pager's current index gives the display text of the selected
        // date.
        View link = ((ViewGroup) pager.getRootView().findViewById(R.id.eventDates)).getChildAt(pager.getCurrentItem());
        // Scans the pager's child views rather than adapter positions, since child order need not
        // follow page order; the page whose scores display equals the link text is the one shown.
        for (int i = 0; link != null && i < pager.getChildCount(); i++) {
            NativeScoresPage page = (NativeScoresPage) pager.getChildAt(i);
            // Pages whose scores haven't loaded have null scores and are skipped.
            if (page.getScores() != null && page.getScores().getDisplay().equals(((TextView) link).getText().toString())) {
                return (GridView) page.findViewById(R.id.nsScoreList);
            }
        }
        // Null until the link exists and the matching page has loaded; events then treats it as
        // having no rows.
        return null;
    }

    /**
     * Positions of the score rows in the shown page's grid.
     */
    private static List<Integer> events(ViewPager pager) {
        List<Integer> events = new ArrayList<>();
        GridView grid = grid(pager);
        ListAdapter adapter = grid == null ? null : grid.getAdapter();
        // Only NativeEvent items count; positions of any other items in the adapter are left out
        // of the list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof NativeEvent) {
                events.add(i);
            }
        }
        return events;
    }

    private static FragmentSnapshot snapshot(ActivitySnapshots activity, boolean quickQuestion) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The QUICKQUESTION argument separates the question page (false) from the vote panel
            // (true); fragments of other types are skipped.
            if (fragment instanceof FragmentSnapshot && fragment.getArguments().getBoolean(StringTags.QUICKQUESTION) == quickQuestion) {
                return (FragmentSnapshot) fragment;
            }
        }
        // Null when no matching fragment is attached yet, which the waits poll for.
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
