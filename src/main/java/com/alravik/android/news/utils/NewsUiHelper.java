package com.alravik.android.news.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;

import com.alravik.android.ads.AdParams;
import com.alravik.android.ads.DfpAdUtility;
import com.alravik.android.analytics.OmnitureTracker;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.BreakingNewsArticle;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.Rendition;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.activity.ActivityEnlargedPhoto;
import com.alravik.android.news.ui.activity.ActivityNews;
import com.alravik.android.news.ui.activity.ActivityPreferences;
import com.alravik.android.news.ui.activity.ActivityVideo;
import com.alravik.android.news.ui.fragment.FragmentSettings;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers for the news screens: sorting and id extraction for articles, the push
 * notification dialogs, breaking news banner text, intents for the video and photo screens, and
 * headline filtering.
 */
public class NewsUiHelper 
{
    /**
     * Get Comparator of BreakingNewsArticles to allow comparing articles 
     * by their creation date, or their modification date when no creation date is set.
     * 
     * @return Comparator object that compares and produces most recent BN articles first.
     */
    public static Comparator<BreakingNewsArticle> getBreakingNewsComparator() {
        // The comparator sorts newest first. Each article uses its creation date, or its
        // modification date when it has no creation date.
        Comparator<BreakingNewsArticle> fromLastToFirstComparator = new Comparator<BreakingNewsArticle>() {
            
            @Override
            public int compare(BreakingNewsArticle lhs, BreakingNewsArticle rhs) {
                int result = 0;
                
                Calendar crLhs = lhs.getDateCreated();
                crLhs = crLhs == null ? lhs.getDateModified() : crLhs;
                Calendar crRhs = rhs.getDateCreated();
                crRhs = crRhs == null ? rhs.getDateModified() : crRhs;
                
                // If either article has neither date, the two compare as equal (0). Equal dates
                // also give 0.
                if (crLhs == null || crRhs == null) {
                    return result;
                }
                
                //we must be ordering from latest to oldest
                if (crLhs.after(crRhs)) {
                    // A negative result puts lhs first. For example, lhs at 10:00 and rhs at 09:00
                    // gives -1, so the 10:00 article comes before the 09:00 one.
                    result = -1;
                }
                else if (crLhs.before(crRhs)) {
                    result = 1;
                }
                
                return result;
            }
        };
        return fromLastToFirstComparator;
    }
    
    /**
     * A null list gives an empty list rather than null. Otherwise the ids come back in the same
     * order as the input, in a new list.
     */
    public static List<Long> extractArticleIds(List<Content> currentArticles) 
    {
        List<Long> currentArticleIds;
        if (currentArticles == null) {
            currentArticleIds = new ArrayList<Long>();
        } 
        else {
            currentArticleIds = new ArrayList<Long>();
            for (Content article : currentArticles) 
            {
                currentArticleIds.add(article.getId());
            }
        }
        
        return currentArticleIds;
    }
    
    /**
     * Extract Breaking News articles ids into a simple list.
     * 
     * @param breakingArticles - breaking news articles to strip off their ids 
     * @return list of BN article ids
     */
    public static List<Long> extractBreakingArticleIds(List<? extends BreakingNewsArticle> breakingArticles) {
        // breakingArticles must not be null, because this method has no empty-list fallback like
        // extractArticleIds. Ids come from getBreakingNewsId, not getId.
        List<Long> currentArticleIds = new ArrayList<Long>();
        
        for (BreakingNewsArticle article : breakingArticles) {
            currentArticleIds.add(article.getBreakingNewsId());
        }
        
        return currentArticleIds;
    }
    
    /**
     * Asks the user whether they want notifications for Breaking News alerts.
     *
     * @param context
     * @return dialog to allow selection of Push Notification functionality.
     */
    public static Dialog createPushNotificationsDialog(Activity context) {
        // The listeners use the application context for tracking and for toggling the tag.
        // Preferences are written through the activity.
        final Context appContext = context.getApplicationContext();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Notifications");
        builder.setMessage("Would you like to receive breaking news notifications?");
        
        // Cancel turns off push entirely, not just breaking news. It then records that the dialog
        // was shown and declined, and clears the breaking news pref and tag.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                OmnitureTracker.trackAction("notifications|bn|cancel", null, appContext);
                
                //turnoff all push notifications
                UAirship.shared().getPushManager().setPushEnabled(false);

                PreferencesManager.setShownPushNotificationDialog(context, true);
                PreferencesManager.setDeclinedPushNotificationDialogAfterSegmentsIntroduced(context, true);
                PreferencesManager.setBreakingNewsAlertPref(context, false);
                
                AlertsHelper.toggleTag(AlertTagsManager.getBreakingNewsAlertTag(appContext), false, appContext);
            }
        });

        // OK writes the breaking news tag's pref key to the synced preferences before toggling the
        // tag. It does not call setPushEnabled(true); only Cancel touches the push manager.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                OmnitureTracker.trackAction("notifications|bn|ok", null, appContext);
                
                // make sure bn push prefs are set to true
                PreferencesSynchKeeper.getSharedPreferences(context).edit().putBoolean(AlertTagsManager.getBreakingNewsAlertTag(appContext).getPrefKey(), true).commit();
                AlertsHelper.toggleTag(AlertTagsManager.getBreakingNewsAlertTag(appContext), true, appContext);
                PreferencesManager.setBreakingNewsAlertPref(context, true);
                
                PreferencesManager.setShownPushNotificationDialog(context, true);
            }
        });

        AlertDialog alert = builder.create();
        return alert;
    }

    /**
     * Asks the user whether they want to go to Settings to customize their notifications.
     *
     * @param context
     * @return dialog that opens the notification settings when confirmed.
     */
    public static Dialog createPushCustomizationsDialog(final Activity context) {
        // Both buttons mark the dialog as shown. Only OK opens the settings screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Customize Notifications");
        builder.setMessage("Would you like to customize your notifications?");

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                OmnitureTracker.trackAction("customize|cancel", null, context.getApplicationContext());

                PreferencesManager.setShownPushCustomizationDialog(context, true);
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                OmnitureTracker.trackAction("customize|ok", null, context.getApplicationContext());
                
                PreferencesManager.setShownPushCustomizationDialog(context, true);
                
                Intent startPreferences = new Intent(context, ActivityPreferences.class);
                Bundle extras = new Bundle();
                extras.putString("headerId", FragmentSettings.PrefHeadersEnum.NOTIFICATIONS.getHeaderTag());
                // These are the extra keys Android's PreferenceActivity reads to open a given
                // fragment directly with arguments. Here the arguments pick the notifications
                // header.
                startPreferences.putExtra(":android:show_fragment", FragmentSettings.class.getName ());
                startPreferences.putExtra(":android:show_fragment_args", extras);
                context.startActivity(startPreferences);
            }
        });

        AlertDialog alert = builder.create();
        return alert;
    }
    
    
    /**
     * Builds "<label> <headline> <more>". The label uses the bold style, for example span 0..13
     * for a 13-character label. The trailing text uses the "more" style and reads either "read
     * more" or "to come", depending on allowLinkToStory.
     */
    public static CharSequence produceBreakingNewsBannerText(Context context, String headlineString, boolean allowLinkToStory) {
        // the "Breaking News" label is shown bold in front of the headline
        
        String breakingNewsStr = context.getResources().getString(R.string.breaking_news_label);
        SpannableString ssbHeadline = new SpannableString(TextUtils.concat(breakingNewsStr," ", headlineString));
        ssbHeadline.setSpan(new TextAppearanceSpan(context, R.style.TextAppearance_BreakingNewsBanner_Bold ), 0, breakingNewsStr.length(), 0);
        
        String readMoreStr = context.getResources().getString(allowLinkToStory ? R.string.breaking_news_read_more : R.string.breaking_news_to_come );
        SpannableString readMoreSS = new SpannableString(readMoreStr);
        
        readMoreSS.setSpan(new TextAppearanceSpan(context.getApplicationContext(), R.style.TextAppearance_BreakingNewsMore ), 0, readMoreStr.length(),0);
    
        // TextUtils.concat keeps the spans of its Spanned parts, so both styles survive in the
        // combined string.
        SpannableString wholeSS = new SpannableString(TextUtils.concat(ssbHeadline, " ", readMoreSS));

        return wholeSS;
    }
    
    /**
     * Produce intent needed to start the Video Activity when user clicks anywhere within the
     * ArticleVideo AssetVideo View.
     * 
     * @param context - current Activity
     * @param video - associated to the given video element
     * @param currentArticle - associated to the given video element
     * 
     * @return intent to start the Video activity.
     */
    public static Intent getEmbeddedVideoActivityIntent(Context context, Video video,Article currentArticle) {
        // A null article gives empty series, title and topic. The page type is lowercased with
        // Locale.US so the device locale cannot change it.
        AdParams adParams = new AdParams(DfpAdUtility.PageTypes.STORY.toString().toLowerCase(Locale.US),
                                         currentArticle == null? "" :currentArticle.getSeries(),
                                         currentArticle == null? "" : currentArticle.getTitle(),
                                         currentArticle == null? "" : currentArticle.getTopic(), 
                                         video.getBrightcoveId(), 
                                         video.getSource());
        
        Rendition rendition = RenditionSelector.pickRenditionOnBitrate(video, context);
        
        Intent share = new Intent(context, ActivityVideo.class);
        share.putExtra(StringTags.VIDEO_ID, video.getBrightcoveId());
        share.putExtra(StringTags.VIDEO_URL, rendition == null ? video.getStillUrl() : rendition.getUrl()); //use video still if no rendition was picked
        
        // The video's own CST wins. The article's CST is used only when the video has none and an
        // article was given, so the value can still be null.
        String cst = video.getCst() == null && currentArticle != null ? currentArticle.getCst() : video.getCst();
        share.putExtra(StringTags.CST, cst);
        share.putExtra(StringTags.AD_PARAMS, adParams); 
        return share;
    }
    
    /**
     * Produce intent needed to start the Enlarged photo screen when user clicks anywhere within the
     * article image.
     * 
     * @param image to be shown on the ActivityEnlargedPhoto activity
     * @param context - current Activity
     * @return intent needed to start the ActivityEnlargedPhoto
     */
    public static Intent getEnlargedPhotoActivityIntent(Image image, Activity context) {
        // image must not be null; its 4:3 crop, credit and caption are passed as extras.
        Bundle params = new Bundle();
        params.putSerializable(StringTags.IMAGE_URL, image.getCrop("4_3")); //choosing 4:3 for large version
        params.putString(StringTags.BYLINE, image.getCredit());
        params.putString(StringTags.CAPTION, image.getCaption());
        Intent startEnlargedPhoto = new Intent(context, ActivityEnlargedPhoto.class);
        startEnlargedPhoto.putExtras(params);
        return startEnlargedPhoto;
    }

    /**
     * Get the image url, for metadata image, based on 4:3 aspect ratio 
     * of the image based on the content of the asset.
     * 
     * @param asset - for which the metadata image is needed.
     * @return url for 4:3 crop of metadata image
     */
    public static String get4x3ImageUrl(Asset asset) 
    {
        // Returns null for a null asset or for any content type not listed below.
        String imgUrl = null;
        if (asset != null) 
        {
            switch ( asset.getContentType() ) {
            case IMAGE:
                Image image = (Image)asset;
                imgUrl = image.getCrop("4_3");
                break;
            case VIDEO:
                Video video = (Video)asset;
                imgUrl = video.getStillUrl(); 
                break;
            case VIDEO_PLAYLIST:
                VideoPlaylist videoPlaylist = (VideoPlaylist)asset;
                // A playlist uses its first video's thumbnail, not a still. The playlist must hold
                // at least one video, or get(0) throws.
                Video v = (Video) videoPlaylist.getAssetVideos().get(0);
                imgUrl = v.getThumbnail();
                break;
            case PHOTOS:
                AssetGallery gallery = (AssetGallery)asset;
                imgUrl = gallery.getFirstSlideUrl();
                break;
            default:
                break;
            }
        }
        return imgUrl;
    }

    /**
     * Keeps feed order and returns at most the first 20 matches. For example, 30 matching items
     * give items 0..19. A null or empty feed gives an empty list. allowedTypes must be non-null
     * whenever feed has items.
     */
    public static List<Content> filterHeadlines( List<Content> feed, Content.ContentType[] allowedTypes)
    {
        List<Content> list;
        if ( feed == null || feed.size() == 0 ){
            list = new ArrayList<Content>();
        } else {
            List<Content> filteredList = new ArrayList<Content>();
            for ( Content article: feed) {
                if ( contains(article.getContentType(), allowedTypes)) {
                    filteredList.add(article);
                }
            }
            int n = Math.min(20, filteredList.size());
            // subList returns a view backed by filteredList, not a copy.
            list = filteredList.subList(0, n);
        }
        return list;
    }

    /**
     * Compares by identity, which is correct for enum constants. An empty inlist matches nothing.
     */
    private static boolean contains(Content.ContentType type, Content.ContentType[] inlist) {
        boolean found = false;
        for ( Content.ContentType t: inlist){
            if ( t== type){
                found = true;
                break;
            }
        }
        return found;
    }
    /**
     * Listens for clicks on weatherbit thumbnail image 
     */
    public static class WeatherBitOnClickListener implements View.OnClickListener {
    	/**
    	 * Holds the activity for as long as this listener is referenced.
    	 */
    	private ActivityNews activityNews;

    	public WeatherBitOnClickListener(ActivityNews activity) {
    		this.activityNews = activity;
    	}
    	
    	@Override
    	public void onClick(View v) {

    		OmnitureTracker.trackAction("weathertap", null, this.activityNews.getApplicationContext());
    		// Reads the navigation from R.raw.nav_config on each tap and moves to its "weather"
    		// module.
    		this.activityNews.navigateTo(NewsContent.getNavigation(this.activityNews.getApplicationContext(), R.raw.nav_config, null).getModuleByName("weather"), false);
    	}
    }
}
