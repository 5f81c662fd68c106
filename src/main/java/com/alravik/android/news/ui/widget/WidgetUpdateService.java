/*
 * Refreshes the articles behind home-screen widgets: each start intent names a nav section and a
 * widget id, and a FeedPreloader loads that section's top headlines and then a thumbnail for each
 * article. When every thumbnail request of a section has answered, a WIDGET_DONE_UPDATING
 * broadcast carries the section name and widget id back. When the feed fails, a did-not-finish
 * broadcast carries the widget id. Finished and failed preloaders are removed from a shared list,
 * and the service stops itself once that list is empty, so several widgets can refresh at the same
 * time.
 */
package com.alravik.android.news.ui.widget;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.ImageRetriever;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.ContentFeed;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.activity.ActivityNews;
import com.alravik.android.news.utils.NewsUiHelper;
import com.alravik.android.news.utils.UrlProducer;

import java.util.ArrayList;
import java.util.List;

public class WidgetUpdateService extends Service {
	public static final String WIDGET_DONE_UPDATING = "WIDGET_DONE_UPDATING";

	private static final String LOGGING_TAG = WidgetUpdateService.class.getSimpleName();

	/**
	 * Preloaders still in flight; stopSelfIfDone stops the service only when this list is empty,
	 * and onDestroy cancels what remains in it.
	 */
	private ArrayList<FeedPreloader> sectionPreloaders = new ArrayList<FeedPreloader>();

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		NavModule section = null;
		int widgetId = 0;

		Bundle b = intent.getExtras();
		if (b != null) {
			// The section name is resolved against the nav config raw resource; a missing widgetId
			// extra reads as 0.
			section = NewsContent.getNavigation(getApplicationContext(), R.raw.nav_config, null).getModuleByName(b.getString("sectionIdName"));
			widgetId = b.getInt("widgetId");

		}

		// The section is null when there are no extras or the name matches no nav module. Either
		// way no broadcast is sent, and the service stops unless other loads are still running.
		if (section == null) {
			Toast.makeText(this, "There was an error retrieving articles for widget", Toast.LENGTH_LONG).show();
			Log.e(LOGGING_TAG, "section is NULL, stopping service");
			stopSelfIfDone();
			// A successful start returns START_REDELIVER_INTENT below, so if the process is killed
			// mid-refresh the intent is delivered again and the load restarts.
			return Service.START_STICKY_COMPATIBILITY;
		} else {
			Log.v(LOGGING_TAG, "onStartCommand(): refreshing articles for section " + section.getDisplayName() + " and widgetID = " + widgetId);
			// start() returns the preloader itself so it can be created, started and tracked in
			// one expression.
			sectionPreloaders.add(new FeedPreloader(section, widgetId).start());
		}

		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {

		Log.v(LOGGING_TAG, "onDestroy() - canceling any pending article requests");

		// stop any running requests, cause we are going to die off
		cancelRequests();

		super.onDestroy();
	}

	/**
	 * Cancels both the feed request and the image requests of every loader and forgets them, but
	 * does not stop the service.
	 */
	public void cancelRequests() {
		for (FeedPreloader loader : sectionPreloaders) {
			loader.cancel();
		}

		sectionPreloaders.clear();
	}

	private class FeedPreloader {

		private ArrayList<CancelableRequest> imageRequests = new ArrayList<CancelableRequest>();
		private CancelableRequest activeRequest;

		private ArticlesRetrievalListener articlesListener = new ArticlesRetrievalListener();
		private ImageRetrievalListener imageListener = new ImageRetrievalListener();

		private NavModule section;
		private int widgetId;

		/**
		 * Thumbnail requests still waiting for a callback; handleBitmap counts it down on success
		 * and on error alike.
		 */
		private int imageRequestCounter;

		public FeedPreloader(NavModule section, int widgetId) {
			this.section = section;
			this.widgetId = widgetId;
		}

		public NavModule getSection() {
			return section;
		}

		public int getWidgetId() {
			return widgetId;
		}

		/**
		 * Cancels any earlier feed request first, so at most one feed callback per preloader is
		 * pending; STRICT_FRESHNESS is passed to the retriever as the cache policy.
		 */
		public FeedPreloader start() {
			// stop any running requests, cause we are going to send a new
			// request
			if (activeRequest != null) {
				activeRequest.cancel();
			}

			Log.v(LOGGING_TAG, "loading articles for section " + section.getName());
			String url = UrlProducer.produceApiArticlesUrl(getApplicationContext(), section.getTopHeadlines());
			activeRequest = NewsContent.loadArticles(url, ContentRetriever.CachePolicy.STRICT_FRESHNESS, articlesListener);
			return this;
		}

		public void cancel() {

			if (activeRequest != null) {
				activeRequest.cancel();
			}
			activeRequest = null;

			for (CancelableRequest request : imageRequests) {
				request.cancel();
			}
			imageRequests.clear();
		}

		public void handleArticles(ContentFeed articles) {

			// The feed must hold more than one item: a feed with exactly one item is handled as a
			// failure, the same as a null or empty feed.
			if ((articles != null) && (articles.getContents() != null) && (articles.getContents().size() > 1)) {

				// get list of articles
				List<Content> articleList = articles.getContents();
				// grab only article content that matches type
				articleList = NewsUiHelper.filterHeadlines(articleList, ActivityNews.NEWS_LIST_ALLOWED_TYPES);
				// keep only content types allowed in the details view
				articleList = NewsUiHelper.filterHeadlines(articleList, ActivityNews.NEWS_DETAILS_ALLOWED_TYPES);

				List<String> imageUrls = new ArrayList<String>();
				for (int i = 0; i < articleList.size(); i++) {
					// Each item left after both type filters is cast to Article to reach its
					// thumbnail asset.
					Article a = (Article) articleList.get(i);

					Asset mainImage = a.getThumbnailAsset();

					if (mainImage != null) {
						String url = NewsUiHelper.get4x3ImageUrl(mainImage);
						Log.v(LOGGING_TAG, "grabbing FirstImageURL for index " + i + "  : url = " + url);
						if (url != null) {
							imageUrls.add(url);
							// All URLs are counted before the first image load starts, so a
							// callback that arrives during the load loop cannot drive the counter
							// to zero early; with 3 URLs the counter is 3 and the third callback
							// completes the download.
							imageRequestCounter++;
						}
					}
				}

				// Load the images
				for (String url : imageUrls) {
					// Images are requested at 140 by 105 pixels, matching the 4:3 URL chosen
					// above.
					imageRequests.add(ImageRetriever.loadImage(url, 140, 105, imageListener));
				}
				// With no thumbnails no image callback will ever arrive, so completion is
				// signalled here.
				if (imageUrls.isEmpty()) {
					downloadComplete(this);
				}
			} else {
				Log.e(LOGGING_TAG, "WidgetArticlesRestClientResponseHandle:, received a callback, but articles contents were empty");
				downloadFailed(this);
			}
		}

		public void handleBitmap(Bitmap bitmap) {

			// The guard keeps the counter from going below zero if extra callbacks arrive.
			if (imageRequestCounter > 0)
				imageRequestCounter--;

			if (imageRequestCounter == 0) {
				downloadComplete(this);
			}
		}

		public void handleError(Exception e) {
			// Pending requests are cancelled before the loader is reported as failed and removed.
			cancel();
			downloadFailed(this);
		}

		private class ImageRetrievalListener implements ContentRetrievalListener<Bitmap> {
			@Override
			public void onResponse(Bitmap data) {
				handleBitmap(data);
			}

			@Override
			public void onError(Exception e) {
				// A failed thumbnail still counts as answered, so one bad image does not keep the
				// widget from updating.
				handleBitmap(null);
			}
		}

		private class ArticlesRetrievalListener implements ContentRetrievalListener<ContentFeed> {
			@Override
			public void onResponse(ContentFeed data) {
				handleArticles(data);
			}

			@Override
			public void onError(Exception e) {
				handleError(e);
			}
		}
	}

	private void downloadComplete(FeedPreloader loader) {
		// send notification to widget that we are done
		Intent intenter = new Intent();
		intenter.setAction(WIDGET_DONE_UPDATING);

		// put section and widget id in bundle and send in intent
		Bundle b = new Bundle();
		b.putString("sectionIdName", loader.getSection().getName());
		b.putInt("widgetId", loader.getWidgetId());
		intenter.putExtras(b);

		// send broadcast to update widget
		sendBroadcast(intenter);

		Log.v(LOGGING_TAG, "Received signal that all images are downloaded for section = " + loader.getSection().getName() + ". Going to stopSelf now");

		// Removing the loader before the check lets the last one to finish stop the service.
		sectionPreloaders.remove(loader);

		stopSelfIfDone();
	}

	private void downloadFailed(FeedPreloader loader) {
		Log.e(LOGGING_TAG, "EXCEPTION: There was an error retrieving news for widget section = " + ". going to send broadcast that this request is done");

		Intent broadcastIntent = new Intent();
		// The failure broadcast uses the widget provider's action and carries only the widget id,
		// not the section.
		broadcastIntent.setAction(USATodayWidgetProvider.WIDGET_SERVICE_DID_NOT_FINISH);
		broadcastIntent.putExtra("widgetId", loader.getWidgetId());
		sendBroadcast(broadcastIntent);

		sectionPreloaders.remove(loader);

		stopSelfIfDone();

	}

	private void stopSelfIfDone() {

		// Called after every removal and after a rejected start, so the service stays alive while
		// any other widget's load is running.
		if (sectionPreloaders.size() < 1) {
			stopSelf();
		}
	}
}
