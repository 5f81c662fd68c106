/*
 * Opens an article with ArticleTest's helpers, follows its share link into ActivityShare, and
 * picks one of the two apps registered for plain-text ACTION_SEND to check the intent
 * ActivityShare sends on. The NewsApiStub server runs for the whole class, on the port in the
 * http.proxyPort system property. installApps registers both apps before each test, so the share
 * dialog lists two entries: the mail app at position 0 and the short-text app at position 1.
 */
package com.alravik.android.news.ui.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.alravik.android.news.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import newsapi.NewsApiStub;

import static com.alravik.android.news.ui.activity.AppFlow.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing an article through the apps that take plain text.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @BeforeClass
    public static void startStandIn() {
        // Started once per class rather than per test, so both tests share the same server.
        NewsApiStub.start(Integer.getInteger("http.proxyPort"));
    }

    @AfterClass
    public static void stopStandIn() {
        NewsApiStub.stop();
    }

    @Before
    public void installApps() {
        // Both ResolveInfos are added for this one plain-text SEND intent, so a query for it
        // returns both. The tests' position-based picks rely on the order they are added.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, app("com.example.mail", "com.example.mail.ComposeActivity", "Mail"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, app("com.example.birds", "com.example.birds.TweetComposer", "Birds"));
    }

    /**
     * Builds the minimal ResolveInfo the package manager shadow hands back. It has a fixed label
     * instead of a resource, and an ActivityInfo whose package name is set both on itself and on
     * its ApplicationInfo.
     */
    private static ResolveInfo app(String packageName, String activity, String label) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activity;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }

    /** ActivityShare as the article's share link opens it, and the app picked in its dialog. */
    private static Intent shareTo(int appPosition) throws Exception {
        // Article 101001 is the one whose headline and short link both tests expect in the shared
        // text.
        ActivityBreakingNews article = ArticleTest.openArticle(101001);
        ArticleTest.page(article);
        // Tapping the share URL makes the article start ActivityShare. Robolectric only records
        // that start, so the recorded intent is launched here by hand.
        ArticleTest.tap(article, "usat://share/article");
        ActivityShare share = launch(shadowOf(article).getNextStartedActivity());

        // ActivityShare shows its app list in a dialog when it launches, and the latest dialog is
        // taken to be that one.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView apps = (ListView) dialog.findViewById(R.id.share_item_list_view);
        assertEquals(2, apps.getAdapter().getCount());
        // The position doubles as the item id. The pick must finish ActivityShare and leave the
        // send intent as its next started activity.
        apps.performItemClick(null, appPosition, appPosition);
        assertTrue(share.isFinishing());
        return shadowOf(share).getNextStartedActivity();
    }

    @Test
    public void theArticleGoesToThePickedAppWithItsLink() throws Exception {
        Intent sent = shareTo(0);
        // Position 0 is the mail app. It gets ACTION_SEND addressed to its own component, a
        // subject ending in the headline, and text holding the short link.
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.ComposeActivity"), sent.getComponent());
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(": City council approves harbor cleanup plan"));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://short.news.example/101001"));
    }

    @Test
    public void aTwitterLikeAppGetsTheShortTextAndNoSubject() throws Exception {
        // Position 1 is the short-text app. Its text is the headline, the link and a "via @"
        // handle, and the intent has no subject extra at all.
        Intent sent = shareTo(1);
        assertEquals(new ComponentName("com.example.birds", "com.example.birds.TweetComposer"), sent.getComponent());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("City council approves harbor cleanup plan http://short.news.example/101001 via @"));
        assertNull(sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
