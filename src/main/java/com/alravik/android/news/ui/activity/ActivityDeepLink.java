/*
 * Resolves an incoming link and forwards it to the matching screen. handleIntent first relaunches
 * this activity in a fresh task with the link moved from the intent data into the DEEP_LINK extra.
 * The second pass either converts an android-app link directly or sends a header request whose
 * Location header, when present, replaces the link. displayContent(String) then tries a numeric
 * article id, then a navigation module built from the path segments, and otherwise opens the link
 * in ActivityBreakingNews. Loaded content is routed by type in displayContent(Content). The url
 * field carries the link between these steps and is passed on as the DEEP_LINK extra.
 */
package com.alravik.android.news.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.HeaderRequest;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.utils.NavigationUtils;
import com.alravik.android.exceptions.NoNetworkConnectionException;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ErrorMessageUtility;
import com.alravik.android.news.utils.NewsUiHelper;
import com.alravik.android.news.utils.UrlProducer;
import com.alravik.android.news.utils.UtilGallery;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * This activity will handle all of our deep link needs for the app.  It will redirect the deep link
 * to the appropriate activity.
 * The link is read from the intent data or from the extra StringTags.DEEP_LINK.
 */
public class ActivityDeepLink extends BaseActivity {

	// prefix for reporting analytic data
	private static final String PREFIX = "appindexing";
	
	// cached configured web site url
	private String webSite;

	// magic extra URL to track deeplink processing
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ApplicationConfiguration appConfig = ApplicationConfiguration.getAppConfig(this);
		// parseNavModule compares this against the link's host; when it is null, any host is
		// accepted.
		webSite = appConfig.getWebsite();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, not only on creation, so the intent is handled again whenever
		// the activity becomes visible.
		handleIntent(getIntent());
	}

    @Override
    public void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// The new intent is handled directly; getIntent still returns the one the activity was
    	// started with.
    	handleIntent(intent);
    }
    
    private void handleIntent(Intent activityIntent) {
        // Data is present only on the first pass, for a link coming from outside. The relaunched
        // intent carries the link as an extra instead.
        url = activityIntent.getDataString();
  

        if (url != null) { 
			Intent intent = new Intent(this, ActivityDeepLink.class);
			intent.putExtra(StringTags.DEEP_LINK, url);
			// relaunch in a fresh task with the link passed as an extra
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
        }
        else {
	        url = activityIntent.getStringExtra(StringTags.DEEP_LINK);
	
	        if (url != null) {
	        	ensureRemoteConfigLoaded();
	    		// android-app links are converted by UrlProducer and routed without any network
	    		// request.
	    		if (url.startsWith("android-app://")) {
	    			displayContent(UrlProducer.dereferenceAppSchemeUrl(url));
	    		}
	    		else {
	    			// Other links go through a header request, and ShortUrlListener continues the
	    			// routing when it answers.
	    			HeaderRequest request = new HeaderRequest (url, new ShortUrlListener(this));
	    			request.submit();
	    		}
	        } else {
	        	// With neither data nor an extra there is nothing to route; the dialog's button
	        	// closes this activity through errorDialogFragmentButtonClicked.
	        	defaultErrorDialog();
	        }
        }
    }


	@Override
	protected ActivityUpBehavior getActivityNavType() {
		return ActivityUpBehavior.BACK;
	}

	@Override
	public void errorDialogFragmentButtonClicked(ErrorMessageUtility.ButtonType type) {
		// Calling finish first makes dismissing any error dialog close this routing screen.
		finish();
		super.errorDialogFragmentButtonClicked(type);
	}


	private void displayContent(String url) {
		long articleId = parseArticleId(url);
		if (articleId!=0L) {
			NewsContent.loadContent(UrlProducer.produceIndividualArticleUrl(this, Long.toString(articleId)),
					new ContentListener(this));	
		}
		else {
			NavModule navModule = parseNavModule(url);
			if (navModule!=null) {
				displayFront(navModule);
			} else {
				// The resolved link is stored so that the browser fallback opens it rather than
				// the link first received.
				this.url = url;
				displayInBrowser();
			}
		}
	}


	private NavModule determineNavModule(String moduleName, String sectionName)
	{
		Navigation nav = NewsContent.getNavigation(getApplicationContext(), R.raw.nav_config);
		NavModule result = null;

		// A link with no path segments resolves to the first section's headlines.
		if (moduleName==null)
		{
			result = NavigationUtils.getFirstNavSectionHeadlines(getApplicationContext(), R.raw.nav_config, null);
		} else {
			NavModule navModule = nav.getModuleByName(moduleName);
			if (navModule != null) {
				// When a section name is given, the module is accepted only if its parent has that
				// name; otherwise the result stays null.
				if (sectionName!=null) {
					NavModule parent = navModule.getParent();
					if (parent!=null && parent.getName().equals(sectionName)) {
						result = navModule;
					}
				} else {
					result = navModule;
					// A folder module named on its own resolves to its top-headlines module.
					if (result.getNavigationType()==NavModule.NavType.FOLDER) {
						result = result.getTopHeadlines();
					}
				}
			}
		}
		
		return result;
	}

	private long parseArticleId(String url) {
		long result = 0L;
		
		String[] split = url.split("/");
		// The scan runs from the last segment backward. Segments of four characters or fewer are
		// skipped even when numeric, for example "1234", and so are segments that fail to parse.
		// If no segment qualifies, the result is 0, which displayContent treats as "not an
		// article".
		for (int i = split.length - 1; i >= 0; i--) {
			String item = split[i];
			try {
				if (item.length() > 4) {
					result = Long.parseLong(item);
					break;
				}
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}
	
	private NavModule parseNavModule(String url) {
		NavModule result = null;
		
		Uri uri = Uri.parse(url);
		
		// The path is only mapped onto navigation when the host matches the configured website or
		// no website is configured.
		if (webSite==null || webSite.equals(uri.getHost())) {
			List<String> pathSegments = uri.getPathSegments();
			int count = pathSegments.size();
			// Only paths of one or two segments are mapped. "/sports/football" gives section
			// "sports" and module "football", and "/sports" gives module "sports" with no section.
			// Longer paths return null, so the link goes to the browser.
			if (count<=2) {
				String moduleName = (count>0)?pathSegments.get(count-1):null;
				String sectionName = (count>1)?pathSegments.get(count-2):null;
				
				result = determineNavModule(moduleName, sectionName);
			}
		}
		return result;
	}

	/**
	 * Reroutes the intent to the appropriate activity on our system. In the case that that there is no content
	 * for the specified url, it will simply open up the mobile web browser.
	 *
	 */
	private void displayContent(Content content) {
		Intent intent = null;
		String description = null;
		
		// Content types not listed fall to default and leave intent null, so the link opens in the
		// browser instead.
		switch (content.getContentType()) {
		case TEXT:
			Article article = (Article) content;
			description = article.getTitle();
			intent = new Intent (this,ActivityBreakingNews.class);
			intent.putExtra(StringTags.ARTICLE_ID,content.getId());
			break;
		case VIDEO:
			Video video = (Video) content;
			description = video.getTitle();
			AnalyticsUtility.trackVideo(video, false, -1, PREFIX, getApplicationContext());		
			intent = NewsUiHelper.getEmbeddedVideoActivityIntent(this, video, null);
			break;
		case IMAGE:
			Image image = (Image) content;
			description = image.getTitle();
			AnalyticsUtility.trackPhoto(image.getCrop("4_3"), getApplicationContext(), image, PREFIX);
			intent = NewsUiHelper.getEnlargedPhotoActivityIntent(image, this);
			break;
		case PHOTOS:
			AssetGallery assetGallery = (AssetGallery) content;
			description = assetGallery.getTitle();
			intent = UtilGallery.getFullscreenGalleryIntent(this, assetGallery.getId() , 0L, assetGallery.getCst(), assetGallery.getSsts().getSection());
			break;
		default:
			break;
		}
		
		
		if (intent != null) {
			// This is the url field, which holds the link as it arrived in the extra rather than a
			// Location target resolved from it.
			intent.putExtra(StringTags.DEEP_LINK, url);
			intent.putExtra(StringTags.DEEP_LINK_TITLE, description);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// finish keeps this routing screen out of the back stack.
			finish();
		} else {
			displayInBrowser();
		}
	}
	
	private void displayFront(NavModule navModule) {
		Intent intent = new Intent(this, ActivityNewsAccess.class);
		// The module must have a parent here, because its name becomes the SECTION extra.
		intent.putExtra(StringTags.SECTION, navModule.getParent().getName());
		intent.putExtra(StringTags.MODULE, navModule.getName());
		intent.putExtra(StringTags.DEEP_LINK, url);
		intent.putExtra(StringTags.DEEP_LINK_TITLE, navModule.getDisplayName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}


	private void displayInBrowser() {
		// The browser fallback is ActivityBreakingNews given the link in the URL extra.
		Intent intent = new Intent (this, ActivityBreakingNews.class);
		intent.putExtra(StringTags.URL, url);
		intent.putExtra(StringTags.DEEP_LINK, url);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
	
	private void errorResponse(Exception error) {
		// do we have network?
		if (error instanceof NoNetworkConnectionException) {
			showErrorDialogWithException(error);
		} else {
			displayInBrowser();
		}
	}


	private void defaultErrorDialog() {
		// An empty exception lets the base class show its generic error message.
		showErrorDialogWithException(new Exception());
	}

	/**
	 * Holds the activity through a weak reference so a pending request does not keep it alive. A
	 * callback that arrives after the activity has been collected is dropped.
	 */
	private static class ShortUrlListener implements ContentRetrievalListener<Map<String, String>> {

		WeakReference<ActivityDeepLink> ref;
		
		public ShortUrlListener(ActivityDeepLink activity) {
			ref = new WeakReference<ActivityDeepLink>(activity);
		}
		
		@Override
		public void onResponse(Map<String, String> response) {
			ActivityDeepLink activity = ref.get();
			if (activity!=null) {
				// for not short urls, process URL as is.
				String url = null;
				// A Location header means the link redirected, so its target is routed; otherwise
				// the original link in the field is routed as-is.
				if (response != null)
					url = response.get("Location");
	
				if (url == null) {
					activity.displayContent(activity.url);
				} else {
					activity.displayContent(url);
				}
			}
		}

		@Override
		public void onError(Exception error) {
			ActivityDeepLink activity = ref.get();
			if (activity!=null) {
				activity.errorResponse(error);
			}
		}

	}

	/*
	 * handle the content callbacks.
	 */
	private static class ContentListener implements ContentRetrievalListener<Content> {
		
		/**
		 * Uses the same weak-reference pattern for the article load started from
		 * displayContent(String).
		 */
		WeakReference<ActivityDeepLink> ref;
		
		public ContentListener(ActivityDeepLink activity) {
			ref = new WeakReference<ActivityDeepLink>(activity);
		}
		
		@Override
		public void onResponse(Content response) {
			ActivityDeepLink activity = ref.get();
			if (activity!=null) {
				activity.displayContent(response);
			}
		}

		@Override
		public void onError(Exception error) {
			ActivityDeepLink activity = ref.get();
			if (activity!=null) {
				activity.errorResponse(error);
			}
		}
	}
}
