/*
 * Robolectric test that opens ActivityNews on the "news" section and "news-top" module, confirms
 * ContentAccessUtility reports access control off, and then clicks two non-free drawer children.
 * The first child of "opinion" must become the current module in place, and the fourth child of
 * "sports" must start ActivityScores and nothing else, with the front left open. clickChild finds
 * a drawer group by name, expands it and clicks the child at its flat list position, letting the
 * main looper run after each step.
 */
package com.alravik.android.news.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.utils.ContentAccessUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import newsapi.NewsApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Without the enabler class and key the code turns content access control off, and the drawer's
 * paid modules open like the free ones.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidSectionsTest {

    @After
    public void stopStandIn() {
        // Runs after each test because the test starts the API itself.
        NewsApiStub.stop();
    }

    @Test
    public void paidModulesOpenWithContentAccessControlOff() throws Exception {
        NewsApiStub.start(Integer.getInteger("http.proxyPort"));
        Intent home = new Intent(RuntimeEnvironment.getApplication(), ActivityNews.class)
                .putExtra(StringTags.SECTION, "news").putExtra(StringTags.MODULE, "news-top");
        ActivityNews front = Robolectric.buildActivity(ActivityNews.class, home).setup().get();
        // The non-free modules clicked below are expected to open like free ones because of this.
        assertFalse(ContentAccessUtility.isEnabled(front));

        NavModule opinionTop = clickChild(front, "opinion", 0);
        assertFalse(opinionTop.isFree());
        // The paid module replaced the front's current module rather than being blocked.
        assertEquals("opinion-top", front.getCurrentModule().getName());

        NavModule scores = clickChild(front, "sports", 3);
        assertFalse(scores.isFree());
        Intent started = shadowOf(front).getNextStartedActivity();
        assertEquals(ActivityScores.class.getName(), started.getComponent().getClassName());
        // A null second intent shows ActivityScores was the only activity started by that click.
        assertNull(shadowOf(front).getNextStartedActivity());
        assertTrue(!front.isFinishing());
    }

    private static NavModule clickChild(ActivityNews front, String section, int child) throws InterruptedException {
        ExpandableListView drawer = (ExpandableListView) front.findViewById(R.id.nav_list_view);
        // Stays -1 if no group name matches; if names repeat, the last match wins.
        int group = -1;
        for (int g = 0; g < drawer.getExpandableListAdapter().getGroupCount(); g++) {
            if (section.equals(((NavModule) drawer.getExpandableListAdapter().getGroup(g)).getName())) {
                group = g;
            }
        }
        // The group is expanded before the click because a child's flat position only exists while
        // its group is expanded.
        drawer.expandGroup(group);
        idle();
        NavModule module = (NavModule) drawer.getExpandableListAdapter().getChild(group, child);
        // performItemClick takes a flat list position, so the packed group/child position is
        // converted first.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        idle();
        return module;
    }

    private static void idle() throws InterruptedException {
        // Advances the main looper's clock by 50 ms, running the tasks due in that time; the real
        // sleep gives background threads time to post results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }
}
