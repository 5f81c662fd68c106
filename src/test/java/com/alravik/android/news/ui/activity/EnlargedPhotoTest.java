/*
 * Opens ActivityEnlargedPhoto with the intent that a photo link in article 101001 starts, built
 * with ArticleTest's helpers. It checks the credit, the caption and the loaded image, then the
 * inline error and retry when the image cannot be fetched. NewsApiStub runs for the class and is
 * restarted in a finally block after the test that stops it.
 */
package com.alravik.android.news.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravik.android.news.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import newsapi.NewsApiStub;

import static com.alravik.android.news.ui.activity.AppFlow.launch;
import static com.alravik.android.news.ui.activity.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A photo tapped in an article, shown on its own with its credit and caption.
 */
@RunWith(RobolectricTestRunner.class)
public class EnlargedPhotoTest {

    @BeforeClass
    public static void startStandIn() {
        NewsApiStub.start(Integer.getInteger("http.proxyPort"));
    }

    @AfterClass
    public static void stopStandIn() {
        NewsApiStub.stop();
    }

    /**
     * The page must be loaded before the tap, because the intent is read from the link handler
     * that runs against the shown article.
     */
    private static Intent photoTappedInArticle() throws Exception {
        ActivityBreakingNews article = ArticleTest.openArticle(101001);
        ArticleTest.page(article);
        ArticleTest.tap(article, "usat://photo/detail/201001");
        return shadowOf(article).getNextStartedActivity();
    }

    @Test
    public void photoShowsWithItsCreditAndCaption() throws Exception {
        final ActivityEnlargedPhoto photo = launch(photoTappedInArticle());
        assertEquals("Staff photo", ((TextView) photo.findViewById(R.id.byline)).getText().toString());
        assertEquals("City council approves harbor cleanup plan", ((TextView) photo.findViewById(R.id.caption)).getText().toString());
        waitFor(() -> ((ImageView) photo.findViewById(R.id.imageViewArticleEnlarged)).getDrawable() != null);
        assertEquals(View.GONE, photo.findViewById(R.id.viewGroupInlineError).getVisibility());
    }

    @Test
    public void aPhotoThatCannotBeLoadedShowsTheInlineErrorWithRetry() throws Exception {
        Intent intent = photoTappedInArticle();
        // The server is stopped after the intent has been built but before the launch, so the
        // failing request is the photo screen's own.
        NewsApiStub.stop();
        final ActivityEnlargedPhoto photo;
        try {
            photo = launch(intent);
            waitFor(() -> photo.findViewById(R.id.viewGroupInlineError).getVisibility() == View.VISIBLE);
        } finally {
            startStandIn();
        }
        // While the error shows, the image view is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, photo.findViewById(R.id.imageViewArticleEnlarged).getVisibility());

        // The retry button starts a new ActivityEnlargedPhoto, as the next recorded intent shows.
        photo.findViewById(R.id.buttonError1).performClick();
        assertEquals(ActivityEnlargedPhoto.class.getName(), shadowOf(photo).getNextStartedActivity().getComponent().getClassName());
    }
}
