package com.alravik.android.content.news.articles;

import android.content.Context;

import com.alravik.android.content.CachingJacksonRequest;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.CancelableVolleyRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.ContentRetriever.CachePolicy;
import com.alravik.android.content.ObjectCache;
import com.alravik.android.content.RawRequest;
import com.alravik.android.content.ResourceRequest;
import com.alravik.android.content.Transformer;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.nav.impl.NavigationImpl;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.BreakingNewsFeed;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.ContentFeed;
import com.alravik.android.content.news.articles.entities.GalleryFeed;
import com.alravik.android.content.news.articles.entities.MicroFeed;
import com.alravik.android.content.news.articles.impl.AssetImpl;
import com.alravik.android.content.news.articles.impl.BreakingNewsFeedImpl;
import com.alravik.android.content.news.articles.impl.ContentAnnotation;
import com.alravik.android.content.news.articles.impl.ContentFeedImpl;
import com.alravik.android.content.news.articles.impl.ContentItems;
import com.alravik.android.content.news.articles.impl.GalleryFeedImpl;
import com.alravik.android.content.news.articles.impl.MicroFeedImpl;
import com.alravik.android.content.news.articles.impl.TextContent;
import com.alravik.android.exceptions.InvalidEntityException;

/**
 * Facade class for interacting with all news content.
 * 
 */

public class NewsContent {

	// the url for navigation config
	private static String navConfigUrl;
	
	// default nav config string
	private static final String DEFAULT_NAV_CONFIG_KEY = "app://default_nav_config";
	
	// cache intervals
	private static final long FIVE_MINUTES = 5 * 60 * 1000L;

	/**
	 * Should be called before any other methods of NewsContent.
	 */
	public static void init() {
		// add annotation to content
		ContentRetriever.addAnnotation(Content.class, ContentAnnotation.class);
	}

	/**
	 * Has the navigation been retrieved and cached?
	 */
	public static boolean isNavConfigCached() {
		// The key must be chosen exactly as in getNavigation, or this check looks at a different
		// cache entry.
		String target = DEFAULT_NAV_CONFIG_KEY;
		if (navConfigUrl != null) {
			target = navConfigUrl;
		}
		boolean navCached = false;
		CachingJacksonRequest<Navigation, Navigation> request = new CachingJacksonRequest.Builder<Navigation, Navigation>(target, NavigationImpl.class)
			.build();
		// The builder has no caching or listener, so this is a pure cache read and never a network
		// call.
		Navigation result = request.getCachedObject();
		if (result != null) {
			navCached = true;
		}
		return navCached;
	}

	/**
	 * Gets the navigation element to specify for the application in question.
	 * Returns the cached navigation, or falls back to the raw resource. Use from onCreate if you want to be guaranteed to have a non-null menu result at the current time.
	 */
	public static Navigation getNavigation(Context context, int resId, Transformer<Navigation, Navigation> navigationTransformer) {
		
		Navigation result = null;
		
		// navConfig is EITHER the default nav config or the nav config url
		String navConfig = DEFAULT_NAV_CONFIG_KEY;
		if (navConfigUrl != null) {
			navConfig = navConfigUrl;
		}
		
		// The transformer is attached here so a cached result comes back transformed. The
		// raw-resource path below has to apply it by hand.
		CachingJacksonRequest<Navigation, Navigation> navCacheRequest = new CachingJacksonRequest.Builder<Navigation, Navigation>(navConfig, NavigationImpl.class)
			.withTransformer(NavigationImpl.class, navigationTransformer)
			.build();

		// get object from memory cache, then try disk cache
		result = navCacheRequest.getCachedObject();
		
		if (result == null) {		
			// nothing cached, so load the local raw resource
			// this one hasn't been transformed, so apply the transformer here.
			ResourceRequest<NavigationImpl> resourceRequest = new ResourceRequest<NavigationImpl>();
	        // resId must name a raw resource holding navigation JSON. An unknown id makes
	        // openRawResource throw.
	        NavigationImpl localNav = resourceRequest.load(context.getResources().openRawResource(resId), NavigationImpl.class);
	        if (navigationTransformer != null) {
		        try {
					// The cast requires the transformer to return a NavigationImpl; any other
					// Navigation type throws ClassCastException. On InvalidEntityException the
					// untransformed copy is kept, so callers still get a non-null menu.
					localNav = (NavigationImpl) navigationTransformer.transform(localNav);
				} catch (InvalidEntityException e) {
					// keep the untransformed navigation
				}
	        }
	        // Stored under the same key the cache lookup above was built with.
	        ObjectCache.addEntry(navConfig, localNav);
	        result = localNav;
		}
		
		return result;
	}
	
	public static Navigation getNavigation(Context context, int resId) {
		return getNavigation(context, resId, null);
	}

	/**
	 * Refreshes the nav from the nav config url.
	 */
	public static CancelableRequest loadNav(Context context, ContentRetrievalListener<Navigation> listener, int resId, Transformer<Navigation, Navigation> navigationTransformer) {
		// Unlike getNavigation there is no default key to fall back to here, because refreshing
		// needs a real URL.
		if (navConfigUrl == null) {
			throw new IllegalArgumentException("loadNav called without first calling setNavConfigUrl");
		}		
		// REFRESH with a Long.MAX_VALUE interval. The transformer is attached so the refreshed
		// copy goes through the same transform as getNavigation.
		CachingJacksonRequest<Navigation, Navigation> request = new CachingJacksonRequest.Builder<Navigation, Navigation>(navConfigUrl, NavigationImpl.class)
		        .withCaching(ContentRetriever.CachePolicy.REFRESH, Long.MAX_VALUE)
		        .withListener(listener)
		        .withTransformer(NavigationImpl.class, navigationTransformer)
		        .build();
		request.submit();
        return new CancelableVolleyRequest(request);
	}
	
	public static CancelableRequest loadNav(Context context, ContentRetrievalListener<Navigation> listener, int resId) {
		return loadNav(context, listener, resId, null);
	}
	
	/**
	 * This also changes the key used by isNavConfigCached and getNavigation. After it is set,
	 * those look up the URL key instead of the default key.
	 */
	public static void setNavConfigUrl(String nav) {
		NewsContent.navConfigUrl = nav;
	}
	
	/**
		 * Loads articles for the supplied url.
		 */
		public static CancelableRequest loadArticles(String url, CachePolicy cachePolicy, ContentRetrievalListener<ContentFeed> listener) {
			CancelableRequest result = null;
	
			CachingJacksonRequest<ContentFeed, ContentFeed> request = new CachingJacksonRequest.Builder<ContentFeed, ContentFeed>(url, ContentFeedImpl.class)
		    	.withCaching(cachePolicy, FIVE_MINUTES)
		    	.withListener(listener)
		    	.build();
	
			request.submit();
	
			result = new CancelableVolleyRequest(request);
	
			return result;
		}

		public static CancelableRequest loadTrendingArticles(String url, CachePolicy cachePolicy, ContentRetrievalListener<ContentItems> listener) {
			CancelableRequest result = null;
	
			CachingJacksonRequest<ContentItems, ContentItems> request = new CachingJacksonRequest.Builder<ContentItems, ContentItems>(url, ContentItems.class)
		    	.withCaching(cachePolicy, FIVE_MINUTES)
		    	.withListener(listener)
		    	.build();
	
			request.submit();
	
			result = new CancelableVolleyRequest(request);
	
			return result;
		}
	
		/**
		 * Calls the listener with the cached version of the object, if available; otherwise asynchronously fetches the feed from the server & calls the listener with that.
		 */
		public static CancelableRequest loadArticlesFavorCache(String url, ContentRetrievalListener<ContentFeed> listener) {
	        CachingJacksonRequest<ContentFeed, ContentFeed> request = new CachingJacksonRequest.Builder<ContentFeed, ContentFeed>(url, ContentFeedImpl.class)
	            .withCaching(ContentRetriever.CachePolicy.REFRESH, FIVE_MINUTES)
	            .withListener(listener)
	            .build();
	
	        // On a hit the listener is called synchronously on the calling thread and nothing is
	        // submitted, so the returned wrapper holds a request that never ran. The listener must
	        // be non-null on this path.
	        ContentFeed cachedResult = request.getCachedObject();
	        if(cachedResult != null) {
	            listener.onResponse(cachedResult);
	        } else {
	            request.submit();
	        }
	
	        return new CancelableVolleyRequest(request);
	    }
	
		/**
		 * Fetches a feed without creating objects.
		 */
		public static CancelableRequest cacheArticles(String url, CachePolicy cachePolicy, ContentRetrievalListener<byte[]> listener) {
			// Delivers raw bytes to the listener; no entity is parsed.
			RawRequest request = new RawRequest(url, cachePolicy, FIVE_MINUTES, listener);
			request.submit();
			return new CancelableVolleyRequest(request);
		}
	
		/**
		 * Gets articles for the supplied url, synchronously from memory or disk cache (does not go to server).
		 */
		public static ContentFeed getArticles(String url) {
			ContentFeed result = null;
			CachingJacksonRequest<ContentFeed, ContentFeed> request = new CachingJacksonRequest.Builder<ContentFeed, ContentFeed>(url, ContentFeedImpl.class)
				.build();
			result = request.getCachedObject();
			return result;
	    }

		/**
		 * Loads an individual article.
		 */
		public static CancelableRequest loadIndividualArticle(String url, CachePolicy cachePolicy, ContentRetrievalListener<Article> listener) {
			CancelableRequest result = null;
			// Articles pass a zero cache interval together with the caller's policy, unlike the
			// five-minute feeds.
			CachingJacksonRequest<Article, Article> request = new CachingJacksonRequest.Builder<Article, Article>(url, TextContent.class)
				.withCaching(cachePolicy, 0)
				.withListener(listener)
				.build();
	
			request.submit();
	
			result = new CancelableVolleyRequest(request);
	
			return result;
		}
	
	   public static CancelableRequest loadVideoPlaylist(String url, CachePolicy cachePolicy, ContentRetrievalListener<Asset> listener) {
	        CancelableRequest result = null;
	        CachingJacksonRequest<Asset, Asset> request = new CachingJacksonRequest.Builder<Asset, Asset>(url, AssetImpl.class)
	            .withCaching(cachePolicy, 0)
	            .withListener(listener)
	            .build();
	
	        request.submit();
	
	        result = new CancelableVolleyRequest(request);
	
	        return result;
	        
	    }
		
	
		/**
		 * Gets an individual article, synchronously.
		 */
		public static Article getIndividualArticle(String url) {
			Article result = null;
			CachingJacksonRequest<Article, Article> request = new CachingJacksonRequest.Builder<Article, Article>(url, TextContent.class)
				.build();
			result = request.getCachedObject();
			return result;
		}
	
	
		/**
		 * Loads the micro article info.
		 */
		public static CancelableRequest loadMicroArticles(String url, CachePolicy cachePolicy, ContentRetrievalListener<MicroFeed> listener) {
			CancelableRequest result = null;
	
			// 3 * FIVE_MINUTES = 900000 ms, a fifteen-minute window.
			CachingJacksonRequest<MicroFeed, MicroFeed> request = new CachingJacksonRequest.Builder<MicroFeed, MicroFeed>(url, MicroFeedImpl.class)
		    	.withCaching(cachePolicy, FIVE_MINUTES * 3)
		    	.withListener(listener)
		    	.build();
	
			request.submit();
	
			result = new CancelableVolleyRequest(request);
	
			return result;
		}
	
		/**
		 * Loads all the breaking news items.
		 */
		public static CancelableRequest loadBreakingNews(String url, ContentRetrievalListener<BreakingNewsFeed> listener) {
			CancelableRequest result = null;
	
	        // The policy is fixed to STRICT_FRESHNESS; callers cannot relax it.
	        CachingJacksonRequest<BreakingNewsFeed, BreakingNewsFeed> request = new CachingJacksonRequest.Builder<BreakingNewsFeed, BreakingNewsFeed>(url, BreakingNewsFeedImpl.class)
	            .withCaching(ContentRetriever.CachePolicy.STRICT_FRESHNESS, FIVE_MINUTES)
	            .withListener(listener)
	            .build();
	
	        request.submit();
	
	        result = new CancelableVolleyRequest(request);
	
	        return result;
	    }
	
		/**
		 * Gets all the breaking news items from the cache.
		 */
		public static BreakingNewsFeed getBreakingNews(String url) {
	
			BreakingNewsFeed result = null;
	
	        CachingJacksonRequest<BreakingNewsFeed, BreakingNewsFeed> request = new CachingJacksonRequest.Builder<BreakingNewsFeed, BreakingNewsFeed>(url, BreakingNewsFeedImpl.class)
	            .build();
	
	        result = request.getCachedObject();
	
	        return result;
	
	    }
	
	
		/**
		 * Loads gallery articles for the supplied url.
		 */
		public static CancelableRequest loadGallery(String url, CachePolicy cachePolicy, ContentRetrievalListener<GalleryFeed> listener) {
			CancelableRequest result = null;
	
			CachingJacksonRequest<GalleryFeed, GalleryFeed> request = new CachingJacksonRequest.Builder<GalleryFeed, GalleryFeed>(url, GalleryFeedImpl.class)
		    	.withCaching(cachePolicy, FIVE_MINUTES)
		    	.withListener(listener)
		    	.build();
	
			request.submit();
	
			result = new CancelableVolleyRequest(request);
	
			return result;
		}
	
	
		/**
		 * Loads a set of content items. Useful for local notifications.
		 */
		public static CancelableRequest loadContentArray(String url, ContentRetrievalListener<Content[]> listener) {
			// Content is an interface type. init() registers the annotation for it, which is why
			// init() must run before this.
			CachingJacksonRequest<Content[], Content[]> request = new CachingJacksonRequest.Builder<Content[], Content[]>(url, Content[].class)
		    	.withCaching(ContentRetriever.CachePolicy.STRICT_FRESHNESS, Long.MAX_VALUE)
		    	.withListener(listener)
		    	.build();
			request.submit();
			return new CancelableVolleyRequest(request);
		}
	
		/**
		 * Returns a cached version of the array of Content items sought for the url provided.
		 */
		public static Content [] getContentArray(String url) {
			Content[] result = null;
			CachingJacksonRequest<Content[], Content[]> request = new CachingJacksonRequest.Builder<Content[], Content[]>(url, Content[].class)
		    	.build();
			result = request.getCachedObject();
			return result;
		}
	
		/**
		 * Takes Content[] and caches it at the url provided. Writes to the disk cache only if writeToDisk is set.
		 */
		public static void putContentArray(String url, Content [] array, boolean writeToDisk) {
			CachingJacksonRequest.putCachedObject(url, array, writeToDisk);
		}
	
		/**
		 * Loads a single content item.
		 */
		public static CancelableRequest loadContent(String url, ContentRetrievalListener<Content> listener) {
			// Same STRICT_FRESHNESS and Long.MAX_VALUE window as loadContentArray. It parses
			// straight into the Content interface, so it also depends on init().
			CachingJacksonRequest<Content, Content> request = new CachingJacksonRequest.Builder<Content, Content>(url, Content.class)
		    	.withCaching(ContentRetriever.CachePolicy.STRICT_FRESHNESS, Long.MAX_VALUE)
		    	.withListener(listener)
		    	.build();
			request.submit();
			return new CancelableVolleyRequest(request);
		}
}
