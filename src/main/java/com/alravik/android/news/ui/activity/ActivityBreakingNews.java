/*
 * Chooses what to show from its intent extras, all in one content container: a URL goes to a
 * PromoViewContainer, a passed Article is shown directly, and otherwise the article is fetched by
 * id. The fetch answers through ArticleListener, which holds the activity weakly and ignores
 * results once the activity is gone or finishing; onDestroy cancels a fetch still pending. Every
 * success path ends in showContent, which hides the progress bar and replaces the container's
 * child. A failed fetch shows the error dialog, and any button on it closes the activity.
 */
package com.alravik.android.news.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.view.web.NewsDetailsContainer;
import com.alravik.android.news.ui.view.web.PromoViewContainer;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ErrorMessageUtility;
import com.alravik.android.news.utils.UrlProducer;

import java.lang.ref.WeakReference;

/**
 * One article on its own screen: the one in StringTags.ARTICLE_TO_DISPLAY, else loaded by the id
 * in StringTags.ARTICLE_ID; or, with StringTags.URL, that page in the in-app browser. Links in
 * articles, deep links, push and the trending notifications open it.
 */
public class ActivityBreakingNews extends BaseActivity {

    private ViewGroup contentContainer;
    private View progressBar;
    /**
     * The pending article fetch; set only on the by-id path and cleared by the listener when the
     * fetch answers.
     */
    private CancelableRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breaking_news);
        contentContainer = (ViewGroup) findViewById(R.id.breakingNewsContent);
        progressBar = findViewById(R.id.progressBarBreakingNews);

        String url = getIntent().getStringExtra(StringTags.URL);
        Article article = (Article) getIntent().getSerializableExtra(StringTags.ARTICLE_TO_DISPLAY);
        // The URL is checked first, so it wins when both a URL and an article are passed.
        if (url != null) {
            PromoViewContainer promoView = (PromoViewContainer) getLayoutInflater().inflate(R.layout.article_promo, contentContainer, false);
            promoView.init(this, url);
            showContent(promoView);
        } else if (article != null) {
            displayArticle(article);
        } else {
            // A missing id defaults to 0, which is still sent in the request.
            long articleId = getIntent().getLongExtra(StringTags.ARTICLE_ID, 0L);
            request = NewsContent.loadIndividualArticle(UrlProducer.produceIndividualArticleUrl(this, Long.toString(articleId)),
                    ContentRetriever.CachePolicy.STRICT_FRESHNESS, new ArticleListener(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtility.trackArticleScreen();
    }

    @Override
    protected void onDestroy() {
        if (request != null) {
            // Stops a fetch still pending when the activity goes away.
            request.cancel();
        }
        super.onDestroy();
    }

    private void displayArticle(Article article) {
        // External-URL articles open in the in-app browser view; any other content type gets the
        // article details view with adConfig and the article text size.
        if (article.getContentType() == Content.ContentType.EXTERNAL_URL) {
            PromoViewContainer promoView = (PromoViewContainer) getLayoutInflater().inflate(R.layout.article_promo, contentContainer, false);
            promoView.init(this, article);
            showContent(promoView);
        } else {
            NewsDetailsContainer detailsView = (NewsDetailsContainer) getLayoutInflater().inflate(R.layout.article_details, contentContainer, false);
            detailsView.init(this, article, adConfig, getArticleTextSize());
            showContent(detailsView);
        }
        // Tracking happens here, so an article is counted whether it came in the intent or from
        // the fetch.
        AnalyticsUtility.trackArticle(mainNavStructure, article, "", getApplicationContext());
    }

    /**
     * init must have run on the view: both containers set themselves up when attached.
     */
    private void showContent(View view) {
        progressBar.setVisibility(View.GONE);
        // The previous child is removed so the container always holds exactly one view.
        contentContainer.removeAllViews();
        contentContainer.addView(view);
    }

    @Override
    public void errorDialogFragmentButtonClicked(ErrorMessageUtility.ButtonType type) {
        // nothing to show without the article
        finish();
        // finish is called before super, so the activity is already finishing when the base class
        // handles the click.
        super.errorDialogFragmentButtonClicked(type);
    }

    @Override
    protected ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.BACK;
    }

    /**
     * Static, with a weak reference, so a pending request does not keep a destroyed activity
     * alive.
     */
    private static class ArticleListener implements ContentRetrievalListener<Article> {
        private final WeakReference<ActivityBreakingNews> ref;

        ArticleListener(ActivityBreakingNews activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(Article article) {
            ActivityBreakingNews activity = ref.get();
            // A finishing activity is skipped, so nothing is drawn into a screen that is closing.
            if (activity != null && !activity.isFinishing()) {
                // Cleared first, so onDestroy does not cancel a request that has already answered.
                activity.request = null;
                activity.displayArticle(article);
            }
        }

        @Override
        public void onError(Exception e) {
            ActivityBreakingNews activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.request = null;
                // The progress bar is hidden here because showContent is not reached on the error
                // path.
                activity.progressBar.setVisibility(View.GONE);
                activity.showErrorDialogWithException(e);
            }
        }
    }
}
