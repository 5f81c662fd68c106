package com.alravik.android.news.ui.activity;

import android.view.View;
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

/**
 * Offline reading: every headlines module's articles are downloaded to the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineReadingTest {

    @BeforeClass
    public static void startStandIn() {
        NewsApiStub.start(Integer.getInteger("http.proxyPort"));
    }

    @AfterClass
    public static void stopStandIn() {
        NewsApiStub.stop();
    }

    /** Nothing cached yet: earlier tests in this JVM may have cached a front's feed. */
    @Before
    public void emptyCaches() {
        ObjectCache.getObjectCache().evictAll();
        ContentRetriever.clearDiskCache();
    }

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
    public void everyHeadlinesModuleIsDownloadedTheFirstToo() throws Exception {
        final ActivityDownloadAllArticles activity = Robolectric.setupActivity(ActivityDownloadAllArticles.class);
        activity.findViewById(R.id.buttonDownloadAllArticles).performClick();
        waitFor(() -> activity.findViewById(R.id.buttonDownloadAllArticles).getVisibility() == View.VISIBLE);

        assertTrue(((TextView) activity.findViewById(R.id.downloadAllLastUpdated)).getText().toString().startsWith("Last updated: "));
        List<NavModule> modules = headlinesModules();
        assertTrue(modules.size() > 1);
        for (NavModule module : modules) {
            assertNotNull(module.getName(), NewsContent.getArticles(UrlProducer.produceApiArticlesUrl(activity, module)));
        }
    }
}
