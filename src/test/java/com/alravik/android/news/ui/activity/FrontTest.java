/*
 * Checks the headline front and a grouped section front on NewsApiStub data, plus the empty-list
 * case built directly on NewsListAdapter. Each network test starts NewsApiStub itself, and the
 * @After method stops it. The empty-list test starts no server. AppFlow.startFront goes from the
 * launcher activity to ActivityNews, and the drawer is then driven by clicks.
 */
package com.alravik.android.news.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.NewsListAdapter;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.view.GroupingType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import newsapi.NewsApiStub;

import static com.alravik.android.news.ui.activity.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The front: stories in the breaking-news feed carry the label among the headlines. A section
 * whose feed layout names a grouping (the stand-in's travel feed: "triple") shows as a front of
 * such groupings instead of the headline list; a tapped module opens its story.
 */
@RunWith(RobolectricTestRunner.class)
public class FrontTest {

    @After
    public void stopStandIn() {
        NewsApiStub.stop();
    }

    @Test
    public void aBreakingStoryAmongTheHeadlinesAndOnlyItCarriesTheLabel() throws Exception {
        // Integer.getInteger reads the port from the system property of that name.
        NewsApiStub.start(Integer.getInteger("http.proxyPort"));
        final ActivityNews news = AppFlow.startFront();
        final ListView headlines = (ListView) news.findViewById(R.id.listViewHeadlines);
        final View banner = news.findViewById(R.id.textViewBreakingNewsBanner);
        // Both the banner and more than two rows are needed before scanning, because only the rows
        // currently attached as children are inspected.
        waitFor(() -> banner.getVisibility() == View.VISIBLE && headlines.getChildCount() > 2);

        // the stand-in's breaking story 101001 (breakingNewsId 4045395) leads the news front
        List<String> labelled = new ArrayList<>();
        for (int i = 0; i < headlines.getChildCount(); i++) {
            View row = headlines.getChildAt(i);
            View badge = row.findViewById(R.id.leadHeadlineBadge);
            TextView headline = (TextView) row.findViewById(R.id.headlineTitle);
            // A row counts as labelled if it shows the lead badge or if its headline starts with
            // the breaking-news label string. The list must end up holding exactly one headline,
            // that of 101001.
            if (badge != null && badge.getVisibility() == View.VISIBLE
                    || headline != null && headline.getText().toString().startsWith(news.getString(R.string.breaking_news_label))) {
                labelled.add(headline.getText().toString());
            }
        }
        assertEquals("[City council approves harbor cleanup plan]", labelled.toString());
    }

    @Test
    public void aSectionWithNoHeadlinesShowsAnEmptyList() {
        // A plain Activity is enough as context. The adapter gets an empty content list and a null
        // last argument. The explicit measure and layout at 480 by 800 make the list create
        // whatever rows it has, so zero children proves it has none.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView headlines = new ListView(activity);
        headlines.setAdapter(new NewsListAdapter(activity, "Nation", new ArrayList<Content>(), null));
        headlines.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        headlines.layout(0, 0, 480, 800);
        assertEquals(0, headlines.getChildCount());
    }

    @Test
    public void travelShowsItsFrontAndATappedModuleOpensTheStory() throws Exception {
        NewsApiStub.start(Integer.getInteger("http.proxyPort"));
        final ActivityNews news = AppFlow.startFront();
        final ExpandableListView drawer = (ExpandableListView) news.findViewById(R.id.nav_list_view);
        int travel = 0;
        // Steps through the drawer's groups, comparing each module's name with "travel", to find
        // that group's index.
        while (!"travel".equals(((NavModule) drawer.getExpandableListAdapter().getGroup(travel)).getName())) {
            travel++;
        }
        drawer.expandGroup(travel);
        // performItemClick on an ExpandableListView takes a flat list position, so it is computed
        // from the packed position of the group's first child.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(travel, 0)), 0);

        final View front = news.findViewById(R.id.front);
        final RecyclerView list = (RecyclerView) front.findViewById(R.id.list);
        waitFor(() -> front.getVisibility() == View.VISIBLE && list.getChildCount() > 0);

        assertEquals(View.GONE, news.findViewById(R.id.listViewHeadlines).getVisibility());
        // four stories: a row of three, then the one left over in a single
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(GroupingType.TRIPLE.getId(), list.getAdapter().getItemViewType(0));
        assertEquals(GroupingType.SINGLE.getId(), list.getAdapter().getItemViewType(1));
        // The first row's first cell's first child is the first module of the triple.
        ViewGroup firstCell = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        View module = firstCell.getChildAt(0);
        assertEquals("Ten quiet beaches for a long weekend",
                ((TextView) module.findViewById(R.id.frontModuleHeadline)).getText().toString());

        // Clicking the module starts ActivityBreakingNews with that module's article id, 106001.
        module.performClick();
        Intent story = shadowOf(news).getNextStartedActivity();
        assertEquals(ActivityBreakingNews.class.getName(), story.getComponent().getClassName());
        assertEquals(106001L, story.getLongExtra(StringTags.ARTICLE_ID, 0));
    }
}
