/*
 * Runs a home-screen widget that shows one headline at a time from a configured news section, with
 * a button that steps to the next article. onUpdate reads each widget's section name from shared
 * preferences and builds its views on a background thread through getView. getView starts the
 * update service whenever the cached list for that widget is missing, empty or stale. A
 * WIDGET_DONE_UPDATING broadcast then makes onReceive fetch, filter and cache up to fifteen
 * articles and redraw from the first one. A one-shot alarm per widget sends WIDGET_UPDATE_ACTION,
 * which routes back into onUpdate and sets the next alarm, so refreshes keep chaining.
 */
package com.alravik.android.news.ui.widget;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.alravik.android.analytics.OmnitureTracker;
import com.alravik.android.content.ImageRetriever;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.ContentFeed;
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.SectionEnum;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.activity.ActivityNews;
import com.alravik.android.news.ui.activity.ActivityNewsAccess;
import com.alravik.android.news.utils.FormatParser;
import com.alravik.android.news.utils.NewsUiHelper;
import com.alravik.android.news.utils.UrlProducer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All state lives in static maps keyed by app widget id, so every receiver instance the system
 * creates shares it, but it lasts only as long as the process. Once the process is gone the maps
 * start empty and the next getView asks the service for fresh data. The lint suppression covers
 * the Integer-keyed HashMaps.
 */
@SuppressLint("UseSparseArrays")
public class USATodayWidgetProvider extends AppWidgetProvider {
	
    // subtracted from the update interval when checking whether data is stale
    private static final int SLOP_MS = 3000;
    
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour. It is used both as the alarm delay and as the
     * freshness window whenever a widget has no stored interval.
     */
    private static final int DEFAULT_TIMEOUT_MS = 60 * 60 * 1000;
    
    /**
     * Caps the cached list per widget, so the counter never reads more than "15 of 15".
     */
    private static final int MAX_NUMBER_ARTICLES = 15;
    
    /**
     * Loaded lazily wherever it is first needed. It holds the section name under the widget id as
     * a string key, and the interval under updateIntervalForWidget plus the id.
     */
    private static SharedPreferences sharedPreferences;
    
    /**
     * Loaded from R.raw.nav_config only while empty, and used to map a stored section name to its
     * module.
     */
    private static List<? extends NavModule> headlineSections = new ArrayList<NavModule>();
    /**
     * Filled only by the WIDGET_DONE_UPDATING branch of onReceive; getView reads it to decide
     * between rendering, loading and starting the service.
     */
    private static HashMap<Integer, ArticlesList> headlineMap = new HashMap<Integer, ArticlesList>();;
    /**
     * Reset to 0 when fresh data arrives, incremented by the next button, and wrapped back to 0
     * inside getView.
     */
    private static HashMap<Integer, Integer> currentIndexMap = new HashMap<Integer, Integer>();
    /**
     * Records the data Uri used for each widget's alarm intent; the entry is removed when that
     * alarm is cancelled.
     */
    private static HashMap<Integer, Uri> uris = new HashMap<Integer, Uri>();
    
    private static final String LOGGING_TAG = USATodayWidgetProvider.class.getSimpleName();

    /**
     * Sent by the alarm and by the tap-to-retry view; onReceive handles it the same way as the
     * system update broadcast.
     */
    public static String WIDGET_UPDATE_ACTION = "USAT_WIDGET_UPDATE";
    /**
     * Sent by the next button; its extras carry "widgetId" and "sectionName".
     */
    public static String WIDGET_UPDATE_ACTION_TO_NEXT_ARTICLE = "WIDGET_UPDATE_ACTION_TO_NEXT_ARTICLE";
    /**
     * Handled by showing the failed layout with a tap-to-retry action.
     */
    public static String WIDGET_SERVICE_DID_NOT_FINISH = "WIDGET_SERVICE_DID_NOT_FINISH";

    /**
     * Prefix for the per-widget interval key; widget 7 reads "pref_updateInvervalForWidget7".
     */
    public static final String updateIntervalForWidget = "pref_updateInvervalForWidget";

    /**
     * Called when the first widget of this provider is placed; it only records an analytics
     * action.
     */
    @Override
    public void onEnabled(Context context) {
    	Log.v(LOGGING_TAG, "onEnabled()");
        super.onEnabled(context);
        
        OmnitureTracker.trackAction(
        		"androidwidget4x1|add", 
        		null,
        		context);
    }

    /**
     * Cancels each removed widget's pending alarm so it stops sending update broadcasts for an id
     * that no longer exists.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    	Log.v(LOGGING_TAG, "onDeleted() with widgetIds length = " + appWidgetIds.length);
        super.onDeleted(context, appWidgetIds);
        

        // cancel all AlarmManager objects for this id
        for (int id: appWidgetIds) {
        	cancelAlarmManager(context, id);
        }
    }

    /**
     * Preferences and the navigation list are loaded on the calling thread before the worker
     * starts, so the worker finds both ready. onReceive calls this while holding the class lock,
     * so the worker's synchronized block waits until that lock is released.
     */
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
    	Log.v(LOGGING_TAG, "onUpdate() with widgetIds length = " + appWidgetIds.length);
        if (sharedPreferences == null) {
        	sharedPreferences = getSharedPreferences(context);
        }
        
        if (headlineSections.size() <= 0) {
        	headlineSections = NewsContent.getNavigation(context, R.raw.nav_config, null).getAllModules();
        }

        // getView runs here rather than on the calling thread.
        Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

		        // Parallel lists: entry i of remoteViews belongs to widget id activeIds.get(i).
		        ArrayList<RemoteViews> remoteViews = new ArrayList<RemoteViews>();
		        ArrayList<Integer> activeIds = new ArrayList<Integer>();

		        // Build the widget update for each id
		        synchronized (USATodayWidgetProvider.class) {
		        // Building under the class lock keeps it from interleaving with onReceive changing
		        // headlineMap or currentIndexMap.
		        for (int widgetId : appWidgetIds) {
		        	
		        	
		        	// The section name is stored under the widget id as its string key, for
		        	// example "7".
		        	String secName = sharedPreferences.getString(String.valueOf(widgetId), null);
		        	
		        	// getView's result is appended even when it is null, so the two lists stay
		        	// aligned by index.
		        	if (secName != null) {
			        	remoteViews.add(getView(context, widgetId, secName));
			        	activeIds.add(widgetId);
		        	} else {
		        		// With no stored section the failed layout shows a message and no alarm is
		        		// set, so this id gets no further timed refreshes.
		        		RemoteViews updateViews = new RemoteViews(
		                        context.getPackageName(), R.layout.widget_loading_failed);
		        		updateViews.setTextViewText(R.id.WidgetTextViewLoadingStatus, context.getResources().getString(R.string.widget_prefs_deleted));
	                    AppWidgetManager wm = AppWidgetManager.getInstance(context);
	                    wm.updateAppWidget(widgetId, updateViews);
		        	}
		        	
		        }
		        }

		        // Push update for this widget to the home screen
		        for (int i=0; i<activeIds.size(); i++) {
                    int widgetId = activeIds.get(i);
                    
                    // The next alarm is scheduled only after the push succeeds; when the
                    // NullPointerException is caught, no alarm is set for that id.
                    try {
                    	appWidgetManager.updateAppWidget(widgetId, remoteViews.get(i));

                    	// set an alarm for next update
                		setAlarmForFutureForWidgetId(context, widgetId);
                    	
                    } catch (NullPointerException e) {
                    	e.printStackTrace();
                    }
                    
                }
			}
		});
        t.start();
    }

	/**
	 * Schedules a single RTC_WAKEUP alarm. Intent identity ignores extras but includes the data
	 * Uri, and the Uri's single path segment, the widget id, keeps each widget's alarm separate.
	 * FLAG_UPDATE_CURRENT reuses a matching PendingIntent, and set() with the same PendingIntent
	 * replaces the earlier alarm. For example, an interval of 3,600,000 fires one hour later and
	 * leads back into onUpdate, which schedules the next one.
	 */
	private void setAlarmForFutureForWidgetId(Context context, int widgetId) {
        Uri.Builder build = new Uri.Builder(); 
		build.appendPath(widgetId + "");
		Uri uri = build.build(); 
		// cancelAlarmManager builds the same Uri, so its intent matches the scheduled one.
		addUri(widgetId, uri);
		Intent intentUpdate = new Intent(context, getUsaTodayWidgetProvider());
		intentUpdate.setAction(WIDGET_UPDATE_ACTION);
		intentUpdate.setData(uri);
		intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(context, widgetId, intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences(context);
		}
		int updateInterval = sharedPreferences.getInt(updateIntervalForWidget + widgetId, DEFAULT_TIMEOUT_MS);
		
		// An interval of 1 or less schedules nothing, which ends the alarm chain for that widget
		// until another update path sets it again.
		if (updateInterval > 1) { // just in case
			Log.v(LOGGING_TAG, "setting update interval for widget id = " + widgetId + " == " + updateInterval + " milliseconds");
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (updateInterval), pendingIntentAlarm);
		} else { 
			Log.e(LOGGING_TAG, "error setting update interval for widget id = " + widgetId + " updateInterval was < 1");
		}
	}

    /**
     * Every branch runs under the class lock, the same lock taken by addUri and by onUpdate's
     * build step.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	synchronized (USATodayWidgetProvider.class) {
    	String action = intent.getAction();
        // The system update and this provider's own alarm action both redraw only the single id
        // carried in EXTRA_APPWIDGET_ID.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) ||
        		action.equals(WIDGET_UPDATE_ACTION)) {
        	Log.v(LOGGING_TAG, "onReceive() - ACTION_APPWIDGET_UPDATE or my update action");
        	// An absent extra reads as INVALID_APPWIDGET_ID: no widget.
        	int widgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        	if (widgetID != AppWidgetManager.INVALID_APPWIDGET_ID) {
        		onUpdate(context, AppWidgetManager.getInstance(context), new int[]{widgetID});
        	}
            // For the system update broadcast, the base class calls onUpdate again with the ids in
            // EXTRA_APPWIDGET_IDS; it does nothing for the custom action.
            super.onReceive(context, intent);
        }
        else if ("WIDGET_DONE_UPDATING".equals(action)) {
        	// The extras name the section module and the widget whose articles are to be loaded.
        	Log.v(LOGGING_TAG, "received signal from widget update service. setting isUpdateServiceRunning to FALSE");
            Bundle extras = intent.getExtras();
            NavModule currentSection = null;
            // When extras are absent the id stays 0, but currentSection stays null, so the load
            // below is skipped.
            int widgetId = 0;
            if (extras != null) {
            	currentSection = NewsContent.getNavigation(context, R.raw.nav_config, null).getModuleByName(extras.getString("sectionIdName"));
            	widgetId = extras.getInt("widgetId");
            } else {
            	Log.e(LOGGING_TAG, "ERROR with intent extras from update service... BAD");
            }
	        // The top-headlines module is needed to build the feed URL.
	        if (currentSection != null && currentSection.getTopHeadlines() != null) {
	        	Log.v(LOGGING_TAG, "onReceive() -  WIDGET_DONE_UPDATING -  grabbing articles from storage and putting in map, before rebroadcasting, and updating UI starting at index 0");
	            // The index is reset before the fetch, so even if the fetch fails, the next render
	            // starts at the first article.
	            currentIndexMap.put(widgetId, 0);
	    		String url = UrlProducer.produceApiArticlesUrl(context, currentSection.getTopHeadlines());

	    		ContentFeed container = NewsContent.getArticles(url);
	    		
	        	if (container != null && container.getContents().size() >= 1) {

			        // only show allowed types
		            List<Content> filteredArticles = NewsUiHelper.filterHeadlines(container.getContents(), ActivityNews.NEWS_LIST_ALLOWED_TYPES);
		            // Filtering twice keeps only items whose type passes both the list and the
		            // details checks, so every headline shown can also be opened.
		            filteredArticles = NewsUiHelper.filterHeadlines(filteredArticles, ActivityNews.NEWS_DETAILS_ALLOWED_TYPES);
		                                
		            ArticlesList headlineArray = new ArticlesList();
		            // Copies at most 15. Each add stamps lastUpdated, so the list's age runs from
		            // this copy.
		            for (int i=0; i<Math.min(MAX_NUMBER_ARTICLES, filteredArticles.size()); i++) {
		               	headlineArray.add(filteredArticles.get(i));
		            }
		            // Returns without touching the map or the view, so a previous list, if any,
		            // stays in use.
		            if (headlineArray.isEmpty()) {
		            	Log.e(LOGGING_TAG, "no allowed articles for section " + currentSection.getDisplayName());
		            	return;
		            }
		    		headlineMap.put(widgetId, headlineArray);
		    		// clean up
		    		System.gc();
		            Log.v(LOGGING_TAG, "onReceive() -  done adding articles to map. forcing an update");
	                AppWidgetManager wm = AppWidgetManager.getInstance(context);
	                // Renders at index 0. The list was just stamped, so getView does not start the
	                // service again.
	                wm.updateAppWidget(widgetId, getView(context, widgetId, currentSection.getName()));
	               
	    		        } else {
	    		        	Log.e(LOGGING_TAG, "ContentManager returned null or size <1  for section " + currentSection.getDisplayName());
	    		        }
	            
	        } else {
	        	Log.e(LOGGING_TAG, "currentSection is NULL from broadcast from service to widget onReceive... BAD");
	        }
        } else if (WIDGET_UPDATE_ACTION_TO_NEXT_ARTICLE.equals(action)) {

			// Next-button branch.
			Bundle b = intent.getExtras();

			if (b == null) {
				Log.e(LOGGING_TAG, "next button clicked WITHOUT intent extras widget id");
			} else {
				int widgetId = b.getInt("widgetId");
				String secName = b.getString("sectionName");
				Log.v(LOGGING_TAG,
						"Forcing an onUpdate call because the next button was clicked for section name = "
								+ secName + "widget id = " + widgetId);
				AppWidgetManager wm = AppWidgetManager.getInstance(context);
				// The index is raised only when an entry exists. Running past the end wraps inside
				// getView: with 15 articles, 14 becomes 15 and getView resets it to 0.
				if (currentIndexMap.get(widgetId) != null) {
					int ind = currentIndexMap.get(widgetId);
					currentIndexMap.put(widgetId, ind + 1);
				}

				// Redraws with the section name carried in the click's extras.
				wm.updateAppWidget(widgetId,
						getView(context, widgetId, secName));
			}
        } else if (WIDGET_SERVICE_DID_NOT_FINISH.equals(action)) {
        	// The update service reported failure for one widget.
        	Log.v(LOGGING_TAG, "Widget " + WIDGET_SERVICE_DID_NOT_FINISH + ", probably due to internet connectivity");
		
			Bundle b = intent.getExtras();
			
			if (b == null) {
             	Log.e(LOGGING_TAG, "widget service didnt give us a widget ID... ");

			} else {
        		// find section based upon widget id
                int widgetId = b.getInt("widgetId", -1);
                
	    		if (sharedPreferences == null) {
	    			sharedPreferences = getSharedPreferences(context);
	    		}

	    		
                // A missing extra gives -1, and no section name is stored under "-1", so secName
                // is null and nothing matches below.
                String secName = sharedPreferences.getString(String.valueOf(widgetId), null);

                NavModule currentSection = null;
                // The match is case-insensitive, and the last matching module wins. If the list
                // has not been loaded in this process, nothing matches and only an error is
                // logged.
                for (int i=0; i<headlineSections.size(); i++) {
                	NavModule section = headlineSections.get(i);
                	if (secName != null && section.getName() != null && section.getName().equalsIgnoreCase(secName)) {
                		currentSection = section;
                	}
                }
                
                if (currentSection == null) {
                	Log.e(LOGGING_TAG, "widget service did not finish, and we dont know what section is associated with this widget id");
                } else {
                	
                	// The section enum supplies the logo resource shown on the failed layout.
                	SectionEnum sectionEnum = SectionEnum.toUpperCaseValueOf(currentSection.getName(), context);
                	
                	// set the logo correctly
                	 RemoteViews updateViews = new RemoteViews(
	                            context.getPackageName(), R.layout.widget_loading_failed);
	                        updateViews.setImageViewResource(R.id.widget_loading_failed_logo, sectionEnum.getWidgetLogoResourceId());
	                     
	                     // refresh if they click it
						 Intent intentUpdate = new Intent(context, getUsaTodayWidgetProvider());
						 intentUpdate.setAction(WIDGET_UPDATE_ACTION);
						 intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
						
	                     // This retry intent has no data Uri, so it is a separate PendingIntent
	                     // from the alarm even with the same request code. FLAG_CANCEL_CURRENT
	                     // replaces any earlier retry intent for this widget.
	                     PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(context, widgetId, intentUpdate, PendingIntent.FLAG_CANCEL_CURRENT);

	                     // A tap anywhere on the clickable area sends WIDGET_UPDATE_ACTION and
	                     // retries the whole update.
	                     updateViews.setOnClickPendingIntent(R.id.widget_loading_failed_clickable, pendingIntentAlarm);
	                     
                    AppWidgetManager wm = AppWidgetManager.getInstance(context);
                    wm.updateAppWidget(widgetId, updateViews);
                    
                }
			}
        } else  {
            super.onReceive(context, intent);
        }
    	}
    }

	/**
	 * Returns null when the section name is null or matches no module. Otherwise it ensures an
	 * alarm exists, starts the service when data is missing, empty or stale, and returns either
	 * the article layout for the current index or the loading layout.
	 */
	private RemoteViews getView(Context context, int widgetId, String sectionName) {
        RemoteViews views = null;
        NavModule currentSection = null;
        
        if (sectionName == null) {
        	 Log.e(LOGGING_TAG, "getView() sectionName was null");
           	 return null;
        }
        
		if (headlineSections.size() <= 0) {
			headlineSections = NewsContent.getNavigation(context, R.raw.nav_config, null).getAllModules();
		}
        
        // The same case-insensitive scan as in onReceive; the last match wins.
        for (int i=0; i<headlineSections.size(); i++) {
        	NavModule section = headlineSections.get(i);
        	if (sectionName != null && section.getName() != null && section.getName().equalsIgnoreCase(sectionName)) {
        		currentSection = section;
        	}
        }
        
        if (currentSection == null) {
        	Log.e(LOGGING_TAG, "getView() current section is NULL for widget Id = " + widgetId + ". returning null");
        	return null;
        }

	     // Rebuilds the exact alarm intent from setAlarmForFutureForWidgetId so the lookup below
	     // can match it.
	     Uri.Builder build = new Uri.Builder(); 
		 build.appendPath(widgetId + "");
		 Uri uri = build.build(); 
		 addUri(widgetId, uri);
		 Intent intentUpdate = new Intent(context, getUsaTodayWidgetProvider());
		 intentUpdate.setAction(WIDGET_UPDATE_ACTION);
		 intentUpdate.setData(uri);
		 intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		
        // FLAG_NO_CREATE returns an existing matching PendingIntent or null. A non-null result is
        // taken as an active alarm; only null schedules a new one.
        PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(context, widgetId, intentUpdate, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntentAlarm != null) {
        	Log.v(LOGGING_TAG, "Alarm is already active");
        } else {
        	Log.v(LOGGING_TAG, "Alarm is NOT active. setting a new one");
        	setAlarmForFutureForWidgetId(context, widgetId);
        }
        
        Log.v(LOGGING_TAG, "current section = " + currentSection.getDisplayName() + " for widget Id = " + widgetId);
	        
		// Create the view
		views = new RemoteViews(context.getPackageName(),
		                        R.layout.widget_generic);
		
		if (sharedPreferences == null) {
	    	sharedPreferences = getSharedPreferences(context);
	    }
		
    	// Default example: 3,600,000 - 3,000 = 3,597,000 ms, so a list cached about one alarm
    	// interval ago already counts as stale when the alarm fires a little early.
    	int freshMS = sharedPreferences.getInt(updateIntervalForWidget + widgetId, DEFAULT_TIMEOUT_MS) - SLOP_MS;
                      
        // The null check comes first so the later calls never dereference a missing list. Stale
        // data is still rendered below while the service fetches.
        if (headlineMap.get(widgetId) == null || headlineMap.get(widgetId).isStale(freshMS) || 
        		headlineMap.get(widgetId).size() <= 0) { // if our data is null, or outdated, or has no content
            Log.v(LOGGING_TAG, "data for section = " +currentSection.getDisplayName() + " is outdated. starting update service to grab articles from web and setting isUpdateServiceRunning to TRUE");

            // awaken and update the service
    		Intent intent = new Intent(context.getApplicationContext(), getWidgetUpdateServiceClass());
            Bundle b = new Bundle();
            b.putString("sectionIdName", currentSection.getName());
            b.putInt("widgetId", widgetId);
            intent.putExtras(b);
            context.startService(intent);
        }
		
        // Renders the current article, or the loading layout if no list is cached yet.
        if (headlineMap.get(widgetId) != null && headlineMap.get(widgetId).size() >= 1) {
        	ArrayList<Content> headlineArray = headlineMap.get(widgetId);
        	
        	if (headlineArray.size() > 0) {
	        	// determine current index for this id
	            int currentIndex = 0;
	            // A stored index past the end is wrapped to 0 and saved, so the counter restarts
	            // at "1 of N".
	            if (currentIndexMap.get(widgetId) != null) {
	            	currentIndex = currentIndexMap.get(widgetId);
	            	if (currentIndex >= headlineArray.size()) {
	            		currentIndex = 0;
	            		currentIndexMap.put(widgetId, currentIndex);
	            	}
	            }
	            // Every cached entry is treated as an Article here.
	            Article currentArticle = (Article) headlineArray.get(currentIndex);
        		
	            Asset thumbnailAsset = currentArticle.getThumbnailAsset();

	            // hide the video thumbnail view when the thumbnail asset is a video
                views.setViewVisibility(R.id.widget_article_video_thumbnail, 
		            (thumbnailAsset != null && 
		            thumbnailAsset.getContentType() == Content.ContentType.VIDEO) ? 
		                    		View.GONE : View.VISIBLE);
			
	    		views.setTextViewText(R.id.article_headline, currentArticle.getTitle());
	    		// The index is shown 1-based, so index 2 of 15 reads "3 of 15".
	    		views.setTextViewText(R.id.widget_article_counter, (currentIndex+1) + " of " + headlineArray.size());
		        
		    	Intent launchArticleIntent = new Intent(context, ActivityNewsAccess.class);
		        launchArticleIntent.putExtra(StringTags.SECTION, currentSection.getName());
		        launchArticleIntent.putExtra(StringTags.MODULE, currentSection.getTopHeadlines().getName());
		        launchArticleIntent.putExtra(StringTags.ARTICLE_SELECTED, true);
		        launchArticleIntent.putExtra(StringTags.FROM_WIDGET_STORY, true);
		        launchArticleIntent.putExtra(StringTags.ARTICLE_ID, currentArticle.getId());
		        launchArticleIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        // FLAG_CANCEL_CURRENT makes the new article id replace the extras of the previous
		        // launch intent for this widget. The request code widgetId+1000 gives it its own
		        // slot per widget.
		        PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId+1000, launchArticleIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		        views.setOnClickPendingIntent(R.id.widget_text_info, pendingIntent);
                views.setOnClickPendingIntent(R.id.article_thumbnail, pendingIntent);

                // The timestamp shown is the article's modified date, not the time of the fetch.
                views.setTextViewText(R.id.widget_update_time, FormatParser.databaseDateToLastUpdated(
                		currentArticle.getDateModified().getTimeInMillis())
                );

				Bitmap bitmap = null;
				String imgUrl = null;

				if (thumbnailAsset != null) {
					imgUrl = NewsUiHelper.get4x3ImageUrl(thumbnailAsset);
				
					if (imgUrl != null) {
					    // The thumbnail is requested at 140 by 105 pixels, matching the 4:3 URL
					    // chosen above.
					    bitmap = ImageRetriever.getCachedBitmap(imgUrl, 140, 105);
					}
				}

				// With no thumbnail, no URL or no cached bitmap, the whole holder is hidden rather
				// than showing an empty frame.
				if (bitmap == null) {
					Log.e(LOGGING_TAG,
							"Failed to get bitmap from cached Item. setting image visibility to GONE "
									+ imgUrl);
					views.setViewVisibility(R.id.article_thumbnail_holder,
							View.GONE);
				} else {
					views.setViewVisibility(R.id.article_thumbnail_holder,
							View.VISIBLE);
					views.setImageViewBitmap(R.id.article_thumbnail, bitmap);

				}

	            
                // set the logo correctly
                views.setImageViewResource(R.id.widget_logo, SectionEnum.toUpperCaseValueOf(currentSection.getName(), context).getWidgetLogoResourceId());
                
                // next button advances to the following article
                Intent intenter = new Intent();
                // The intent names no component, so it reaches this provider only through an
                // intent filter for this action.
                intenter.setAction(WIDGET_UPDATE_ACTION_TO_NEXT_ARTICLE);
                intenter.putExtra("widgetId", widgetId);
                intenter.putExtra("sectionName", sectionName);
                // Request code widgetId with FLAG_CANCEL_CURRENT keeps one next-button intent per
                // widget, carrying the current section name.
                PendingIntent pendingIntenter = PendingIntent.getBroadcast(context, widgetId, intenter, PendingIntent.FLAG_CANCEL_CURRENT);
                views.setOnClickPendingIntent(R.id.widget_layout_more_button, pendingIntenter);
                
        	}
        } else {
        	// we dont have any information to show the user. show loading view
        	views = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
        	// set the logo correctly
        	views.setImageViewResource(R.id.widget_loading_logo,
        			SectionEnum.toUpperCaseValueOf(currentSection.getName(), context).getWidgetLogoResourceId());
        	
        }  
        
        // Either the filled article layout or the loading layout, shown until the
        // WIDGET_DONE_UPDATING branch caches data and redraws.
        return views;
    }

	/**
	 * Overridable hook for the service that getView starts when data is missing or stale.
	 */
	protected Class<?> getWidgetUpdateServiceClass() {
		return WidgetUpdateService.class;
	}

	/**
	 * Static synchronized, so it locks the same class object as the synchronized blocks above.
	 */
	public static synchronized void addUri(int id, Uri uri) {
		uris.put(id, uri);
	}
	
	/**
	 * Rebuilds the alarm intent with the same action, data Uri and request code, so cancel()
	 * matches the alarm set for this id.
	 */
	protected void cancelAlarmManager(Context context, int widgetID) {
		AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intentUpdate = new Intent(context, getUsaTodayWidgetProvider());
		intentUpdate.setAction(WIDGET_UPDATE_ACTION);
		// Cancel only finds the alarm if this intent matches the scheduled one, including the data
		// Uri built the same way as when the alarm was set.
		intentUpdate.setData(new Uri.Builder().appendPath(widgetID + "").build());
		intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);

		PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(context, widgetID, intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
		alarm.cancel(pendingIntentAlarm);
		Log.v(LOGGING_TAG, "Cancelled Alarm. Action = " + WIDGET_UPDATE_ACTION + " URI = " + intentUpdate.getData());
		uris.remove(widgetID);
	}

	/**
	 * Overridable source for the preferences that hold section names and intervals.
	 */
	protected SharedPreferences getSharedPreferences(Context context) {
		return PreferencesSynchKeeper.getSharedPreferences(context);
	}
	
	/**
	 * Returns the runtime class, so a subclass's alarm and retry intents target that subclass's
	 * receiver.
	 */
	protected Class<? extends USATodayWidgetProvider> getUsaTodayWidgetProvider() {
		return this.getClass();
	}
	
    /**
     * A list that stamps the time of its latest add, which getView uses to decide when to refetch.
     */
    public static class ArticlesList extends ArrayList<Content> {
		/**
		 * Zero means nothing was ever added, so an empty new list is stale for any window shorter
		 * than the current epoch time.
		 */
		private long lastUpdated = 0;

		@Override
		public boolean add(Content content) {
			lastUpdated = System.currentTimeMillis();
			return super.add(content);
		}
		
		/**
		 * Example: with freshMS 3,597,000 and a list last added to 3,600,000 ms ago, the age
		 * exceeds the window and this returns true.
		 */
		public boolean isStale(int freshMS) {
			Log.v(LOGGING_TAG, "isStale(): lastUpdated=" + lastUpdated + " age="
					+ (System.currentTimeMillis() - lastUpdated)
					+ " interval=" + freshMS);
			return (System.currentTimeMillis() - lastUpdated) > freshMS;
		}
    }
}
