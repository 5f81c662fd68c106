/*
 * Robolectric tests of the saved-articles list. Before each test the stored saved-articles object
 * is removed and articles 101001 and 101003 are fetched from the API and added through
 * SavedArticlesService, so every test begins with exactly those two. The tests cover the order of
 * the rows, swipe-to-delete with undo, a deletion that survives destroying the activity, a list at
 * its configured limit refusing another save, and a tapped row opening in a WebView with back
 * returning to the list. NewsApiStub runs for the whole class.
 */
package com.alravik.android.news.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alravik.android.content.CachingJacksonRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.Parser;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.impl.AbstractArticle;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.SavedArticles;
import com.alravik.android.news.services.SavedArticlesService;
import com.alravik.android.news.utils.UrlProducer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import newsapi.NewsApiStub;

import static com.alravik.android.news.ui.activity.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Saved articles: stored through SavedArticlesService (as the trending notification's SAVE action
 * stores them), listed newest first, swiped away with undo, and read again.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedArticlesTest {

    @BeforeClass
    public static void startStandIn() {
        NewsApiStub.start(Integer.getInteger("http.proxyPort"));
    }

    @AfterClass
    public static void stopStandIn() {
        NewsApiStub.stop();
    }

    @Before
    public void saveTwoArticles() throws Exception {
        // Without this removal, saves from earlier tests would pile up and the counts of two would
        // not hold.
        CachingJacksonRequest.removeCachedObject(UrlProducer.getSavedArticlesFilePath(RuntimeEnvironment.getApplication()));
        save(101001);
        save(101003);
    }

    private static void save(long id) throws Exception {
        // A one-element array lets the anonymous listener hand its result out, since captured
        // locals must be effectively final.
        final Article[] article = new Article[1];
        // onError does nothing, so a failed load leaves article[0] null and the wait below is
        // never satisfied.
        NewsContent.loadIndividualArticle(UrlProducer.produceIndividualArticleUrl(RuntimeEnvironment.getApplication(), Long.toString(id)),
                ContentRetriever.CachePolicy.STRICT_FRESHNESS, new ContentRetrievalListener<Article>() {
                    @Override
                    public void onResponse(Article data) {
                        article[0] = data;
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
        waitFor(() -> article[0] != null);
        // The shared instance with the new entry added is sent whole in the intent, together with
        // the target file and the ADD save type.
        SavedArticles toSave = SavedArticles.getInstance();
        toSave.put(id, article[0]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SavedArticlesService.class);
        intent.putExtra("SAVED_ARTICLES_TAG_ARRAY_NAME", toSave);
        intent.putExtra("SAVED_ARTICLES_TAG_FILE_NAME", UrlProducer.getSavedArticlesFilePath(RuntimeEnvironment.getApplication()));
        intent.putExtra("SAVED_ARTICLES_SAVE_TYPE", SavedArticlesService.SaveType.ADD);
        // handleIntent runs the service's work on the test thread, so the file is written before
        // save returns.
        Robolectric.buildIntentService(SavedArticlesService.class, intent).handleIntent();
    }

    private static ListView openList(ActivityController<ActivitySavedArticles> controller) throws Exception {
        final ListView list = (ListView) controller.setup().get().findViewById(R.id.savedArticlesListView);
        // Laid-out child rows are required, not just an adapter, because swipe and the tap test
        // use getChildAt.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static String title(ListView list, int position) {
        return ((Article) list.getAdapter().getItem(position)).getTitle();
    }

    /** A finger drawn across most of the row, left to right. */
    private static void swipe(ListView list, int position) {
        View row = list.getChildAt(position);
        // The touch starts at x = 10 and four moves each add a fifth of the width; for a 500-pixel
        // list the x values are 110, 210, 310 and 410, with events 20 ms apart.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + i * list.getWidth() / 5f, y, 0));
        }
        // Lifting at the last move's x ends the gesture at 100 ms without any further horizontal
        // travel.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + 4 * list.getWidth() / 5f, y, 0));
        // One second of looper time lets queued work from the swipe run before the adapter is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aSwipedArticleGoesAndComesBackWithUndo() throws Exception {
        ActivityController<ActivitySavedArticles> controller = Robolectric.buildActivity(ActivitySavedArticles.class);
        ListView list = openList(controller);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Watch: rescue crews reach stranded hikers", title(list, 0));

        swipe(list, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("City council approves harbor cleanup plan", title(list, 0));
        ActivitySavedArticles activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.snackBarMessage).getVisibility());
        // Matched verbatim, including the two spaces after the colon.
        assertEquals("DELETED:  Watch: rescue crews reach stranded hikers",
                ((TextView) activity.findViewById(R.id.snackBarMessage)).getText().toString());

        // Undo must put the article back at its old position, not just back in the list.
        activity.findViewById(R.id.snackBarAction).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Watch: rescue crews reach stranded hikers", title(list, 0));
    }

    @Test
    public void aDeletionIsKeptWhenTheListIsLeft() throws Exception {
        ActivityController<ActivitySavedArticles> controller = Robolectric.buildActivity(ActivitySavedArticles.class);
        swipe(openList(controller), 0);
        // Five seconds of looper time let any delayed work from the swipe run before the activity
        // is torn down and a new one reads the stored list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.pause().stop().destroy();

        ListView list = openList(Robolectric.buildActivity(ActivitySavedArticles.class));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("City council approves harbor cleanup plan", title(list, 0));
    }

    @Test
    public void aFullListTakesNoMoreArticles() throws Exception {
        // the stored list is filled to the limit with copies of a saved article under other ids
        String file = UrlProducer.getSavedArticlesFilePath(RuntimeEnvironment.getApplication());
        // The stored list is serialized once, and each slot gets its own deserialized copy of
        // element 0, so setId changes only that copy; with a limit of 3 the ids would be 1, 2 and
        // 3.
        String saved = Parser.getObjectMapper().writeValueAsString(NewsContent.getContentArray(file));
        Content[] full = new Content[RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.maxSavedArticles)];
        for (int i = 0; i < full.length; i++) {
            full[i] = Parser.getObjectMapper().readValue(saved, Content[].class)[0];
            ((AbstractArticle) full[i]).setId(i + 1);
        }
        NewsContent.putContentArray(file, full, true);

        save(101003);
        // An unchanged length shows that saving 101003, whose id is not among 1 to N, added
        // nothing.
        assertEquals(full.length, NewsContent.getContentArray(file).length);
    }

    @Test
    public void aTapOpensTheSavedArticle() throws Exception {
        ActivityController<ActivitySavedArticles> controller = Robolectric.buildActivity(ActivitySavedArticles.class);
        ListView list = openList(controller);
        // Row 1 is the city-council article, as the page check below expects.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        final ActivitySavedArticles activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.newsWebView) != null
                && shadowOf((WebView) activity.findViewById(R.id.newsWebView)).getLastLoadDataWithBaseURL() != null);
        // The list hides while the article shows, and back must make it visible again.
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.newsWebView)).getLastLoadDataWithBaseURL().data
                .contains("<p>City council approves harbor cleanup plan. The story in brief"));

        activity.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
