package com.alravik.android.news.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.view.GroupingType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import newsapi.NewsApiStub;

import static com.alravik.android.news.ui.activity.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A section whose feed layout names a grouping (the stand-in's travel feed: "triple") shows as a
 * front of such groupings instead of the headline list; a tapped module opens its story.
 */
@RunWith(RobolectricTestRunner.class)
public class FrontTest {

    @After
    public void stopStandIn() {
        NewsApiStub.stop();
    }

    @Test
    public void travelShowsItsFrontAndATappedModuleOpensTheStory() throws Exception {
        NewsApiStub.start(Integer.getInteger("http.proxyPort"));
        final ActivityNews news = AppFlow.startFront();
        final ExpandableListView drawer = (ExpandableListView) news.findViewById(R.id.nav_list_view);
        int travel = 0;
        while (!"travel".equals(((NavModule) drawer.getExpandableListAdapter().getGroup(travel)).getName())) {
            travel++;
        }
        drawer.expandGroup(travel);
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(travel, 0)), 0);

        final View front = news.findViewById(R.id.front);
        final RecyclerView list = (RecyclerView) front.findViewById(R.id.list);
        waitFor(() -> front.getVisibility() == View.VISIBLE && list.getChildCount() > 0);

        assertEquals(View.GONE, news.findViewById(R.id.listViewHeadlines).getVisibility());
        // four stories: a row of three, then the one left over in a single
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(GroupingType.TRIPLE.getId(), list.getAdapter().getItemViewType(0));
        assertEquals(GroupingType.SINGLE.getId(), list.getAdapter().getItemViewType(1));
        ViewGroup firstCell = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        View module = firstCell.getChildAt(0);
        assertEquals("Ten quiet beaches for a long weekend",
                ((TextView) module.findViewById(R.id.frontModuleHeadline)).getText().toString());

        module.performClick();
        Intent story = shadowOf(news).getNextStartedActivity();
        assertEquals(ActivityBreakingNews.class.getName(), story.getComponent().getClassName());
        assertEquals(106001L, story.getLongExtra(StringTags.ARTICLE_ID, 0));
    }
}
