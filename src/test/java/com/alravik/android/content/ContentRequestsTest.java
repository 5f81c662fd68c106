/*
 * Runs feed and header requests against a local HTTP server and counts its hits to tell network
 * loads from cache hits. Each cache test seeds Volley's cache with a feed whose headline is
 * "cache", while the server always answers "network". The joined headlines then show both where
 * each delivery came from and how many there were. Deliveries land on the main looper, so every
 * wait idles it.
 */
package com.alravik.android.content;

import android.app.Application;
import android.os.Looper;

import com.android.volley.Cache;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.MicroFeed;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cache policies that the feed requests keep on Volley 1.2.1, and the short-URL header
 * request, against a local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentRequestsTest {
    private HttpServer server;
    /**
     * Atomic because the server's handler runs on its own thread. JUnit makes a new instance per
     * test, so each test starts from zero.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private String base;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so the request queue and its cache exist for the test.
        ContentRetriever.init(RuntimeEnvironment.getApplication(), false);
        // Port 0 lets the system choose a free port, which base reads back once the server has
        // started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            if (exchange.getRequestURI().getPath().startsWith("/short")) {
                exchange.getResponseHeaders().add("Location", "http://www.newsdesk.example/story/1/");
                // A length of -1 sends the 301 with no body, only the Location header.
                exchange.sendResponseHeaders(301, -1);
            } else {
                byte[] body = feed("network").getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void strictFreshnessServesAFreshCopyButNeverAStaleOne() throws Exception {
        // A softTtl of Long.MAX_VALUE never turns stale, so the cached copy is served with zero
        // hits. A softTtl of 0 is already past, so one network load replaces it and the stale copy
        // is not delivered.
        assertEquals("cache", loadWithCachedCopy("/fresh", Long.MAX_VALUE, ContentRetriever.CachePolicy.STRICT_FRESHNESS));
        assertEquals(0, hits.get());
        assertEquals("network", loadWithCachedCopy("/stale", 0, ContentRetriever.CachePolicy.STRICT_FRESHNESS));
        assertEquals(1, hits.get());
    }

    @Test
    public void refreshSkipsAFreshCopy() throws Exception {
        // A result of just "network" means the fresh cached copy was neither used nor delivered
        // first.
        assertEquals("network", loadWithCachedCopy("/refresh", Long.MAX_VALUE, ContentRetriever.CachePolicy.REFRESH));
    }

    @Test
    public void shortUrlRedirectIsDeliveredNotFollowed() throws Exception {
        final List<Map<String, String>> got = new ArrayList<>();
        new HeaderRequest(base + "/short", new ContentRetrievalListener<Map<String, String>>() {
            public void onResponse(Map<String, String> headers) { got.add(headers); }
            public void onError(Exception e) { throw new AssertionError(e); }
        }).submit();
        waitFor(got, 1);
        assertEquals("http://www.newsdesk.example/story/1/", got.get(0).get("Location"));
        // One hit means the short URL was fetched once and no further request reached this server.
        assertEquals(1, hits.get());
    }

    /**
     * Puts a copy in Volley's cache that turns stale at softTtl, loads with the policy, and
     * returns the headlines delivered (one per delivery).
     */
    private String loadWithCachedCopy(String path, long softTtl, ContentRetriever.CachePolicy policy) throws Exception {
        Cache.Entry entry = new Cache.Entry();
        entry.data = feed("cache").getBytes();
        entry.softTtl = softTtl;
        // With ttl at the maximum the entry never expires outright, so softTtl alone decides
        // whether it is fresh.
        entry.ttl = Long.MAX_VALUE;
        // The cache key is the full request URL, the same string the load uses.
        ContentRetriever.getRequestQueue().getCache().put(base + path, entry);

        final List<String> got = new ArrayList<>();
        NewsContent.loadMicroArticles(base + path, policy, new ContentRetrievalListener<MicroFeed>() {
            public void onResponse(MicroFeed feed) { got.add(feed.getContents().get(0).getHeadline()); }
            public void onError(Exception e) { throw new AssertionError(e); }
        });
        waitFor(got, 1);
        // After the first delivery this waits and idles again, so a second delivery would show as
        // "cache,network".
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return String.join(",", got);
    }

    private static String feed(String headline) {
        return "{\"items\":[{\"id\":1,\"headline\":\"" + headline + "\"}]}";
    }

    private static void waitFor(List<?> got, int count) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about 5 seconds. On timeout it returns quietly and the
        // caller's assertions fail.
        for (int i = 0; i < 200 && got.size() < count; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
