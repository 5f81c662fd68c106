/*
 * Sends screen and event analytics for a news app to two back ends: Adobe Mobile through
 * OmnitureTracker, and Localytics. The public track methods work out section and subsection names
 * from navigation modules, article fields or asset categorizations. They merge those names with
 * app-wide context data from buildAppSpecificContextData and report a page state, and many also
 * send a Localytics event through the private localytics helpers. All state is static:
 * configOmniture must run before an article holding an oEmbed with a URL is tracked, because it
 * loads the smart-embed pattern. configLocalytics sets the flag that decides whether any
 * Localytics call is made at all.
 */
package com.alravik.android.news.utils;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.adobe.mobile.Config;
import com.alravik.android.analytics.OmnitureTracker;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.BodyElement;
import com.alravik.android.content.news.articles.entities.Categorization;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.GalleryFeed;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.Oembed;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.news.R;
import com.alravik.android.utils.GeneralUtilities;
import com.localytics.android.Localytics;
import com.localytics.android.LocalyticsActivityLifecycleCallbacks;
import com.urbanairship.UAirship;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Methods and constants for various app analytics.
 */
public class AnalyticsUtility
{
    /**
     * Tag used only for the gallery page-name log line in trackGallery.
     */
    private static final String LOG_TAG = AnalyticsUtility.class.getSimpleName();
    private static final boolean enableLogging = false;

    // Localytics keys and values
    private static final String LOCALYTICS_KEY_LAUNCH_TYPE = "Launch Type";
    private static final String LOCALYTICS_KEY_LAUNCH_MECHANISM = "Mechanism";
    private static final String LOCALYTICS_KEY_LAUNCH_PUSH_ID = "Push ID";
    private static final String LOCALYTICS_KEY_LAUNCH_PUSHED_ASSET = "Pushed Asset ID";
    private static final String LOCALYTICS_KEY_SECTION = "Section";
    private static final String LOCALYTICS_KEY_SUBSECTION = "Subsection";
    private static final String LOCALYTICS_KEY_FRONT_POSITION = "Front Position";
    private static final String LOCALYTICS_KEY_ASSET_TYPE = "Asset Type";
    private static final String LOCALYTICS_KEY_ASSET_ID = "Asset ID";
    private static final String LOCALYTICS_KEY_USER_ID = "User ID";

    /**
     * Launch type values chosen by localyticsTrackLaunch: "First" when firstLaunch is true,
     * otherwise "Cold".
     */
    private static final String LOCALYTICS_VALUE_LAUNCH_TYPE_COLD = "Cold";
    private static final String LOCALYTICS_VALUE_LAUNCH_TYPE_FIRST = "First";
    /**
     * Launch mechanism values passed by trackDirectLaunch, trackPushAlertLaunch and
     * trackWidgetLaunch respectively.
     */
    private static final String LOCALYTICS_VALUE_LAUNCH_DIRECT = "Direct";
    private static final String LOCALYTICS_VALUE_LAUNCH_PUSH = "Push Notification";
    private static final String LOCALYTICS_VALUE_LAUNCH_WIDGET = "Widget";
    /**
     * Placeholder sent in launch events for a null push ID or pushed asset, and in asset events
     * for a missing section, subsection or front position.
     */
    private static final String LOCALYTICS_VALUE_EMPTY = "N/A";

    // Localytics Event Tags
    private static final String LOCALYTICS_EVENT_LAUNCH = "App Launch";
    private static final String LOCALYTICS_EVENT_ASSET = "Asset View";
    private static final String LOCALYTICS_EVENT_FRONT = "Front View";
    private static final String LOCALYTICS_EVENT_LOGIN = "Login Completed";
    private static final String LOCALYTICS_EVENT_LOGIN_MENU = "Login/Subscribe Menu Accessed";
    private static final String LOCALYTICS_EVENT_PROTECTED_CONTENT = "Protected Content Accessed";
    private static final String LOCALYTICS_EVENT_PURCHASE = "Purchase Completed";
    private static final String LOCALYTICS_EVENT_SUBSCRIPTION_COMPLETED = "Subscription Completed";
    private static final String LOCALYTICS_EVENT_SUBSCRIPTION_ACTIVATED = "Subscription Activated";

    // Localytics Screens
    private static final String LOCALYTICS_SCREEN_ARTICLE = "Article";
    private static final String LOCALYTICS_SCREEN_ENLARGED_PHOTO = "Full Screen Image";
    private static final String LOCALYTICS_SCREEN_FRONT = "Front";
    private static final String LOCALYTICS_SCREEN_VIDEO_PLAYER = "Full Screen Video Player";
    private static final String LOCALYTICS_SCREEN_VIDEO_PLAYLIST = "Video Playlist";
    private static final String LOCALYTICS_SCREEN_GALLERY = "Full Screen Gallery";
    private static final String LOCALYTICS_SCREEN_LOGIN_MENU = "SAM Login Menu";
    private static final String LOCALYTICS_SCREEN_LOGIN_ROADBLOCK = "SAM Roadblock";
    private static final String LOCALYTICS_SCREEN_LOGIN = "SAM Login";
    private static final String LOCALYTICS_SCREEN_LOGOUT = "SAM Logout";
    private static final String LOCALYTICS_SCREEN_MANAGE_ACCOUNT = "SAM Manage Account";
    private static final String LOCALYTICS_SCREEN_SETTINGS = "Settings";
    private static final String LOCALYTICS_SCREEN_MEDIA_INDEX = "Media Index Page";
    private static final String LOCALYTICS_SCREEN_IN_APP_BROWSER = "In-app Browser";

    // Matches oEmbed URLs that count as internal smart embeds.
    private static Pattern internalProviderRegex;
    /**
     * Gates every Localytics call in this class; it is false until configLocalytics is called with
     * true, so all Localytics tracking does nothing by default.
     */
    private static boolean localyticsEnabled = false;


    /**
     * Sets up Adobe Mobile and the OmnitureTracker statics (report account, app name, Audience
     * Manager IDs) from string resources, then starts Audience Manager. It also loads the pattern
     * that buildSmartEmbedContextData needs, so it must run before any article with oEmbed assets
     * is tracked.
     */
    public static void configOmniture(Context context)
    {
        Config.setContext(context);
        Config.setDebugLogging(true);

        // production is fixed to true, so MARKET always gets the production account string.
        boolean production = true;
        OmnitureTracker.MARKET = context.getString(production
                ? R.string.omniture_prod_account
                : R.string.omniture_dev_account);

        // The app name is the name resource and the suffix resource joined by a single space.
        OmnitureTracker.APP_NAME = context.getString(R.string.analytics_app_name)
                + " " + context.getString(R.string.analytics_app_name_suffix);

        OmnitureTracker.AUDIENCE_DPID = context.getString(R.string.adobe_audience_dpid);
        // The data provider ID and segment key are assigned before initializeAudience is called
        // below.
        OmnitureTracker.AUDIENCE_SEGMENTS_KEY =
                context.getString(R.string.adobe_audience_segment_key);

        // Start up Adobe Audience Manager.
        OmnitureTracker.initializeAudience(context);

        // Initialize the Smart Embed usage tracking bits if necessary.
        if (internalProviderRegex == null)
        {
            // Loaded only on the first call; later calls keep the existing pattern.
            internalProviderRegex = UtilNews.getOembedSpikeUrlCheckRegex(context);
        }
    }

    /**
     * Enables or disables Localytics. When enabled, registers the Localytics
     * activity lifecycle callbacks on the application.
     *
     * @param application the application to register the callbacks on
     * @param enable whether Localytics tracking is enabled
     */
    public static void configLocalytics(Application application, boolean enable)
    {
        // The flag is stored even when disabling, so passing false later stops all further
        // Localytics calls from this class. Callbacks registered earlier stay registered.
        localyticsEnabled = enable;
        if (localyticsEnabled)
        {
            application.registerActivityLifecycleCallbacks(new LocalyticsActivityLifecycleCallbacks(
                    application.getApplicationContext()));
        }
    }

    /**
     * Makes a call only when Localytics is enabled and an ID is given; a null ID results in no
     * call at all.
     */
    public static void setLocalyticsUserId(String userId)
    {
        if (localyticsEnabled && userId != null)
        {
            Localytics.setCustomerId(userId);
        }
    }

    /**
     * Reports a section front to Omniture. The section is the parent module's tracking name when
     * the module has a parent, else its own name. The subsection is always the module's own name,
     * so a top-level module reports the same name twice. When belowFoldLoc is non-null it is
     * prepended to the page name.
     */
    public static void trackFront(NavModule navModule, String belowFoldLoc, Context context) {
        String section = null;
        if (navModule.getParent() != null) {
            section = navModule.getParent().getAnalyticsTrackingName();
        } else {
            section = navModule.getAnalyticsTrackingName();
        }

        String subsection = navModule.getAnalyticsTrackingName();
        // The page name is built from section, subsection and the literal "index".
        String pageName = OmnitureTracker.pipeDelimit(section,
                                                      subsection,
                                                      "index");
        if (belowFoldLoc != null) {
            pageName = OmnitureTracker.pipeDelimit(belowFoldLoc, pageName);
        }

        // Front views send no content ID or title, only the FRONT category with section and
        // subsection.
        Map<String, Object> contextData = OmnitureTracker.buildContentContextData(null,
                                                                  OmnitureCategory.FRONT.getCanonicalName(),
                                                                  section,
                                                                  subsection,
                                                                  null);
        // App-wide data is merged after the content data, so on any shared key the app-specific
        // value wins. trackArticle merges in the reverse order.
        contextData.putAll(buildAppSpecificContextData(context, true));

        OmnitureTracker.trackState(pageName, contextData, context);
    }

    /**
     * Sends only a Localytics front event for the named module. The navigation is loaded from the
     * nav_config raw resource on every call. If getModuleByName returns null for the name, the
     * getParent call throws NullPointerException.
     */
    public static void trackFrontView(String name, Context context) {
        Navigation nav = NewsContent.getNavigation(context, R.raw.nav_config, null);
        NavModule navModule = nav.getModuleByName(name);
        String section = null;
        if (navModule.getParent() != null) {
            section = navModule.getParent().getAnalyticsTrackingName();
        } else {
            section = navModule.getAnalyticsTrackingName();
        }

        String subsection = navModule.getAnalyticsTrackingName();
        localyticsTrackFront(section, subsection);
    }

    /**
     * Reports an article view to Omniture. Section and subsection come from the article, but when
     * a navigation module has that name, its tracking name is used instead. For example, a section
     * with no matching module is sent as the article's raw section text.
     */
    public static void trackArticle(Navigation mainNavStructure,
                                    Article article,
                                    String source,
                                    Context context) {

        // Use the navigation tracking names where the article's section/subsection map to a module
        NavModule sectionNav = mainNavStructure.getModuleByName(article.getSection());
        String section = null;
        String subsection = null;

        if (sectionNav == null) {
            section = article.getSection();
        } else {
            section = sectionNav.getAnalyticsTrackingName();
        }

        NavModule subsectionNav = mainNavStructure.getModuleByName(article.getSubsection());

        if (subsectionNav == null) {
            subsection = article.getSubsection();
        } else {
            subsection = subsectionNav.getAnalyticsTrackingName();
        }

        // App-wide data goes in first, so the content, smart-embed and byline keys put afterwards
        // override it on any collision.
        Map<String, Object> contextData = buildAppSpecificContextData(context, true);
        contextData.putAll(OmnitureTracker.buildContentContextData(article.getId(),
                                                   OmnitureCategory.ARTICLE.getCanonicalName(),
                                                   section,
                                                   subsection,
                                                   article.getTitle()));
        contextData.putAll(buildSmartEmbedContextData(article));

        // The byline is always put, even when null. The topic is added only when present and the
        // video flag only when true, so those keys are absent otherwise.
        contextData.put("gnt.Byline", article.getAuthor());
        if (article.getTopic() != null) {
            contextData.put("gnt.ssts.Topic", article.getTopic());
        }
        if (article.hasVideo()) {
            contextData.put("gnt.PresenceOfVideo", "true");
        }

        // The page name is source and title concatenated with no separator, so source must already
        // carry any delimiter the caller wants.
        OmnitureTracker.trackState(source + article.getTitle(), contextData, context);
    }

    /**
     * Reports a breaking news view under the BREAKINGNEWS category, with the page name built from
     * "push" and the title.
     */
    public static void trackBreakingNews(String title, Context context)
    {
        Map<String, Object> contextData = buildAppSpecificContextData(context, true);

        OmnitureTracker.trackState(OmnitureTracker.pipeDelimit("push", title),
                   OmnitureCategory.BREAKINGNEWS.getCanonicalName(),
                   contextData,
                   context);
    }

    /**
     * Reports an enlarged photo to Omniture, named from the ENLARGEPHOTO category and contentId
     * and prefixed by belowFoldLoc when given. It then sends a Localytics asset event for the
     * image.
     */
    public static void trackPhoto(String contentId,
                                   Context context,
                                   Image image,
                                   String belowFoldLoc) {
        Map<String, Object> contextData = buildAppSpecificContextData(context, true);
        String photoName = OmnitureTracker.pipeDelimit(OmnitureCategory.ENLARGEPHOTO.getCanonicalName(), contentId);
        if (belowFoldLoc != null) {
            photoName = OmnitureTracker.pipeDelimit(belowFoldLoc, photoName);
        }

        OmnitureTracker.trackState(photoName,
                   OmnitureCategory.ENLARGEPHOTO.getCanonicalName(),
                   contextData,
                   context);

        // Position -1 makes the front position "N/A". Null section and subsection make
        // localyticsTrackAsset fall back to the image's categorization.
        localyticsTrackAsset(image, -1, null, null);
    }

    /**
     * Reports a video view; isFrontVideo picks VIDEO over ARTICLEVIDEO. Location is left out of
     * the app data (trackLatLong is false), and the state goes through trackStateInSiteCatalyst
     * rather than trackState.
     */
    public static void trackVideo(Video video,
                                  boolean isFrontVideo,
                                  int index,
                                  String belowFoldLoc,
                                  Context context) {
        Map<String, Object> contextData = buildAppSpecificContextData(context, false);

        OmnitureCategory category = isFrontVideo ? OmnitureCategory.VIDEO : OmnitureCategory.ARTICLEVIDEO;

        // Section and subsection come from the video's own categorization, so getSsts must return
        // non-null here.
        contextData.putAll(OmnitureTracker.buildContentContextData(video.getId(),
                                                   category.getCanonicalName(),
                                                   video.getSsts().getSection(),
                                                   video.getSsts().getSubsection(),
                                                   video.getTitle()));

        // The duration is bucketed, so a length of "3:10" is sent as "2-4 min".
        contextData.put("gnt.videoDuration", bucketVideoDuration(video.getLength()));

        contextData.put("gnt.Tags", video.getTags());
        contextData.put("gnt.Provider",  OmnitureTracker.pipeDelimit(video.getSource(), video.getTitle()));

        String omniLocation = OmnitureTracker.pipeDelimit("video", video.getTitle());
        if (belowFoldLoc != null) {
            omniLocation = OmnitureTracker.pipeDelimit(belowFoldLoc, omniLocation);
        }

        OmnitureTracker.trackStateInSiteCatalyst(omniLocation, contextData, context);

        // index becomes the Localytics front position; a negative index is sent as "N/A".
        localyticsTrackAsset(video, index, null, null);
    }

    /**
     * Reports opening a video playlist. When the playlist was not opened from a front, " Embedded"
     * is appended to the category label. That same label is used both as the content category and
     * as the first part of the page name.
     */
    public static void trackVideoPlaylist(Context context, VideoPlaylist videoPlaylist, boolean fromFrontScreen) {

        Map<String, Object> contextData = buildAppSpecificContextData(context, false);

        OmnitureCategory category = OmnitureCategory.VIDEOPLAYLIST;
        String section = fromFrontScreen? category.getCanonicalName() : category.getCanonicalName() + " Embedded";

        contextData.putAll(OmnitureTracker.buildContentContextData(videoPlaylist.getId(),
                                                   section,
                                                   videoPlaylist.getSection(),
                                                   videoPlaylist.getSubSection(),
                                                   videoPlaylist.getTitle()));
        Log.d("Morgan", "This is the subsection!!\t" + videoPlaylist.getSubSection());

        // The total count is the size of the playlist's asset video list, so getAssetVideos must
        // return non-null.
        contextData.put("gnt.PlaylistTotalCount", videoPlaylist.getAssetVideos().size());

        String omniLocation = OmnitureTracker.pipeDelimit(section,
                                          videoPlaylist.getTitle());

        OmnitureTracker.trackStateInSiteCatalyst(omniLocation, contextData, context);

        localyticsTrackAsset(videoPlaylist, -1, null, null);
    }

    /**
     * Reports a video played from inside a playlist under the PLAYLISTVIDEO category, adding its
     * 1-based slot and the playlist size.
     */
    public static void trackVideoFromPlaylist(Context context,
                                              VideoPlaylist videoPlaylist,
                                              Video video) {
        Map<String, Object> contextData = buildAppSpecificContextData(context, false);

        OmnitureCategory category = OmnitureCategory.PLAYLISTVIDEO;

        contextData.putAll(OmnitureTracker.buildContentContextData(video.getId(),
                                                   category.getCanonicalName(),
                                                   video.getSsts().getSection(),
                                                   video.getSsts().getSubsection(),
                                                   video.getTitle()));

        List<? extends Asset> videos = videoPlaylist.getAssetVideos();

        // Scans for the first entry whose id compares equal to the video's; a match at i = 2 gives
        // slot 3. With no match, index stays -1 and gnt.PlaylistSlot is not put.
        int index = -1;
        for(int i=0; i< videos.size(); i++) {
            if (videos.get(i).getId() == video.getId()) {
                contextData.put("gnt.PlaylistSlot", i+1);
                index = i+1;
                break;
            }
        }

        contextData.put("gnt.PlaylistTotalCount", videoPlaylist.getAssetVideos().size());

        OmnitureTracker.trackStateInSiteCatalyst(OmnitureTracker.pipeDelimit(category.getCanonicalName(), video.getTitle()),
                                 contextData,
                                 context);

        // The Localytics event is tagged with the playlist asset, not the video, with the slot as
        // front position; -1 is sent as "N/A".
        localyticsTrackAsset(videoPlaylist, index, null, null);
    }

    /**
     * Reports a gallery view. From a feed, the category is PHOTOS and "index" is appended to the
     * title; otherwise the category is ARTICLEGALLERY with the bare title. belowFoldLoc is then
     * prepended when present.
     */
    public static void trackGallery(GalleryFeed galleryFeed,
                                    boolean fromFeed,
                                    String sectionFrontName,
                                    int pageNumber,
                                    int frontPosition,
                                    String belowFoldLoc,
                                    Context context) {
        OmnitureCategory category = OmnitureCategory.ARTICLEGALLERY;
        String omnitureTitle = galleryFeed.getTitle();
        if (fromFeed) {
            category = OmnitureCategory.PHOTOS;
            omnitureTitle = OmnitureTracker.pipeDelimit(omnitureTitle, "index");
        }

        if (belowFoldLoc != null) {
            omnitureTitle = OmnitureTracker.pipeDelimit(belowFoldLoc, omnitureTitle);
        }

        Map<String, Object> contextData = buildAppSpecificContextData(context, true);
        // sectionFrontName is sent as the section and no subsection is sent. The assembled title,
        // not the raw gallery title, is the content name.
        contextData.putAll(OmnitureTracker.buildContentContextData(galleryFeed.getId(),
                                                   category.getCanonicalName(),
                                                   sectionFrontName,
                                                   null,
                                                   omnitureTitle));
        // pageNumber is zero-based here, so page 0 is reported as item 1.
        contextData.put("gnt.ItemNumber", pageNumber + 1);

        Log.d(LOG_TAG, omnitureTitle);
        OmnitureTracker.trackState(omnitureTitle, category.getCanonicalName(), contextData, context);
        // Localytics gets no categorization and a null subsection, so the subsection is sent as
        // "N/A". The section also becomes "N/A" when sectionFrontName is null or empty.
        localyticsTrackGallery(galleryFeed, Content.ContentType.PHOTOS.getCanonicalName(),
                frontPosition, sectionFrontName, null);
    }

    /**
     * Sends only the Localytics gallery event, taking section and subsection from ssts, which must
     * be non-null; no Omniture state is tracked.
     */
    public static void trackGallery(GalleryFeed galleryFeed,
                                    Categorization ssts,
                                    int position) {
        localyticsTrackGallery(galleryFeed, Content.ContentType.PHOTOS.getCanonicalName(),
                position, ssts.getSection(), ssts.getSubsection());
    }

    /**
     * Reports a media index page. PHOTOS selects the photo gallery index category and any other
     * type selects the video index. The Omniture state uses the category name for both page and
     * category. The section and subsection worked out from the module go only to the Localytics
     * front event.
     */
    public static void trackMediaIndex(Content.ContentType type, NavModule navModule, Context context) {
        String section = null;
        if (navModule.getParent() != null) {
            section = navModule.getParent().getAnalyticsTrackingName();
        } else {
            section = navModule.getAnalyticsTrackingName();
        }

        String subsection = navModule.getAnalyticsTrackingName();

        OmnitureCategory category = type == Content.ContentType.PHOTOS ?  OmnitureCategory.PHOTOGALLERYINDEX : OmnitureCategory.VIDEOINDEX;
        Map<String, Object> contextData = buildAppSpecificContextData(context, true);

        OmnitureTracker.trackState(category.getCanonicalName(), category.getCanonicalName(), contextData, context);
        localyticsTrackFront(section, subsection);
    }

    /**
     * Builds the page name from the SNAPSHOTS category name and the given title, and tracks it
     * under that category with location included.
     */
    public static void trackSnapshot(String title, Context context)
    {
        Map<String, Object> contextData = buildAppSpecificContextData(context, true);

        OmnitureTracker.trackState(OmnitureTracker.pipeDelimit(OmnitureCategory.SNAPSHOTS.getCanonicalName(), title),
                   OmnitureCategory.SNAPSHOTS.getCanonicalName(),
                   contextData,
                   context);
    }

    /**
     * Same pattern as trackSnapshot, with the WEATHER category and the given tracking text.
     */
    public static void trackWeather(String tracking, Context context)
    {
        Map<String, Object> contextData = buildAppSpecificContextData(context, true);

        OmnitureTracker.trackState(OmnitureTracker.pipeDelimit(OmnitureCategory.WEATHER.getCanonicalName(), tracking),
                   OmnitureCategory.WEATHER.getCanonicalName(),
                   contextData,
                   context);
    }

    /**
     * Scores and coaches poll both report under SPORTS and differ only in the page name prefix.
     */
    public static void trackScores(String tracking, Context context)
    {
        Map<String, Object> contextData = buildAppSpecificContextData(context, true);

        OmnitureTracker.trackState(OmnitureTracker.pipeDelimit("scores", tracking),
                   OmnitureCategory.SPORTS.getCanonicalName(),
                   contextData,
                   context);
    }

    public static void trackCoachesPoll(String tracking, Context context)
    {
        Map<String, Object> contextData = buildAppSpecificContextData(context, true);

        OmnitureTracker.trackState(OmnitureTracker.pipeDelimit("coachespoll", tracking),
                   OmnitureCategory.SPORTS.getCanonicalName(),
                   contextData,
                   context);
    }

    /**
     * Same pattern as trackSnapshot, with the SETTINGS category.
     */
    public static void trackSettings(String title, Context context)
    {
        Map<String, Object> contextData = buildAppSpecificContextData(context, true);

        OmnitureTracker.trackState(OmnitureTracker.pipeDelimit(OmnitureCategory.SETTINGS.getCanonicalName(), title),
                   OmnitureCategory.SETTINGS.getCanonicalName(),
                   contextData,
                   context);
    }

    /**
     * Builds a new mutable map of app-wide values that callers merge with content data. It holds
     * the last known location (only when trackLatLong is true), push quiet time from Urban
     * Airship, alert segments and the last known zip. Each call returns a fresh map, so callers
     * can add keys without affecting one another.
     */
    public static Map<String, Object> buildAppSpecificContextData(Context context, boolean trackLatLong)
    {
        Map<String, Object> contextData = new HashMap<String, Object>();
        if (trackLatLong)
        {
            contextData.put("gnt.Location", PreferencesManager.getLastKnownLatLongString(context));
        }
        // Only the first string that getQtStrings returns for the current quiet-time interval is
        // sent.
        contextData.put("gnt.quietTime", OmnitureTracker.getQtStrings(UAirship.shared().getPushManager().getQuietTimeInterval())[0]);
        contextData.put("gnt.prefs.PushSegments", AlertsHelper.getAlertsString(context));
        contextData.put("gnt.zag.zip", PreferencesManager.getLastKnownZip(context));

        return contextData;
    }

    /**
     * Counts the oEmbed assets referenced from the article body and splits them into internal
     * ones, whose URL fully matches internalProviderRegex, and external ones. It also records the
     * distinct external providers. When the body elements are null, the map is returned empty, so
     * none of the smart-embed keys are sent.
     */
    public static Map<String, Object> buildSmartEmbedContextData(Article article)
    {
        Map<String, Object> data = new HashMap<>();

        if ((article.getBodyElements() != null))
        {
            int countInternal = 0;
            int countExternal = 0;

            Matcher matcher = null;
            Set<String> providers = new HashSet<>();
            for (BodyElement be:article.getBodyElements())
            {
                if (be.getType() == BodyElement.BodyElementType.ASSET_REFERENCE)
                {
                    // Reference values must be numeric; otherwise parseLong throws
                    // NumberFormatException out of this method and out of trackArticle.
                    Long id = Long.parseLong(be.getValue());
                    Asset asset = article.getAsset(id);
                    // References to missing assets or to non-oEmbed assets are skipped and counted
                    // nowhere, as are oEmbeds with a null URL below.
                    if ((asset == null) || (asset.getContentType() != Content.ContentType.OEMBED))
                    {
                        continue;
                    }

                    Oembed oembed = (Oembed)asset;
                    String url = oembed.getUrl();
                    if (url == null)
                    {
                        continue;
                    }

                    // The pattern is null until configOmniture runs. matches() requires the whole
                    // URL to match, not just a part of it.
                    matcher = internalProviderRegex.matcher(url);
                    if (matcher.matches())
                    {
                        countInternal++;
                    }
                    else
                    {
                        countExternal++;
                        // The set keeps each external provider once, so two external embeds from
                        // the same provider give an external count of 2 but one provider entry.
                        providers.add(oembed.getProvider());
                    }
                }
            }

            // Gotta turn the set back into an array...
            String[] providersArray = providers.toArray(new String[providers.size()]);

            // The total is internal plus external; for example, 1 internal and 2 external embeds
            // give 3, 1 and 2. An article whose body has no embeds still sends zeros and an empty
            // provider array.
            data.put("gnt.smartEmbedCt", countInternal + countExternal);
            data.put("gnt.smartEmbedInternalCt", countInternal);
            data.put("gnt.smartEmbedExternalCt", countExternal);
            data.put("gnt.smartEmbedProvider", OmnitureTracker.pipeDelimit(providersArray));
        }

        return data;
    }

    /**
     * Returns "< 2 min", "2-4 min", or "4+ min", depending on the leading minutes field of the
     * video length, or an empty string if the length is missing or can't be parsed.
     * @param length the video length, minutes first and colon-separated
     * @return A string of the bucketed length
     */
    public static String bucketVideoDuration(String length) {
        if (GeneralUtilities.isNull(length)) {
            return "";
        }

        // Only the text before the first colon is parsed. "12:05" gives 12 and "4+ min", and a
        // length with no colon, such as "3", is read as 3 minutes.
        String[] parts = length.split(":");
        String minutesString = parts[0];
        int minutes = -1;

        try
        {
            // On unparsable input, minutes stays at the sentinel -1. A leading field of exactly
            // "-1" is also returned as an empty string, while other negatives fall into "< 2 min".
            minutes = Integer.parseInt(minutesString);
        }
        catch (NumberFormatException e)
        {
        }

        if (minutes == -1)
        {
            return "";
        }
        else if (minutes < 2)
        {
            return "< 2 min";
        }
        else if (minutes < 4)
        {
            return "2-4 min";
        }
        else
        {
            return "4+ min";
        }
    }

    /**
     * Helper to open a Localytics session, tag it with the given screen tag, then upload.
     */
    private static void localyticsTrackScreen(final String tag) {
        // Does nothing when Localytics is disabled; otherwise every screen view triggers its own
        // upload.
        if (localyticsEnabled) {
            Localytics.openSession();
            Localytics.tagScreen(tag);
            Localytics.upload();
        }
    }

    /**
     * One-line wrappers that each tag a fixed screen name through localyticsTrackScreen.
     */
    public static void trackFrontScreen() { localyticsTrackScreen(LOCALYTICS_SCREEN_FRONT); }
    public static void trackArticleScreen() { localyticsTrackScreen(LOCALYTICS_SCREEN_ARTICLE); }
    public static void trackVideoScreen() { localyticsTrackScreen(LOCALYTICS_SCREEN_VIDEO_PLAYER); }
    public static void trackVideoPlaylistScreen() { localyticsTrackScreen(LOCALYTICS_SCREEN_VIDEO_PLAYLIST); }
    public static void trackEnlargedPhotoScreen() { localyticsTrackScreen(LOCALYTICS_SCREEN_ENLARGED_PHOTO); }
    public static void trackGalleryScreen() { localyticsTrackScreen(LOCALYTICS_SCREEN_GALLERY); }
    public static void trackLoginMenuScreen() { localyticsTrackScreen(LOCALYTICS_SCREEN_LOGIN_MENU); }
    public static void trackLoginScreen() { localyticsTrackScreen(LOCALYTICS_SCREEN_LOGIN); }
    public static void trackLoginRoadblockScreen() { localyticsTrackScreen(LOCALYTICS_SCREEN_LOGIN_ROADBLOCK); }
    public static void trackLogoutScreen() { localyticsTrackScreen(LOCALYTICS_SCREEN_LOGOUT); }
    public static void trackManageAccountScreen() { localyticsTrackScreen(LOCALYTICS_SCREEN_MANAGE_ACCOUNT); }
    public static void trackSettingsScreen() { localyticsTrackScreen(LOCALYTICS_SCREEN_SETTINGS); }
    public static void trackMediaIndexScreen() { localyticsTrackScreen(LOCALYTICS_SCREEN_MEDIA_INDEX); }

    /**
     * Helper to handle basic tracking of a launch. Takes launch mechanism (use constants
     * provided for standard launch types like direct, push, or widget as maintained in this class),
     * and passes in some extra values you can access in the dashboard (these are important
     * on push launches).
     *
     * @param launchMechanism what happened that started the app
     * @param pushId if this was a push launch, the ID of the push ID that launched the app
     * @param pushedArticle if this was a push launch, the ID of the asset pushed by that push alert
     * @param firstLaunch whether this is the first app launch (otherwise a cold launch)
     */
    private static void localyticsTrackLaunch(final String launchMechanism,
                                              final String pushId,
                                              final String pushedArticle,
                                              boolean firstLaunch) {
        // A missing push ID or pushed asset becomes "N/A", so every launch event carries the same
        // four attributes.
        if (localyticsEnabled) {
            Map<String, String> attributes = new HashMap<>();
            attributes.put(LOCALYTICS_KEY_LAUNCH_MECHANISM, launchMechanism);

            // Include some data to help look at main push launch analytics
            attributes.put(LOCALYTICS_KEY_LAUNCH_PUSH_ID, (pushId == null) ? LOCALYTICS_VALUE_EMPTY : pushId);
            attributes.put(LOCALYTICS_KEY_LAUNCH_PUSHED_ASSET, (pushedArticle == null) ? LOCALYTICS_VALUE_EMPTY : pushedArticle);

            attributes.put(LOCALYTICS_KEY_LAUNCH_TYPE, firstLaunch ? LOCALYTICS_VALUE_LAUNCH_TYPE_FIRST : LOCALYTICS_VALUE_LAUNCH_TYPE_COLD);

            Localytics.tagEvent(LOCALYTICS_EVENT_LAUNCH, attributes);
        }
    }

    /**
     * Direct and widget launches carry no push data, so both push attributes are sent as "N/A".
     */
    public static void trackDirectLaunch(boolean firstLaunch) { localyticsTrackLaunch(LOCALYTICS_VALUE_LAUNCH_DIRECT, null, null, firstLaunch); }
    public static void trackWidgetLaunch(boolean firstLaunch) { localyticsTrackLaunch(LOCALYTICS_VALUE_LAUNCH_WIDGET, null, null, firstLaunch); }
    /**
     * An articleId of -1 means no pushed asset and is sent as "N/A"; an articleId of 12345 is sent
     * as "12345".
     */
    public static void trackPushAlertLaunch(final String alertId, final long articleId, boolean firstLaunch) {
        String articleIdString = (articleId == -1) ? null : String.valueOf(articleId);

        localyticsTrackLaunch(LOCALYTICS_VALUE_LAUNCH_PUSH, alertId, articleIdString, firstLaunch);
    }

    /**
     * Tags the login menu event with no attributes, only when Localytics is enabled.
     */
    public static void trackLoginMenu() {
        if (localyticsEnabled)
        {
            Localytics.tagEvent(LOCALYTICS_EVENT_LOGIN_MENU);
        }
    }

    /**
     * Reports protected content access using the same section rule as trackFront: the parent's
     * tracking name when present, else the module's own.
     */
    public static void trackProtectedModule(NavModule module) {
        String section = (module.getParent() != null) ? module.getParent().getAnalyticsTrackingName() : module.getAnalyticsTrackingName();
        String subsection = module.getAnalyticsTrackingName();
        localyticsTrackProtected(section, subsection);
    }

    /**
     * The customer ID is set before the event is tagged, so the login event is sent after the user
     * is identified. A null userId skips the ID and tags the event with no attributes.
     */
    public static void trackLogin(String userId) {
        setLocalyticsUserId(userId);
        localyticsTrackSubscriptionEvent(LOCALYTICS_EVENT_LOGIN, userId);
    }

    /**
     * The purchase event is tagged with no user ID attribute.
     */
    public static void trackSubscribed() {
        localyticsTrackSubscriptionEvent(LOCALYTICS_EVENT_PURCHASE, null);
    }

    /**
     * Same order as trackLogin: identify the user, then tag the subscription-completed event.
     */
    public static void trackAccountCreated(String userId) {
        setLocalyticsUserId(userId);
        localyticsTrackSubscriptionEvent(LOCALYTICS_EVENT_SUBSCRIPTION_COMPLETED, userId);
    }

    /**
     * Unlike trackLogin and trackAccountCreated, this does not set the customer ID; the ID appears
     * only as an event attribute.
     */
    public static void trackActivated(String userId) {
        localyticsTrackSubscriptionEvent(LOCALYTICS_EVENT_SUBSCRIPTION_ACTIVATED, userId);
    }

    /**
     * Sends an article-view event with the article's own section and subsection. Its
     * categorization serves as a fallback only when those are null or empty.
     */
    public static void trackArticle(Article article, int position) {
        localyticsTrackArticle(article, article.getSection(), article.getSubsection(), position);
    }
    /**
     * Variant for when only the ID is known; the type is sent as TEXT and there is no
     * categorization fallback.
     */
    public static void trackArticle(long articleId, String section, String subsection, int position) {
        localyticsTrackArticle(articleId, section, subsection, position);
    }

    /**
     * Section and subsection are put as given, with no "N/A" substitution, unlike in asset events.
     */
    private static void localyticsTrackFront(String section, String subsection) {
        if (localyticsEnabled) {
            Map<String, String> attributes = new HashMap<>();
            attributes.put(LOCALYTICS_KEY_SECTION, section);
            attributes.put(LOCALYTICS_KEY_SUBSECTION, subsection);

            Localytics.tagEvent(LOCALYTICS_EVENT_FRONT, attributes);
        }

    }

    /**
     * Core of the asset-view event. This method does not check localyticsEnabled itself; each
     * caller checks the flag first, so new callers must do the same. Section and subsection fall
     * back in order: explicit value, then categorization, then "N/A".
     */
    private static void localyticsTrackAsset(long assetId,
                                             String assetType,
                                             Categorization categorization,
                                             int frontPosition,
                                             String section,
                                             String subsection) {
        // If a categorization object was passed in to fill out the section and subsection,
        // fill them in.
        if (categorization != null)
        {
            // For example, a section of "" with a categorization section of "Sports" sends
            // "Sports"; if both are empty, "N/A" is sent.
            if (section == null
                    || section.length() == 0)
            {
                section = categorization.getSection();
            }
            if (subsection == null
                    || subsection.length() == 0)
            {
                subsection = categorization.getSubsection();
            }
        }

        // If the section or subsection are null or empty string, just call them N/A.
        if (section == null
                || section.length() == 0)
        {
            section = LOCALYTICS_VALUE_EMPTY;
        }
        if (subsection == null
                || subsection.length() == 0)
        {
            subsection = LOCALYTICS_VALUE_EMPTY;
        }

        // Position 0 is a valid front slot and is sent as "0"; -1 is sent as "N/A".
        String frontPositionStr = LOCALYTICS_VALUE_EMPTY;
        // A negative position means the asset is not being shown from a navigation front.
        if (frontPosition >= 0) {
            frontPositionStr = String.valueOf(frontPosition);
        }

        Map<String, String> attributes = new HashMap<>();
        attributes.put(LOCALYTICS_KEY_ASSET_ID, String.valueOf(assetId));
        attributes.put(LOCALYTICS_KEY_ASSET_TYPE, assetType);
        attributes.put(LOCALYTICS_KEY_SECTION, section);
        attributes.put(LOCALYTICS_KEY_SUBSECTION, subsection);
        attributes.put(LOCALYTICS_KEY_FRONT_POSITION, frontPositionStr);

        // Asset views are tagged with a third argument of 1, unlike the other events here, which
        // pass none.
        Localytics.tagEvent(LOCALYTICS_EVENT_ASSET, attributes, 1L);
    }

    /**
     * Helper which fills in the asset's id, type and categorization for asset tracking.
     */
    private static void localyticsTrackAsset(Asset asset, int frontPosition, String section, String subsection) {
        // The asset's content type name becomes the asset type, and its categorization becomes the
        // fallback for section and subsection.
        if (localyticsEnabled) {
            localyticsTrackAsset(asset.getId(), asset.getContentType().getCanonicalName(), asset.getSsts(), frontPosition, section, subsection);
        }
    }

    /**
     * The article's content type and categorization are used the same way as for assets, with the
     * given section and subsection taking priority.
     */
    private static void localyticsTrackArticle(Article article, String section, String subsection, int frontPosition) {
        if (localyticsEnabled) {
            localyticsTrackAsset(article.getId(), article.getContentType().getCanonicalName(), article.getSsts(), frontPosition, section, subsection);
        }
    }

    private static void localyticsTrackArticle(long articleId, String section, String subsection, int frontPosition) {
        if (localyticsEnabled) {
            localyticsTrackAsset(articleId, Content.ContentType.TEXT.getCanonicalName(), null, frontPosition, section, subsection);
        }
    }

    /**
     * Callers pass the PHOTOS type name as galleryType; there is no categorization fallback, so
     * empty values become "N/A".
     */
    private static void localyticsTrackGallery(GalleryFeed gallery, String galleryType, int frontPosition, String section, String subsection) {
        if (localyticsEnabled) {
            localyticsTrackAsset(gallery.getId(), galleryType, null, frontPosition, section, subsection);
        }
    }

    /**
     * Public variant of the protected-content event; values are sent as given, without "N/A"
     * substitution.
     */
    public static void localyticsTrackProtected(String section, String subsection) {
        if (localyticsEnabled) {
            Map<String, String> attributes = new HashMap<>();
            attributes.put(LOCALYTICS_KEY_SECTION, section);
            attributes.put(LOCALYTICS_KEY_SUBSECTION, subsection);

            Localytics.tagEvent(LOCALYTICS_EVENT_PROTECTED_CONTENT, attributes);
        }
    }

    /**
     * Small helper to handle basic end-user commerce events for Localytics
     *
     * @param eventName event name
     * @param userId user ID, if known
     */
    private static void localyticsTrackSubscriptionEvent(String eventName, String userId) {
        // A null userId tags the event with no attributes rather than a "User ID" attribute.
        if (localyticsEnabled) {
            if (userId != null) {
                Map<String, String> attributes = new HashMap<>();
                attributes.put(LOCALYTICS_KEY_USER_ID, userId);
                Localytics.tagEvent(eventName, attributes);
            } else {
                Localytics.tagEvent(eventName);
            }
        }
    }
}
