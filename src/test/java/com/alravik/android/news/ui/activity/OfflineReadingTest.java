/*
 * Robolectric test that presses the download-all button, waits for the button to show again, then
 * checks that the "Last updated" label is set and that every headlines module in the navigation
 * config yields articles from NewsContent.getArticles. It then stops NewsApiStub and opens the
 * front's first headline, so the story can only come from what the download stored. NewsApiStub
 * runs for the whole class, and the @Before step empties both caches so that nothing a previous
 * test fetched can satisfy these checks.
 */
package com.alravik.android.news.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.ObjectCache;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.news.R;
import com.alravik.android.news.utils.UrlProducer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import newsapi.NewsApiStub;

import static com.alravik.android.news.ui.activity.AppFlow.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline reading: every headlines module's articles are downloaded to the cache, and read from it
 * without the network.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineReadingTest {

    @BeforeClass
    public static void startStandIn() {
        // Started once per class; the test stops it partway through, and @AfterClass stops it
        // again.
        NewsApiStub.start(Integer.getInteger("http.proxyPort"));
    }

    @AfterClass
    public static void stopStandIn() {
        NewsApiStub.stop();
    }

    /** Nothing cached yet: earlier tests in this JVM may have cached a front's feed. */
    @Before
    public void emptyCaches() {
        // Both the in-memory object cache and the disk cache are cleared; otherwise getArticles
        // below could succeed from a feed an earlier test cached instead of from the download.
        ObjectCache.getObjectCache().evictAll();
        ContentRetriever.clearDiskCache();
    }

    /**
     * Only the children of each top-level section are examined, never the sections themselves, and
     * a section with null children adds nothing because an empty list replaces it.
     */
    private static List<NavModule> headlinesModules() {
        List<NavModule> modules = new ArrayList<>();
        for (NavModule section : NewsContent.getNavigation(RuntimeEnvironment.getApplication(), R.raw.nav_config).getAllModules()) {
            for (NavModule module : section.getChildren() == null ? new ArrayList<NavModule>() : section.getChildren()) {
                if (module.getNavigationType() == NavModule.NavType.HEADLINES) {
                    modules.add(module);
                }
            }
        }
        return modules;
    }

    @Test
    public void everyHeadlinesModuleIsDownloadedTheFirstTooAndAHeadlineReadsWithoutTheNetwork() throws Exception {
        final ActivityDownloadAllArticles activity = Robolectric.setupActivity(ActivityDownloadAllArticles.class);
        activity.findViewById(R.id.buttonDownloadAllArticles).performClick();
        // The button becoming visible again is what this test treats as the end of the download.
        waitFor(() -> activity.findViewById(R.id.buttonDownloadAllArticles).getVisibility() == View.VISIBLE);

        assertTrue(((TextView) activity.findViewById(R.id.downloadAllLastUpdated)).getText().toString().startsWith("Last updated: "));
        List<NavModule> modules = headlinesModules();
        // More than one module is required so the loop proves that modules beyond the first were
        // stored too.
        assertTrue(modules.size() > 1);
        for (NavModule module : modules) {
            // The module name is the failure message, so a missing cache entry names its module.
            assertNotNull(module.getName(), NewsContent.getArticles(UrlProducer.produceApiArticlesUrl(activity, module)));
        }

        // with the news API unreachable, a downloaded headline shows its story
        NewsApiStub.stop();
        final ActivityNews front = AppFlow.startFront();
        final ListView headlines = (ListView) front.findViewById(R.id.listViewHeadlines);
        // The adapter must exist and hold more than two rows before row 0 is clicked.
        waitFor(() -> headlines.getAdapter() != null && headlines.getAdapter().getCount() > 2);
        headlines.performItemClick(null, 0, headlines.getAdapter().getItemId(0));
        // The intent the click started is launched and its page rendered; with the API stopped,
        // the expected paragraph and byline show the story came from the cache.
        String html = ArticleTest.page(AppFlow.launch(shadowOf(front).getNextStartedActivity()));
        assertTrue(html.contains("<p>City council approves harbor cleanup plan. The story in brief"));
        assertTrue(html.contains("<span class=\"byline\">Staff writer</span>"));
    }
}
