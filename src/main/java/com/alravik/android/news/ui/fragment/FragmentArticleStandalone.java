/*
 * Builds the article view from the Article passed in its arguments while requesting the same
 * article by id with STRICT_FRESHNESS. The answer goes to the host activity when it implements
 * ArticleRetrieverListener; the fragment does not redraw from it. The text size lives in both a
 * field and the arguments, so updateArticleTextSize can rebuild the view by detaching and
 * attaching, and onDestroy cancels a request still pending.
 */
package com.alravik.android.news.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.view.web.NewsDetailsContainer;
import com.alravik.android.news.utils.UrlProducer;

import java.lang.ref.WeakReference;

/**
 * Shows a saved article from its stored copy, and fetches the article again: the host, an
 * ArticleRetrieverListener, gets the fresh copy to store.
 */
public class FragmentArticleStandalone extends Fragment {

    public interface ArticleRetrieverListener {
        void onArticleRetrieverRespond(Article article);

        void onArticleRetrieverError();
    }

    private long articleId;
    private Article article;
    private float textSize;
    private CancelableRequest request;

    /**
     * All three values go into the arguments so they survive recreation of the fragment.
     */
    public static FragmentArticleStandalone newInstance(long articleId, Article article, float textSize) {
        FragmentArticleStandalone fragment = new FragmentArticleStandalone();
        Bundle args = new Bundle();
        args.putLong(StringTags.ARTICLE_TO_DISPLAY_ID, articleId);
        args.putSerializable(StringTags.ARTICLE_TO_DISPLAY, article);
        args.putFloat(StringTags.ARTICLE_TO_DISPLAY_TEXT_SIZE, textSize);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        articleId = args.getLong(StringTags.ARTICLE_TO_DISPLAY_ID);
        article = (Article) args.getSerializable(StringTags.ARTICLE_TO_DISPLAY);
        textSize = args.getFloat(StringTags.ARTICLE_TO_DISPLAY_TEXT_SIZE);

        // The refresh starts in onCreate, before any view exists, so a recreated fragment asks
        // again; its listener holds the fragment only weakly.
        request = NewsContent.loadIndividualArticle(UrlProducer.produceIndividualArticleUrl(getActivity(), Long.toString(articleId)),
                ContentRetriever.CachePolicy.STRICT_FRESHNESS, new RefreshListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NewsDetailsContainer detailsView = (NewsDetailsContainer) inflater.inflate(R.layout.article_details, container, false);
        // Always built from the argument copy; the refreshed copy reaches only the host.
        detailsView.init(getActivity(), article,
                ApplicationConfiguration.getAppConfig(getActivity()).getAdConfiguration(), textSize);
        return detailsView;
    }

    @Override
    public void onDestroy() {
        if (request != null) {
            request.cancel();
        }
        super.onDestroy();
    }

    /**
     * A new size lays the article out again.
     */
    public void updateArticleTextSize(float textSize) {
        // Equal sizes do nothing. Otherwise the argument is updated so a recreated fragment keeps
        // the new size, and detach then attach runs onCreateView again with it, only while the
        // fragment is added.
        if (this.textSize != textSize) {
            this.textSize = textSize;
            getArguments().putFloat(StringTags.ARTICLE_TO_DISPLAY_TEXT_SIZE, textSize);
            if (isAdded()) {
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
            }
        }
    }

    private static class RefreshListener implements ContentRetrievalListener<Article> {
        /**
         * A weak reference, so a pending request does not keep a discarded fragment alive; once
         * collected, the answer is dropped.
         */
        private final WeakReference<FragmentArticleStandalone> ref;

        RefreshListener(FragmentArticleStandalone fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void onResponse(Article fresh) {
            FragmentArticleStandalone fragment = ref.get();
            if (fragment != null) {
                // Cleared so onDestroy does not cancel a request that has already answered.
                fragment.request = null;
                // A host that is not a listener, or no host at all, gets nothing.
                if (fragment.getActivity() instanceof ArticleRetrieverListener) {
                    ((ArticleRetrieverListener) fragment.getActivity()).onArticleRetrieverRespond(fresh);
                }
            }
        }

        @Override
        public void onError(Exception e) {
            FragmentArticleStandalone fragment = ref.get();
            if (fragment != null) {
                fragment.request = null;
                if (fragment.getActivity() instanceof ArticleRetrieverListener) {
                    ((ArticleRetrieverListener) fragment.getActivity()).onArticleRetrieverError();
                }
            }
        }
    }
}
