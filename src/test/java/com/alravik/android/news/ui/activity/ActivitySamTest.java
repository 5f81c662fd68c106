/*
 * Robolectric tests that build ActivitySam from its own intent factories against NewsApiStub. A
 * user's click is imitated by fetching the page HTML over HTTP and handing the chosen link's URL
 * to the WebView's client. setUp starts the server and initialises ContentRetriever and
 * ContentAccessManager with the API environment's base URLs. The outcome is read from the
 * activity's finishing state and result code, the stored session key and user data, and the last
 * toast.
 */
package com.alravik.android.news.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alravik.android.content.ContentRetriever;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.Environment;
import com.alravik.android.news.utils.ApiEnvironmentManager;
import com.alravik.news.local.contentaccess.ContentAccessManager;
import com.alravik.news.local.contentaccess.GupUserStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import newsapi.NewsApiStub;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ActivitySam started with its intents: GUP's sign-in page from the stand-in, and the app URLs its
 * links lead to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivitySamTest {
    private Application app;

    @Before
    public void setUp() {
        NewsApiStub.start(Integer.getInteger("http.proxyPort"));
        app = RuntimeEnvironment.getApplication();
        ContentRetriever.init(app, false);
        // The web-flow and gateway base URLs passed to the access manager below come from this
        // environment, so sign-in pages and gateway calls go where it points.
        Environment env = ApiEnvironmentManager.getApiEnvironment(app);
        ContentAccessManager.initialize("ff", null, "news.subscription.monthly", -1, -1, "market-1", "PUB", "1",
                env.getFireflyWebFlowBaseUrl(), env.getFireflyGatewayBaseUrl(), false, null);
    }

    @After
    public void stopStandIn() {
        NewsApiStub.stop();
    }

    @Test
    public void loginSignsInButTheAccountHoldsNoLicence() throws Exception {
        ActivitySam activity = Robolectric.buildActivity(ActivitySam.class, ActivitySam.getLoginIntent(app)).setup().get();
        WebView web = activity.findViewById(R.id.samWebView);
        String page = shadowOf(web).getLastLoadedUrl();
        // The loaded URL is the assertion message, so a failure shows the page that was actually
        // loaded.
        assertTrue(page, page.startsWith("http://api.news.example/gup/authenticate/?authenticated-url=app://login-authenticated/"));

        assertTrue(follow(web, page, "sign-in"));
        // Polls up to 500 rounds, running due looper tasks and sleeping 10 ms, and stops as soon
        // as the activity is finishing.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        // Sign-in succeeds and the session and user data are stored, yet the result is
        // RESULT_CANCELED because the account grants no access.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(NewsApiStub.SESSION_KEY, new GupUserStore(app).loadSessionKey());
        assertEquals("reader@news.example", new GupUserStore(app).getUserData().getUserData().getEmail());
        assertFalse(ContentAccessManager.hasAccess(app));
        assertEquals(app.getString(R.string.sam_no_subscription), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accessMenuOffersNoPurchaseAndItsLoginCanBeCancelled() throws Exception {
        ActivitySam activity = Robolectric.buildActivity(ActivitySam.class, ActivitySam.getStandaloneAccessIntent(app)).setup().get();
        shadowOf(getMainLooper()).idle();
        WebView web = activity.findViewById(R.id.samWebView);
        // The standalone access screen starts with the web view and the subscribe button both
        // hidden.
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.samButtonSubscribe).getVisibility());

        activity.findViewById(R.id.samButtonLogin).performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        // The cancel link is handled without idling the looper, since the finishing state is
        // checked right away.
        assertTrue(follow(web, shadowOf(web).getLastLoadedUrl(), "cancel"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(null, new GupUserStore(app).loadSessionKey());
    }

    /** Fetches the page from the stand-in and hands the link with the given id to the web view's client. */
    private static boolean follow(WebView web, String page, String linkId) throws Exception {
        String html;
        // The \A delimiter makes the Scanner return the whole stream as one token; next() throws
        // if the body is empty.
        try (InputStream in = new URL(page).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            html = s.next();
        }
        // Expects the id attribute followed by href after a single space, and captures the href
        // value.
        Matcher m = Pattern.compile("id=\"" + linkId + "\" href=\"([^\"]*)\"").matcher(html);
        assertTrue(html, m.find());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Reports the page as loaded first, as a real WebView would before any link on it is
        // clicked.
        client.onPageFinished(web, page);
        // The href is taken raw from HTML, so &amp; is unescaped; the result is whether the client
        // handled the URL itself, which both tests expect to be true.
        return client.shouldOverrideUrlLoading(web, m.group(1).replace("&amp;", "&"));
    }
}
