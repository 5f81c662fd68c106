/*
 * Opens ActivityBreakingNews either from a tapped headline on the front or directly with an
 * article id or URL extra. It then reads the HTML that the article's WebView was last given,
 * through its Robolectric shadow, and drives the WebViewClient and the JavaScript interface by
 * hand. NewsApiStub is started once for the class and stopped after all its tests. openArticle,
 * page and tap are static and package-visible, so EnlargedPhotoTest reuses them. page waits
 * through AppFlow.waitFor because the article data comes back on Volley threads and is only
 * applied when the main looper is idled.
 */
package com.alravik.android.news.ui.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alravik.android.news.R;
import com.alravik.android.news.adapter.AdapterInlineGallery;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.view.InlineViewPager;
import com.alravik.android.news.ui.view.web.JavascriptCallbackInterface;
import com.alravik.android.news.ui.view.web.NewsDetailsContainer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import newsapi.NewsApiStub;

import static com.alravik.android.news.ui.activity.AppFlow.launch;
import static com.alravik.android.news.ui.activity.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading an article: NewsDetailsContainer fills assets/template.html with the stand-in's
 * article, and its links lead to the photo, the share dialog and other stories.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    /**
     * One NewsApiStub run serves every test in the class, so the tests here depend on none of them
     * stopping it.
     */
    @BeforeClass
    public static void startStandIn() {
        NewsApiStub.start(Integer.getInteger("http.proxyPort"));
    }

    @AfterClass
    public static void stopStandIn() {
        NewsApiStub.stop();
    }

    /**
     * Builds the intent the app uses for an article, and AppFlow.launch picks the activity class
     * from its component. The id goes in as a long extra, so callers pass long ids such as 101001.
     */
    static ActivityBreakingNews openArticle(long id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBreakingNews.class);
        intent.putExtra(StringTags.ARTICLE_ID, id);
        return launch(intent);
    }

    /** The article page, once the WebView has it. */
    static String page(final ActivityBreakingNews activity) throws Exception {
        // The view lookup comes first because the WebView may not be in the layout until the
        // article has loaded. The wait then lasts until loadDataWithBaseURL has been called at
        // least once. The data returned is from the last such call, so a later load replaces what
        // an earlier call gave back.
        waitFor(() -> activity.findViewById(R.id.newsWebView) != null
                && shadowOf((WebView) activity.findViewById(R.id.newsWebView)).getLastLoadDataWithBaseURL() != null);
        return shadowOf((WebView) activity.findViewById(R.id.newsWebView)).getLastLoadDataWithBaseURL().data;
    }

    /** A link tapped in the article. */
    static void tap(ActivityBreakingNews activity, String url) {
        // Calls shouldOverrideUrlLoading on the client the activity installed. Any activity the
        // link starts is then read with getNextStartedActivity.
        WebView webView = (WebView) activity.findViewById(R.id.newsWebView);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void headlineTapOpensTheArticle() throws Exception {
        final ActivityNews front = AppFlow.startFront();
        final ListView headlines = (ListView) front.findViewById(R.id.listViewHeadlines);
        // More than two items means the headline feed has been bound, not just an empty adapter.
        // The click below uses position 0.
        waitFor(() -> headlines.getAdapter() != null && headlines.getAdapter().getCount() > 2);

        // performItemClick with a null view fires the list's item-click listener for position 0.
        // Robolectric records the started intent but does not start it, so it is launched here by
        // hand.
        headlines.performItemClick(null, 0, headlines.getAdapter().getItemId(0));
        ActivityBreakingNews article = launch(shadowOf(front).getNextStartedActivity());

        String html = page(article);
        assertTrue(html.contains("<p>City council approves harbor cleanup plan. The story in brief"));
        assertTrue(html.contains("<span class=\"byline\">Staff writer</span>"));
        assertTrue(html.contains("usat://photo/detail/201001"));
    }

    @Test
    public void anArticleDetachedAndAttachedAgainShowsItsPageAgain() throws Exception {
        ActivityBreakingNews article = openArticle(101001);
        page(article);

        // The details container is found as the parent of the article's scroll view. Removing and
        // re-adding it runs its detach and attach callbacks, and the page check afterwards
        // requires the WebView to hold the article again.
        NewsDetailsContainer details = (NewsDetailsContainer) article.findViewById(R.id.scrollViewArticle).getParent();
        ViewGroup parent = (ViewGroup) details.getParent();
        parent.removeView(details);
        parent.addView(details);
        assertTrue(page(article).contains("<p>City council approves harbor cleanup plan. The story in brief"));
    }

    @Test
    public void linksInTheArticleOpenThePhotoTheShareDialogAndOtherStories() throws Exception {
        ActivityBreakingNews article = openArticle(101001);
        page(article);

        // Each tap is checked right after it, because getNextStartedActivity consumes the recorded
        // intents one at a time, in order.
        tap(article, "usat://photo/detail/201001");
        Intent photo = shadowOf(article).getNextStartedActivity();
        assertEquals(ActivityEnlargedPhoto.class.getName(), photo.getComponent().getClassName());
        assertEquals("http://images.news.example/photos/201001-4_3.jpg", photo.getStringExtra(StringTags.IMAGE_URL));

        tap(article, "usat://share/article");
        Intent share = shadowOf(article).getNextStartedActivity();
        assertEquals(ActivityShare.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://short.news.example/101001"));

        tap(article, "http://www.news.example/story/news/nation/101002/");
        Intent story = shadowOf(article).getNextStartedActivity();
        assertEquals(ActivityBreakingNews.class.getName(), story.getComponent().getClassName());
        assertEquals(101002L, story.getLongExtra(StringTags.ARTICLE_ID, 0));
    }

    @Test
    public void inlineGalleryShowsTheGallerysPhotosWhereThePageAsks() throws Exception {
        final ActivityBreakingNews article = openArticle(101002);
        assertTrue(page(article).contains("<div id=\"9101\" class=\"native\""));
        final ViewGroup container = (ViewGroup) article.findViewById(R.id.nonVideoViewGroup);
        WebView webView = (WebView) article.findViewById(R.id.newsWebView);
        // The interface object is fetched by the same name the container registers it under, so
        // calling jsCallback here acts like a call from the page's script.
        JavascriptCallbackInterface js = (JavascriptCallbackInterface) shadowOf(webView).getJavascriptInterface(NewsDetailsContainer.JAVASCRIPT_INTERFACE);

        // the page reports where its gallery placeholder is; the gallery feed comes from the stand-in
        js.jsCallback("component", "position", "9101", "{\"ypos\":300}");
        // Waits both for the gallery pager to be added to the container and for its adapter to
        // have built the view at position 0. That view only appears once the gallery feed has been
        // fetched.
        waitFor(() -> galleryIn(container) != null
                && ((AdapterInlineGallery) galleryIn(container).getAdapter()).getViewAtPosition(0) != null);
        AdapterInlineGallery gallery = (AdapterInlineGallery) galleryIn(container).getAdapter();
        assertTrue(gallery.getCount() >= 4);
        TextView caption = (TextView) gallery.getViewAtPosition(0).findViewById(R.id.imageCaption);
        assertEquals("Slide 1 of spring storms sweep the coast.", caption.getText().toString());
    }

    private static InlineViewPager galleryIn(ViewGroup container) {
        return (InlineViewPager) container.findViewById(R.id.inlineGallery);
    }

    @Test
    public void anArticleTheStandInDoesNotKnowShowsTheError() throws Exception {
        // Id 1 has no article in NewsApiStub. The activity shows a dialog fragment under the
        // DIALOG_FRAGMENT tag and never adds the article WebView.
        final ActivityBreakingNews article = openArticle(1);
        waitFor(() -> article.getFragmentManager().findFragmentByTag(StringTags.DIALOG_FRAGMENT) != null);
        assertEquals(null, article.findViewById(R.id.newsWebView));
    }

    @Test
    public void aLinkOpensInTheInAppBrowser() throws Exception {
        // With a URL extra instead of an article id, the same activity shows the promo WebView and
        // loads the URL exactly as given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBreakingNews.class);
        intent.putExtra(StringTags.URL, "http://www.news.example/newsletters/");
        ActivityBreakingNews browser = launch(intent);
        WebView webView = (WebView) browser.findViewById(R.id.promo_webview);
        assertEquals("http://www.news.example/newsletters/", shadowOf(webView).getLastLoadedUrl());
    }
}
