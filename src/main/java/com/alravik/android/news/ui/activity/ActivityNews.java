/*
 * Drives the front screen: onCreate restores the saved scroll position and dismissed breaking-news
 * id, then loadArticles asks NewsContent for the current module's feed. ArticlesListener hands the
 * answer to showArticles or showError only if that module is still current. Breaking news is
 * fetched apart from the feed on every onStart and cancelled on onStop; showBreakingNews labels
 * the breaking stories in the adapter and fills the banner. HeadlineClickListener serves both the
 * plain list and the grouped Front. articlesRequest, breakingNewsRequest, adapter and
 * scrollPosition are shared by these paths, and each new request of a kind cancels the one before
 * it.
 */
package com.alravik.android.news.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alravik.android.ads.GravityWell;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.BreakingNewsArticle;
import com.alravik.android.content.news.articles.entities.BreakingNewsFeed;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.ContentFeed;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.NewsListAdapter;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.view.Front;
import com.alravik.android.news.ui.view.GroupingType;
import com.alravik.android.news.ui.view.InlineErrorView;
import com.alravik.android.news.ui.view.ListViewScrollPosition;
import com.alravik.android.news.ui.view.frontmodule.HeadlineModuleResolver;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ErrorMessageUtility;
import com.alravik.android.news.utils.NewsUiHelper;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.TestingRuntimeVariablesUtility;
import com.alravik.android.news.utils.UrlProducer;
import com.alravik.android.news.utils.UserEdManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The home screen: the current section's front. It lists the module's headlines (lead story,
 * breadcrumb bar with the WeatherBit, then the rest), shows the latest breaking news in a banner
 * and opens a tapped story. Choosing another headlines module in the drawer reloads the front in
 * place.
 */
public class ActivityNews extends NavigationActivity {

    /**
     * Content the front lists, and the subset whose details the app shows itself (the widget
     * filters by both).
     */
    public static final Content.ContentType[] NEWS_LIST_ALLOWED_TYPES = {
            Content.ContentType.TEXT, Content.ContentType.EXTERNAL_URL};
    public static final Content.ContentType[] NEWS_DETAILS_ALLOWED_TYPES = {
            Content.ContentType.TEXT};

    private ListView listView;
    private Front front;
    private TextView breakingNewsBanner;
    private View progressBar;
    private InlineErrorView inlineError;

    private NewsListAdapter adapter;
    /**
     * The filtered headlines now shown; showError uses its emptiness to choose between the inline
     * error and a dialog, so it is reset to empty when the module changes.
     */
    private List<Content> articles = new ArrayList<>();
    private CancelableRequest articlesRequest;
    private CancelableRequest breakingNewsRequest;

    /**
     * A position to restore once: set from saved state, applied by the next showArticles and then
     * cleared; null means the list keeps its current place.
     */
    private ListViewScrollPosition scrollPosition;
    /**
     * Ids of all breaking stories in comparator order; null until the first breaking-news feed
     * arrives, and handed to each new adapter.
     */
    private List<Long> breakingNewsIds;
    /**
     * Breaking-news ids of the banner story and of the one the reader opened, with -1 for none;
     * comparing them keeps an opened story's banner hidden, and the dismissed id survives
     * recreation through the saved state.
     */
    private long latestBreakingNewsId = -1;
    private long dismissedBreakingNewsId = -1;
    private BreakingNewsArticle latestBreakingNews;

    private final UserEdManager userEdManager = new UserEdManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        listView = (ListView) findViewById(R.id.listViewHeadlines);
        front = (Front) findViewById(R.id.front);
        breakingNewsBanner = (TextView) findViewById(R.id.textViewBreakingNewsBanner);
        progressBar = findViewById(R.id.progressBar);
        inlineError = (InlineErrorView) findViewById(R.id.viewGroupInlineError);

        listView.setOnItemClickListener(new HeadlineClickListener());
        breakingNewsBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBreakingNews();
            }
        });

        // Only after recreation: the restored scroll position is applied by the first
        // showArticles.
        if (savedInstanceState != null) {
            scrollPosition = (ListViewScrollPosition) savedInstanceState.getSerializable(StringTags.SCROLL_INDEX);
            dismissedBreakingNewsId = savedInstanceState.getLong(StringTags.BREAKING_NEWS_DISMISSED, -1);
        }

        // Not forced, so the cached feed is used when present.
        loadArticles(false);

        // A widget story opens straight into that article.
        Intent intent = getIntent();
        // Checked only on a fresh start so a rotation does not open the story twice; the widget
        // gives no Article object, so null is passed and the story screen gets only the id.
        if (savedInstanceState == null && intent.getBooleanExtra(StringTags.ARTICLE_SELECTED, false)) {
            openArticle(intent.getLongExtra(StringTags.ARTICLE_ID, -1), null);
        }

        // Also only on a fresh start from the initial launch, so the dialogs are not offered again
        // on recreation.
        if (savedInstanceState == null && intent.getBooleanExtra(StringTags.FROM_INITIAL_LAUNCH, false)) {
            showPushDialogIfNeeded();
        }
        userEdManager.tryDisplayUserEd(this, (ViewGroup) findViewById(R.id.outermostContainer),
                R.layout.user_ed_article_list, PreferencesManager.UserEdTag.TIMES_ARTICLE_LIST_USER_ED_ACKNOWLEDGED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetched on every start, so returning to the front refreshes the banner and the breaking
        // labels.
        loadBreakingNews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The splash made the first info ad call; coming back to the front makes the next one.
        GravityWell.makeGravityInfoAdCall(this, adConfig, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtility.trackFrontScreen();
    }

    @Override
    protected void onStop() {
        // The pending breaking-news request is dropped while the screen is hidden; onStart makes a
        // new one.
        if (breakingNewsRequest != null) {
            breakingNewsRequest.cancel();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The feed request lives until destroy, unlike the breaking-news one, so a feed arriving
        // while stopped still fills the list.
        if (articlesRequest != null) {
            articlesRequest.cancel();
        }
        // Null if no feed has arrived yet.
        if (adapter != null) {
            adapter.freeUpMemory();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The live list position is saved, read from the first visible row.
        outState.putSerializable(StringTags.SCROLL_INDEX, currentScrollPosition());
        outState.putLong(StringTags.BREAKING_NEWS_DISMISSED, dismissedBreakingNewsId);
    }

    @Override
    protected ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.MAIN_NAV;
    }

    /**
     * A headlines module chosen in the drawer while the front shows: the front reloads for it.
     */
    @Override
    public void onNavigateWithinActivity(Intent data, boolean resetDestinationActivity) {
        // Read before super, which may switch currentModule, so the old and new names can be
        // compared.
        String previousModule = currentModule.getName();
        super.onNavigateWithinActivity(data, resetDestinationActivity);
        // A forced reset or a different module clears the shown feed and its position; choosing
        // the same module again without reset leaves the front as it is.
        if (resetDestinationActivity || !previousModule.equals(currentModule.getName())) {
            scrollPosition = null;
            articles = new ArrayList<>();
            listView.setAdapter(null);
            // The reset flag doubles as force: a reset asks for fresh content, a plain module
            // change favours the cache.
            loadArticles(resetDestinationActivity);
        }
    }

    /**
     * Favours the cached feed (the splash has just fetched the first section's); forced reloads
     * go to the network unless the cache is still fresh.
     */
    private void loadArticles(boolean force) {
        // One feed request at a time; a late answer from an older one is also dropped by
        // ArticlesListener's module check.
        if (articlesRequest != null) {
            articlesRequest.cancel();
        }
        inlineError.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        String url = UrlProducer.produceApiArticlesUrl(getApplicationContext(), currentModule);
        // The listener carries the module name at request time.
        ContentRetrievalListener<ContentFeed> listener = new ArticlesListener(currentModule.getName());
        articlesRequest = force
                ? NewsContent.loadArticles(url, ContentRetriever.CachePolicy.STRICT_FRESHNESS, listener)
                : NewsContent.loadArticlesFavorCache(url, listener);
    }

    private void showArticles(ContentFeed feed) {
        progressBar.setVisibility(View.GONE);
        inlineError.setVisibility(View.GONE);
        // Filtered against NEWS_LIST_ALLOWED_TYPES before the adapter or the Front sees the list.
        articles = NewsUiHelper.filterHeadlines(feed.getContents(), NEWS_LIST_ALLOWED_TYPES);
        // A pending restored position wins; otherwise the list keeps its current place, so
        // refreshing the same module does not jump to the top. Example: first visible row 4 with
        // its top at -30 px is put back at row 4, -30 px.
        ListViewScrollPosition position = scrollPosition != null ? scrollPosition : currentScrollPosition();
        // The old adapter frees its memory before it is replaced.
        if (adapter != null) {
            adapter.freeUpMemory();
        }
        adapter = new NewsListAdapter(this, currentModule.getDisplayName(), articles,
                new NewsUiHelper.WeatherBitOnClickListener(this));
        // May be null if breaking news has not arrived yet; showBreakingNews updates this adapter
        // later.
        adapter.setBreakingNewsIds(breakingNewsIds);
        listView.setAdapter(adapter);
        listView.setSelectionFromTop(position.getItemIndex(), position.getItemOffset());
        // Cleared so later refreshes keep the live position instead.
        scrollPosition = null;
        // a feed whose layout names a grouping shows as a front of such groupings instead of the list
        GroupingType groupingType = GroupingType.getByLayoutName(feed.getLayout());
        // Only one of the list and the Front is visible; the adapter is set on the list either
        // way.
        listView.setVisibility(groupingType == null ? View.VISIBLE : View.GONE);
        front.setVisibility(groupingType == null ? View.GONE : View.VISIBLE);
        if (groupingType != null) {
            front.setModules(new HeadlineModuleResolver(articles, new HeadlineClickListener()).getModuleGroupings(groupingType));
        }
        AnalyticsUtility.trackFront(currentModule, null, getApplicationContext());
    }

    private void showError(Exception e) {
        progressBar.setVisibility(View.GONE);
        if (!articles.isEmpty()) {
            // the front keeps what it shows; the dialog tells why it did not refresh
            showErrorDialogWithException(e);
            return;
        }
        // The view is reused across errors, so it is reset before its message and retry button are
        // set.
        inlineError.reset();
        inlineError.setErrorMessage(ErrorMessageUtility.getErrorMessageWithException(getApplicationContext(), e));
        inlineError.configureButton(0, R.string.error_message_dialog_retry_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry forces a reload with STRICT_FRESHNESS.
                loadArticles(true);
            }
        });
        inlineError.setVisibility(View.VISIBLE);
    }

    private ListViewScrollPosition currentScrollPosition() {
        // The first child is the first visible row; its top is negative when partly scrolled off,
        // and with no rows the offset is 0.
        View first = listView.getChildAt(0);
        return new ListViewScrollPosition(listView.getFirstVisiblePosition(), first == null ? 0 : first.getTop());
    }

    private void loadBreakingNews() {
        if (breakingNewsRequest != null) {
            breakingNewsRequest.cancel();
        }
        breakingNewsRequest = NewsContent.loadBreakingNews(UrlProducer.produceApiBreakingNewsUrl(getApplicationContext()),
                new ContentRetrievalListener<BreakingNewsFeed>() {
                    @Override
                    public void onResponse(BreakingNewsFeed feed) {
                        showBreakingNews(feed);
                    }

                    @Override
                    public void onError(Exception e) {
                        // no breaking news to show; the front itself is unaffected
                    }
                });
    }

    /**
     * The newest breaking story goes in the banner unless the reader dismissed it by opening it;
     * all breaking stories get the label in the list.
     */
    private void showBreakingNews(BreakingNewsFeed feed) {
        // A null feed or a null article list leaves this empty, which hides the banner and clears
        // the labels.
        List<BreakingNewsArticle> breaking = new ArrayList<>();
        if (feed != null && feed.getBreakingNewsArticles() != null) {
            breaking.addAll(feed.getBreakingNewsArticles());
        }
        // After sorting, index 0 is the story for the banner.
        Collections.sort(breaking, NewsUiHelper.getBreakingNewsComparator());
        breakingNewsIds = NewsUiHelper.extractArticleIds(new ArrayList<Content>(breaking));
        // The shown adapter gets the new labels and redraws; an adapter built later gets them in
        // showArticles.
        if (adapter != null) {
            adapter.setBreakingNewsIds(breakingNewsIds);
            adapter.notifyDataSetChanged();
        }

        latestBreakingNews = breaking.isEmpty() ? null : breaking.get(0);
        latestBreakingNewsId = latestBreakingNews == null ? -1 : latestBreakingNews.getBreakingNewsId();
        // Hidden when nothing is breaking or the top story is the one the reader already opened; a
        // newer breaking id shows the banner again.
        if (latestBreakingNews == null || latestBreakingNewsId == dismissedBreakingNewsId) {
            breakingNewsBanner.setVisibility(View.GONE);
            return;
        }
        // A breaking item whose article id is not positive has no story: the banner still shows
        // its title but is disabled, so taps do nothing.
        boolean hasStory = latestBreakingNews.getId() > 0;
        breakingNewsBanner.setText(NewsUiHelper.produceBreakingNewsBannerText(this, latestBreakingNews.getTitle(), hasStory));
        breakingNewsBanner.setEnabled(hasStory);
        breakingNewsBanner.setVisibility(View.VISIBLE);
    }

    private void openBreakingNews() {
        if (latestBreakingNews != null) {
            // Remembering the breaking id keeps this banner hidden on later feeds until a newer
            // story leads.
            dismissedBreakingNewsId = latestBreakingNewsId;
            breakingNewsBanner.setVisibility(View.GONE);
            AnalyticsUtility.trackBreakingNews(latestBreakingNews.getTitle(), getApplicationContext());
            Intent intent = new Intent(this, ActivityBreakingNews.class);
            // The article id, not the breaking id, goes to the story screen.
            intent.putExtra(StringTags.ARTICLE_ID, latestBreakingNews.getId());
            intent.putExtra(StringTags.IS_BREAKING_NEWS, true);
            startActivity(intent);
        }
    }

    /**
     * A story from the feed opens as the feed holds it, so it shows without the network too.
     */
    private void openArticle(long articleId, Article article) {
        // article is null on the widget path, so only the id is sent then.
        Intent intent = new Intent(this, ActivityBreakingNews.class);
        intent.putExtra(StringTags.ARTICLE_ID, articleId);
        intent.putExtra(StringTags.ARTICLE_TO_DISPLAY, article);
        intent.putExtra(StringTags.STORY_ORIGINATION_SECTION, currentSection.getName());
        startActivity(intent);
    }

    /**
     * The opt-in for breaking news alerts comes first; once it was accepted, a later launch offers
     * to customize the alerts.
     */
    private void showPushDialogIfNeeded() {
        // A testing switch skips both dialogs.
        if (TestingRuntimeVariablesUtility.ActivityNews.bypassDisplayPushDialog) {
            return;
        }
        if (!PreferencesManager.hasShownPushNotificationDialog(getApplicationContext())) {
            NewsUiHelper.createPushNotificationsDialog(this).show();
        } else if (!PreferencesManager.hasShownPushCustomizationDialog(getApplicationContext())
                && !PreferencesManager.hasDeclinedPushNotificationDialogAfterSegmentsIntroduced(getApplicationContext())) {
            NewsUiHelper.createPushCustomizationsDialog(this).show();
        }
    }

    /**
     * Delivers only for the module it was asked for, so a late answer for a module the reader
     * has left is dropped.
     */
    private class ArticlesListener implements ContentRetrievalListener<ContentFeed> {
        private final String moduleName;

        ArticlesListener(String moduleName) {
            this.moduleName = moduleName;
        }

        @Override
        public void onResponse(ContentFeed data) {
            // isFinishing also drops answers that arrive once the activity is on its way out.
            if (!isFinishing() && moduleName.equals(currentModule.getName())) {
                showArticles(data);
            }
        }

        @Override
        public void onError(Exception e) {
            if (!isFinishing() && moduleName.equals(currentModule.getName())) {
                showError(e);
            }
        }
    }

    private class HeadlineClickListener implements AdapterView.OnItemClickListener, HeadlineModuleResolver.OnHeadlineClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List items are cast to Article; the position reported to analytics comes from the
            // adapter's offset mapping, not the raw list index.
            Article article = (Article) adapter.getItem(position);
            adapter.setSelectedPosition(position);
            onHeadlineClicked(article, adapter.getOffsetPosition(position));
        }

        @Override
        public void onHeadlineClicked(Article article, int position) {
            AnalyticsUtility.trackArticle(article, position);
            // External-URL items open the story screen on their URL alone; text items go through
            // openArticle with the feed's copy.
            if (article.getContentType() == Content.ContentType.EXTERNAL_URL) {
                Intent intent = new Intent(ActivityNews.this, ActivityBreakingNews.class);
                intent.putExtra(StringTags.URL, article.getUrl());
                startActivity(intent);
            } else {
                openArticle(article.getId(), article);
            }
        }
    }
}
