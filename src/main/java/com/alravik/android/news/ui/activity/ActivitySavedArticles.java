/*
 * Lists the user's saved articles, loaded from a file path, newest first, and opens one in a
 * standalone fragment that replaces the list. Two structures hold the data: savedArticles keyed by
 * article id, and articles, the list backing the adapter; deletes, undos and service updates
 * change both. Swiping removes rows with a snackbar undo. A service listener merges articles added
 * elsewhere while the screen is started. onPause drops map entries no longer in the list and
 * saves, and onStop saves again and detaches the listener.
 */
package com.alravik.android.news.ui.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.exceptions.EmptySavedArticlesFeedException;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.NewsListAdapterStandaloneArticle;
import com.alravik.android.news.entities.SavedArticles;
import com.alravik.android.news.services.SavedArticlesService;
import com.alravik.android.news.ui.fragment.FragmentArticleStandalone;
import com.alravik.android.news.utils.SavedArticlesManager;
import com.alravik.android.news.utils.SnackBar;
import com.alravik.android.news.utils.SwipeDismissListViewTouchListener;
import com.alravik.android.news.utils.UrlProducer;

import java.util.ArrayList;

public class ActivitySavedArticles extends SettingsActivity implements FragmentArticleStandalone.ArticleRetrieverListener {

	private static final String SAVED_ARTICLE_FRAGMENT_TAG = "SAVED_ARTICLE_FRAGMENT_TAG";
	
	CancelableRequest request = null;
	private SavedArticles savedArticles = null;
	private ArrayList<Content> articles = null;
	private ListView articleListView;
	private NewsListAdapterStandaloneArticle mAdapter = null;
	private FragmentArticleStandalone fragmentArticle = null;
	private SnackBar snackBarView;
	/**
	 * Holds the most recently swiped article so the snackbar's undo can restore it.
	 */
	private UndoListener undoListener = new UndoListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saved_articles);

		snackBarView = new SnackBar(this);
		snackBarView.setOnClickListener(undoListener);

		articleListView = (ListView) findViewById(R.id.savedArticlesListView);
		SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(articleListView, new SwipeSavedArticlesListener());
		articleListView.setOnTouchListener(touchListener);
		articleListView.setOnScrollListener(touchListener.makeScrollListener());
		articleListView.setOnItemClickListener(new SavedArticleClickListener());

		if (savedInstanceState != null) {
			// After recreation the fragment manager restores any open article, so the list is
			// hidden again to match.
			fragmentArticle = (FragmentArticleStandalone) getFragmentManager().findFragmentByTag(SAVED_ARTICLE_FRAGMENT_TAG);

			if (fragmentArticle != null) {
				articleListView.setVisibility(View.GONE);
			}
		}
	}
	
	private SavedArticlesService.SavedArticleListener savedArticlesListener;

	@Override
	protected void onStart() {
		super.onStart();
		// onAdd merges new items into savedArticles and refreshes the list, both on the UI thread.
		// The saved-article limit only decides whether a toast is shown.
		savedArticlesListener = new SavedArticlesService.SavedArticleListener() {

			@Override
			public void onAdd(SavedArticles savedArticles) {
				// put all elements from changed saved articles
				final Content[] contents = savedArticles.toArray();
				// The service may call back off the main thread, so changes to the list and
				// adapter are posted to the UI thread.
				ActivitySavedArticles.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Nothing to merge until the load in onResume completes; savedArticles is
						// assigned together with articles and mAdapter there, so this guard covers
						// them too.
						if (ActivitySavedArticles.this.savedArticles == null) {
							return;
						}
						for (Content c : contents) {
							// put by id means an article already saved is replaced rather than
							// duplicated.
							ActivitySavedArticles.this.savedArticles.put(c.getId(), c);
						}
						// reset current articles and display changes in list view
						articles.clear();
						// The same list instance is refilled because the adapter holds it.
						articles.addAll(ActivitySavedArticles.this.savedArticles.toReverseArrayList());
						mAdapter.notifyDataSetChanged();
						isSavedArticlesSpaceAvailable();
					}
				});
			}

			@Override
			public void onRemove(SavedArticles savedArticles) {
				
			}

			@Override
			public void onChange(SavedArticles savedArticles) {

			}
		};
		SavedArticlesService.addSavedArticleListener(savedArticlesListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads only once per instance; any request still pending is cancelled first so only one
		// load is in flight.
		if (savedArticles == null) {
			String url = UrlProducer.getSavedArticlesFilePath(getApplicationContext());
			if (request != null) {
				request.cancel();
			}
			request = NewsContent.loadContentArray(url, new NewSavedArticlesRetriever());
		}
		if (fragmentArticle != null) {
			// Applies the current text size setting to an article that stayed open.
			fragmentArticle.updateArticleTextSize(getArticleTextSize());
		}
	}
	
	@Override
	protected void onPause() {
		/**
		 * Before we attempt to save the results out to our savefile we make
		 * sure that we remove any items that are there but not in the list.
		 */
		if (articles != null) {
			// Drops map entries whose articles were removed from the list, so a swipe-deleted
			// article is not saved again.
			savedArticles = SavedArticlesManager.reverseFilterSavedArticles(savedArticles, articles);
		}
		SavedArticlesManager.saveSavedArticles(savedArticles, getApplicationContext(), false);
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (request != null) {
			request.cancel();
		}
		if (savedArticlesListener != null) {
			SavedArticlesService.removeSavedArticlesListener(savedArticlesListener);
		}
		SavedArticlesManager.saveSavedArticles(savedArticles, getApplicationContext(), true);
		super.onStop();
	}

	@Override
	protected void onUp() {
		this.onBackPressedAndHandled();
	}
	
	@Override
	protected boolean onBackPressedAndHandled() {
		boolean retValue = true;
		
		// A back stack entry means an article fragment is showing; popping it and showing the list
		// again consumes the back press.
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack();
			articleListView.setVisibility(View.VISIBLE);
		} else {
			retValue = super.onBackPressedAndHandled();
		}
		
		return retValue;
	}

	private void setArticleListViewAdapter() {
		// The adapter shares the articles list, so changes to that list show after
		// notifyDataSetChanged.
		mAdapter = new NewsListAdapterStandaloneArticle(getApplicationContext(), null, articles, null, false, false, false);
		articleListView.setAdapter(mAdapter);

	}

	private void displayArticle(Article article) {
		fragmentArticle = FragmentArticleStandalone.newInstance(article.getId(), article, getArticleTextSize());
		// Adding to the back stack lets back return to the list, and the tag lets onCreate find
		// the fragment after recreation.
		getFragmentManager().beginTransaction().replace(R.id.fragment_article_standalone_placeholder, fragmentArticle, SAVED_ARTICLE_FRAGMENT_TAG).addToBackStack(SAVED_ARTICLE_FRAGMENT_TAG).commit();
	}
	
	@Override
	public void onArticleRetrieverRespond(Article data) {
		// Replaces the stored entry with the retrieved article under the same id.
		savedArticles.put(data.getId(), data);
	}

	@Override
	public void onArticleRetrieverError() {
	}

	private class SavedArticleClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SavedArticlesManager.trackActionArticleOpened(getApplicationContext());
			articleListView.setVisibility(View.GONE);
			// The row id is used as the map key, so the adapter's item ids must match the article
			// ids in savedArticles.
			Article articleToDisplay = (Article) savedArticles.get(id);
			displayArticle(articleToDisplay);
		}
	}

	private class SwipeSavedArticlesListener implements SwipeDismissListViewTouchListener.DismissCallbacks {
		@Override
		public boolean canDismiss(int position) {
			return true;
		}

		@Override
		public void onDismiss(ListView listView, int[] reverseSortedPositions) {

			// Positions arrive in descending order, so removing one index never shifts a lower one
			// still to be removed; with [5, 2], index 5 goes first and index 2 still points at the
			// right row.
			for (int i = 0; i < reverseSortedPositions.length; i++) {
				int position = reverseSortedPositions[i];

				// Only the first, highest-positioned item is offered for undo.
				if (i == 0) {
					undoListener.setItem((Article) articles.get(position), position);
					snackBarView.show("DELETED:  " + ((Article) articles.get(position)).getTitle(), "UNDO");
				}

				savedArticles.remove(articles.get(position).getId());
				articles.remove(position);

				SavedArticlesManager.trackActionUnsaved(getApplicationContext());
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private class NewSavedArticlesRetriever implements ContentRetrievalListener<Content[]> {

		@Override
		public void onResponse(Content[] data) {

			// An empty or null feed shows an error dialog, and the code still goes on to build the
			// map and list from data.
			if (data == null || data.length == 0) {
				// the feed is empty
				showErrorDialogWithException(new EmptySavedArticlesFeedException());
			}

			savedArticles = SavedArticles.getInstance(data);
			articles = savedArticles.toReverseArrayList();
			setArticleListViewAdapter();
			isSavedArticlesSpaceAvailable();
		}

		@Override
		public void onError(Exception e) {
			showErrorDialogWithException(e);
		}
	}

	private class UndoListener implements SnackBar.OnMessageClickListener {
		private int position;
		private Article article;

		public void setItem(Article article, int position) {
			this.article = article;
			this.position = position;
			snackBarView.next();
		}

		@Override
		public void onMessageClick(Parcelable token) {
			// Reinserts at the old index if the list is still long enough, otherwise appends; an
			// item from index 5 in a list now of size 3 goes to the end.
			if (position < articles.size()) {
				articles.add(position, article);
			} else {
				articles.add(article);
			}
			savedArticles.put(article.getId(), article);
			mAdapter.notifyDataSetChanged();

			SavedArticlesManager.trackActionSaved(getApplicationContext());
		}

		@Override
		public void snackComplete() {}
	}

	private boolean isSavedArticlesSpaceAvailable() {
		boolean retValue = false;
		
		// With a limit of 50, a size of 49 returns true; a size of 50 returns false and shows the
		// toast.
		if (savedArticles.size() < getResources().getInteger(R.integer.maxSavedArticles)) {
			retValue = true;
		}

		if (!retValue) {
			Toast.makeText(getApplicationContext(), "You have reached the maximum " + getResources().getInteger(R.integer.maxSavedArticles) + " saved articles. We cannot save more until you remove some.", Toast.LENGTH_LONG).show();
		}

		return retValue;
	}
}
