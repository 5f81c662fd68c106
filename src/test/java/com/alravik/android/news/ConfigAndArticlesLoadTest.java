/*
 * Runs the app-config load and the first headlines section's article load through
 * ApplicationConfiguration and NewsContent against the NewsApiStub HTTP server. Each load runs
 * once with the server answering and once with it stopped. setUp resets the static state both
 * loads read: it reinitialises NewsContent and ContentRetriever, clears the held config and
 * deletes the saved appconfig.js file. The load helper hands each request a listener that records
 * what it gets, then pumps the main looper until something arrives.
 */
package com.alravik.android.news;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.ObjectCache;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.ContentFeed;
import com.alravik.android.content.utils.NavigationUtils;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.utils.NavigationTransformer;
import com.alravik.android.news.utils.UrlProducer;

import newsapi.NewsApiStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start-up loads (app config, then the first section's articles) through the real request
 * classes: from the news-API stand-in, and from the bundled config when the server is down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigAndArticlesLoadTest {
    /**
     * The Robolectric application, set again before each test.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        NewsContent.init();
        ContentRetriever.init(context, false);
        // Clearing the in-memory config and deleting the file in the app's files directory
        // together make each test start without a previously loaded config.
        ApplicationConfiguration.setAppConfig(null);
        new File(context.getFilesDir(), "appconfig.js").delete();
        // The stub listens on the port the http.proxyPort system property names, so plain-http
        // requests reach it.
        NewsApiStub.start(Integer.getInteger("http.proxyPort"));
    }

    @Test
    public void configAndArticlesComeFromTheServer() throws Exception {
        // A successful config load hands the parsed ApplicationConfiguration itself to the
        // listener as its first item.
        List<Object> config = load(true, null);
        assertTrue(config.get(0) instanceof ApplicationConfiguration);
        assertTrue(ApplicationConfiguration.isRemoteConfigLoaded());
        // the served config lists two weather locations, the bundled one a single one
        assertEquals(2, ApplicationConfiguration.getAppConfig(context).getLocations().size());

        // The articles URL comes from the first headlines module in the bundled nav_config, the
        // same way the app builds it.
        ContentFeed feed = (ContentFeed) load(false, firstHeadlinesUrl()).get(0);
        assertEquals(5, feed.getContents().size());
        assertEquals("City council approves harbor cleanup plan", ((Article) feed.getContents().get(0)).getTitle());
    }

    @Test
    public void withTheServerDownTheBundledConfigIsUsed() throws Exception {
        // With the stub stopped the config request fails, so the listener receives an Exception
        // instead of a config.
        NewsApiStub.stop();
        try {
            assertTrue(load(true, null).get(0) instanceof Exception);
            // getAppConfig still returns a config after the failure: the bundled one, recognised
            // by its single location and its website value.
            ApplicationConfiguration config = ApplicationConfiguration.getAppConfig(context);
            assertEquals(1, config.getLocations().size());
            assertEquals("www.news.example", config.getWebsite());

            String url = firstHeadlinesUrl();
            // The URL follows from the bundled config and the nav resource alone, which this
            // assertion pins.
            assertEquals("http://api.news.example/articles/news/?siteId=1&api_key=YOUR_ARTICLES_API_KEY", url);
            // Dropping the in-memory entry and the disk cache leaves the articles load nothing to
            // fall back on, so the stopped server makes it fail.
            ObjectCache.removeEntry(url);
            ContentRetriever.clearDiskCache();
            assertTrue(load(false, url).get(0) instanceof Exception);
        } finally {
            // Restarted in finally so later tests in the same run still find the server, even when
            // an assertion above fails.
            NewsApiStub.start(Integer.getInteger("http.proxyPort"));
        }
    }

    private String firstHeadlinesUrl() {
        NavModule module = NavigationUtils.getFirstNavSectionHeadlines(context, R.raw.nav_config, new NavigationTransformer());
        return UrlProducer.produceApiArticlesUrl(context, module);
    }

    /** Loads the app config (or the articles at url) and returns what the listener got. */
    private List<Object> load(boolean appConfig, String url) throws InterruptedException {
        // The listener appends from onResponse or onError, so element 0 is either the content or
        // the exception.
        final List<Object> got = new ArrayList<Object>();
        ContentRetrievalListener<Object> listener = new ContentRetrievalListener<Object>() {
            public void onResponse(Object content) { got.add(content); }
            public void onError(Exception e) { got.add(e); }
        };
        // The raw casts let this one Object listener be passed to both loads.
        if (appConfig) {
            ApplicationConfiguration.loadAppConfig(context, UrlProducer.produceDynamicConfigUrl(context), (ContentRetrievalListener) listener);
        } else {
            NewsContent.loadArticles(url, ContentRetriever.CachePolicy.STRICT_FRESHNESS, (ContentRetrievalListener) listener);
        }
        // Waits up to 400 rounds of 25 ms, about 10 seconds. Each round sleeps so network threads
        // progress, then idles the main looper so callbacks posted there run.
        for (int i = 0; i < 400 && got.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with "no answer" if neither callback ran within the wait.
        assertFalse("no answer", got.isEmpty());
        return got;
    }
}
