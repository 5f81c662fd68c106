/*
 * Checks how http links to the site are routed. A VIEW intent is resolved through the package
 * manager to ActivityDeepLink, which relaunches itself with the link. The second instance resolves
 * the link and starts the target screen. follow returns that final intent without launching it, so
 * each test asserts on its component and extras. NewsApiStub runs for the whole class; the
 * no-network test stops it and restarts it in a finally block, so the tests after it still get
 * answers.
 */
package com.alravik.android.news.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.StringTags;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import newsapi.NewsApiStub;

import static com.alravik.android.news.ui.activity.AppFlow.launch;
import static com.alravik.android.news.ui.activity.AppFlow.nextStarted;
import static com.alravik.android.news.ui.activity.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Links to the publisher's site open the app through ActivityDeepLink's VIEW filter and go to
 * the article, photo, section front or in-app browser they name.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @BeforeClass
    public static void startStandIn() {
        NewsApiStub.start(Integer.getInteger("http.proxyPort"));
    }

    @AfterClass
    public static void stopStandIn() {
        NewsApiStub.stop();
    }

    /** The link as the system hands it to the app, and the screen the app routes it to. */
    private static Intent follow(String link) throws Exception {
        // BROWSABLE is added so that resolution matches the manifest filter as a browser link
        // would. The assert fails the test if any other activity would handle it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(ActivityDeepLink.class.getName(), handler.activityInfo.name);
        // resolveActivity only reports the handler, so the class is set on the intent before
        // AppFlow.launch reads its component.
        view.setClassName(RuntimeEnvironment.getApplication(), handler.activityInfo.name);

        // the first pass relaunches the link as an extra, the second resolves it
        ActivityDeepLink relaunched = launch(nextStarted(launch(view)));
        return nextStarted(relaunched);
    }

    @Test
    public void anArticleLinkOpensTheArticle() throws Exception {
        Intent opened = follow("http://www.news.example/story/news/nation/101001/");
        assertEquals(ActivityBreakingNews.class.getName(), opened.getComponent().getClassName());
        assertEquals(101001L, opened.getLongExtra(StringTags.ARTICLE_ID, 0));
        assertEquals("City council approves harbor cleanup plan", opened.getStringExtra(StringTags.DEEP_LINK_TITLE));
    }

    @Test
    public void aShortLinkIsFollowedToItsStory() throws Exception {
        // The short link carries only the id. The expected article id 101003 shows the link was
        // followed to its story.
        Intent opened = follow("http://short.news.example/101003");
        assertEquals(ActivityBreakingNews.class.getName(), opened.getComponent().getClassName());
        assertEquals(101003L, opened.getLongExtra(StringTags.ARTICLE_ID, 0));
    }

    @Test
    public void aPhotoLinkOpensThePhoto() throws Exception {
        Intent opened = follow("http://www.news.example/picture/news/201001/");
        assertEquals(ActivityEnlargedPhoto.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://images.news.example/photos/201001-4_3.jpg", opened.getStringExtra(StringTags.IMAGE_URL));
    }

    @Test
    public void aSectionLinkOpensThatFront() throws Exception {
        Intent opened = follow("http://www.news.example/sports/");
        assertEquals(ActivityNewsAccess.class.getName(), opened.getComponent().getClassName());
        ActivityNewsAccess front = launch(opened);
        assertEquals("sports", front.getCurrentSection().getName());
    }

    @Test
    public void anyOtherLinkOpensInTheInAppBrowser() throws Exception {
        Intent opened = follow("http://www.news.example/opinion/columnists/about-us/");
        assertEquals(ActivityBreakingNews.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://www.news.example/opinion/columnists/about-us/", opened.getStringExtra(StringTags.URL));
    }

    @Test
    public void withoutANetworkTheErrorShows() throws Exception {
        // Here the class is set directly, with no BROWSABLE category and no resolution step. Only
        // the first pass runs before the server is stopped.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.news.example/story/news/nation/101001/"));
        view.setClass(RuntimeEnvironment.getApplication(), ActivityDeepLink.class);
        Intent relaunch = nextStarted(launch(view));
        // nothing answers and the device reports no network
        NewsApiStub.stop();
        // Clearing the active network info makes the connectivity check report no network, and the
        // assertion below expects the no-network message.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        try {
            final ActivityDeepLink deepLink = launch(relaunch);
            waitFor(() -> deepLink.getFragmentManager().findFragmentByTag(StringTags.DIALOG_FRAGMENT) != null);
            // The dialog fragment carries the message's string resource id under GENERIC_INT, and
            // that id identifies which error is shown.
            assertEquals(R.string.error_message_no_network, deepLink.getFragmentManager()
                    .findFragmentByTag(StringTags.DIALOG_FRAGMENT).getArguments().getInt(StringTags.GENERIC_INT));
        } finally {
            startStandIn();
        }
    }
}
