package com.alravik.android.news.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.Environment;

public class UrlProducer {
    private static final String LOG_TAG = UrlProducer.class.getSimpleName();
    /**
     * Cached result of the screen-size resource; only meaningful once tabletSet is true.
     */
    private static boolean tablet = false;
    /**
     * Guards tablet so the resource is read at most once per process; later calls ignore the
     * Context they are given.
     */
    private static boolean tabletSet = false;

    private static final String DEBUG_URL = "http://debug-server.example/app/";
    private static final String DEBUG_ARTICLES_URL = DEBUG_URL + "test_articles_feed.json";
    private static final String DEBUG_GALLERY_URL = DEBUG_URL + "test_gallery_feed.json";
    private static final String DEBUG_BREAKING_NEWS_URL = DEBUG_URL + "test_breaking_news_feed.json";
    private static final String DEBUG_DYNAMIC_CONFIG_URL = DEBUG_URL + "test_dynamic_config.json";
    private static final String DEBUG_NAV_CONFIG_URL = DEBUG_URL + "test_nav_config.json";
    private static final String DEBUG_WEATHER_URL = DEBUG_URL + "test_weather_feed.json";

    private static final String COACHES_POLL_URL = "http://api.news.example/coachespoll?format=json&sport=%1$s&api_key=YOUR_COACHES_POLL_API_KEY";

    public static final String SAVED_ARTICLES_FILE_NAME = "favorites.json";

    /**
     * Reads R.bool.screen_at_least_large on the first call and returns the cached value after
     * that, so a later configuration change does not alter the answer.
     */
    private static boolean isTablet(final Context context) {
        if( !tabletSet ) {
            tablet = context.getResources().getBoolean(R.bool.screen_at_least_large);
            tabletSet = true;
        }
        return tablet;
    }

    /**
     * Returns the full article feed URL for a nav module, using the tablet or phone feed suffix
     * depending on isTablet.
     */
    public static String produceApiArticlesUrl(final Context context, final NavModule module) {
        //produce articles
        String url;

        if (useDebugUrls(context)) {
            url = DEBUG_ARTICLES_URL;
            Log.d(LOG_TAG, "Articles Whitebox URL requested: " + url);
        } else {
            Environment apiEnvironment = ApiEnvironmentManager.getApiEnvironment(context);

            String feedUrlSuffix = isTablet(context) ? module.getFeedUrlSuffixTablet() : module.getFeedUrlSuffixPhone();
            // The lower-case "siteid=" check is case-sensitive; when the suffix already carries
            // it, no site id is added, otherwise e.g. site 12 gives "/?siteId=12".
            final String siteIdParam = feedUrlSuffix.contains("siteid=") ? "" : "/?siteId=" + apiEnvironment.getSiteId();
            final int numberOfArticles = 0;
            // With the count fixed at zero, nbrParam is always empty, so no count parameter
            // reaches the feed URL.
            final String nbrParam = numberOfArticles == 0 ? "" : "&count=" + numberOfArticles;

            // The environment's pattern receives, in order, the feed suffix, the site id part, the
            // articles API key and the count part.
            url = String.format(apiEnvironment.getFeedUrlPattern(), feedUrlSuffix,
                    siteIdParam, context.getString(R.string.articles_api_key), nbrParam);
            Log.d(LOG_TAG, "Articles URL requested: " + url);
        }

        return url;
    }

    /**
     * Fills the environment's single-article pattern with the article id and the articles API key,
     * in that order.
     */
    public static String produceIndividualArticleUrl(final Context context, final String newsfaxId) {
        final Environment apiEnvironment = ApiEnvironmentManager.getApiEnvironment(context);
        String url = String.format(apiEnvironment.getIndividualArticleUrlPattern(), newsfaxId, context.getString(R.string.articles_api_key));
        Log.d(LOG_TAG, "Article Url requested: " + url);
        return url;
    }

    /**
     * Same assembly as produceApiArticlesUrl but against the micro-feed pattern, with no debug
     * branch; a numberOfArticles of 0 omits the count, while 5 appends "&count=5".
     */
    public static String produceMicroArticlesUrl(final Context context, final NavModule module, final int numberOfArticles) {
        //produce articles
        Environment apiEnvironment = ApiEnvironmentManager.getApiEnvironment(context);

        String feedUrlSuffix = isTablet(context) ? module.getFeedUrlSuffixTablet() : module.getFeedUrlSuffixPhone();
        final String siteIdParam = feedUrlSuffix.contains("siteid=") ? "" : "/?siteId=" + apiEnvironment.getSiteId();
        final String nbrParam = numberOfArticles == 0 ? "" : "&count=" + numberOfArticles;

        String url = String.format(apiEnvironment.getMicroFeedUrlPattern(), feedUrlSuffix,
                                   siteIdParam, context.getString(R.string.articles_api_key), nbrParam);
        Log.d(LOG_TAG, "Articles URL requested: " + url);

        return url;
    }

    /**
     * Fills the gallery pattern with the numeric gallery id and the galleries API key.
     */
    public static String produceApiGalleryUrl(final Context context, final long galleryId) {
        String url;

        if (useDebugUrls(context)) {
            url = DEBUG_GALLERY_URL;
            Log.d(LOG_TAG, "Gallery Whitebox URL requested: " + url);
        } else {
            Environment apiEnvironment = ApiEnvironmentManager.getApiEnvironment(context);

            url = String.format(apiEnvironment.getGalleryUrlPattern(), galleryId,
                                context.getString(R.string.galleries_api_key));
            Log.d(LOG_TAG, "Gallery Url requested: " + url);
        }

        return url;
    }

    /**
     * Breaking news is keyed by site id rather than by a module suffix; only the non-debug branch
     * is logged.
     */
    public static String produceApiBreakingNewsUrl(final Context context) {
        String url;

        if (useDebugUrls(context)) {
            url = DEBUG_BREAKING_NEWS_URL;
        } else {
            Environment apiEnvironment = ApiEnvironmentManager.getApiEnvironment(context);

            url = String.format(apiEnvironment.getBreakingNewsUrlPattern(), apiEnvironment.getSiteId(), context.getString(R.string.articles_api_key));
            Log.d(LOG_TAG, "Breaking News URL requested: " + url);
        }

        return url;
    }

    /**
     * Appends leagueId directly to the scores base URL with no separator or encoding, so the base
     * must already end where the id belongs.
     */
    public static String getNativeScoresUrl(final Context context, String leagueId) {
        Environment apiEnvironment = ApiEnvironmentManager.getApiEnvironment(context);
        return apiEnvironment.getNativeScoresBaseUrl() + leagueId;
    }

    public static String produceUsatTrendingUrl(final  Context context){
        return context.getString(R.string.usat_trending);
    }

    /**
     * Appends the scores API key as a query parameter, joining with "&" if the URL already has a
     * "?" and with "?" otherwise.
     */
    public static String getNativeProdUrl(final Context context, String resourceUrl) {
        String apiKey = context.getString(R.string.native_scores_api_key);
        return (resourceUrl.contains("?")) ? resourceUrl + "&api_key=" + apiKey
                                           : resourceUrl + "?api_key=" + apiKey;
    }

    /**
     * The leagues URL is the environment's leagues base URL with the scores API key added through
     * getNativeProdUrl.
     */
    public static String getScoresLeagueUrl(Context context){
        Environment apiEnvironment = ApiEnvironmentManager.getApiEnvironment(context);
        return getNativeProdUrl(context.getApplicationContext(), apiEnvironment.getNativeScoresLeaguesBaseUrl());
    }

    /**
     * The remote config URL comes from a string resource, not from the Environment.
     */
    public static String produceDynamicConfigUrl(final Context context) {
        final String url;
        if (useDebugUrls(context)) {
            url = DEBUG_DYNAMIC_CONFIG_URL;
        } else {
            url = context.getResources().getString(R.string.dynamic_config_url);
            Log.d(LOG_TAG, "Dynamic config URL requested: " + url);
        }
        return url;
    }

    public static String produceNavigationConfigUrl(final Context context) {
        final String url;
        if (useDebugUrls(context)) {
            url = DEBUG_NAV_CONFIG_URL;
        } else {
            url = context.getResources().getString(R.string.nav_config_url);
        }
        return url;
    }

    /**
     * Replaces the [CITY_ID] placeholder in the configured weather suffix, prefixes the
     * environment's feed prefix and adds the weather key; a null locationId becomes the text
     * "null".
     */
    public static String produceWeatherUrl(final Context context, final String locationId) {
        final String url;
        if (useDebugUrls(context)) {
            url = DEBUG_WEATHER_URL;
            Log.d(LOG_TAG, "Weather Whitebox URL requested: " + url);
        } else {
            final Environment apiEnvironment = ApiEnvironmentManager.getApiEnvironment(context);
            final ApplicationConfiguration config = ApplicationConfiguration.getAppConfig(context);
            final String urlSuffix = config.getWeatherApiUrlSuffix().replace("[CITY_ID]", String.valueOf(locationId));
            url = apiEnvironment.getFeedUrlPrefix() + urlSuffix;
            final String urlWithApiKey = addWeatherApiKey(context, url);
            Log.d(LOG_TAG, "Weather URL requested: " + urlWithApiKey);
            // The non-debug branch returns here, so the url assigned above is returned without the
            // key only in the debug branch.
            return urlWithApiKey;
        }
        return url;
    }

    /**
     * The search text is URI-encoded before it replaces [PLACE], so spaces and symbols in a city
     * name or ZIP stay within one query value.
     */
    public static String produceWeatherSearchUrl(final Context context, final String cityNameOrZip) {
        final Environment apiEnvironment = ApiEnvironmentManager.getApiEnvironment(context);
        final ApplicationConfiguration config = ApplicationConfiguration.getAppConfig(context);
        final String urlSuffix = config.getWeatherSearchApiUrlSuffix().replace("[PLACE]", Uri.encode(cityNameOrZip));
        final String url = apiEnvironment.getFeedUrlPrefix() + urlSuffix;
        final String urlWithApiKey = addWeatherApiKey(context, url);
        Log.d(LOG_TAG, "Weather Search URL requested: " + urlWithApiKey);
        return urlWithApiKey;
    }

    /**
     * The sport is inserted unencoded at the %1$s slot of the coaches-poll template.
     */
    public static String produceCoachesPollUrl(final String sport) {
        return String.format(COACHES_POLL_URL, sport);
    }

    private static String addWeatherApiKey(final Context context, final String urlStr) {
        return addApiKey(urlStr, "YOUR_WEATHER_API_KEY");
    }

    /**
     * Joins the key with "&" when a query string exists and "?" otherwise: "a/b" becomes
     * "a/b?api_key=K", "a/b?x=1" becomes "a/b?x=1&api_key=K".
     */
    private static String addApiKey(final String urlStr, final String apiKey) {
        final String newUrl;
        if (urlStr.contains("?")) {
            newUrl = String.format("%1$s&api_key=%2$s", urlStr, apiKey);
        } else {
            newUrl = String.format("%1$s?api_key=%2$s", urlStr, apiKey);
        }
        return newUrl;
    }

    private static String addHlsFlag(final String urlStr, final boolean hlsFormat) {
        final String newUrl;
        if (urlStr.contains("?")) {
            newUrl = String.format("%1$s&hls=%2$s", urlStr, hlsFormat);
        } else {
            newUrl = String.format("%1$s?hls=%2$s", urlStr, hlsFormat);
        }
        return newUrl;
    }

    public static final String APP_LINK_SCHEME = "android-app://";

    public static String produceAppSchemeUrl(final Context context, final String targetUrl) {
        final String appSchemeUrl;
        if (targetUrl.startsWith(APP_LINK_SCHEME)) {
            appSchemeUrl = targetUrl;
        } else {
            final Uri uri = Uri.parse(targetUrl);
            appSchemeUrl = APP_LINK_SCHEME + context.getApplicationContext().getPackageName() + "/" + uri.getScheme() + "/" + uri.getHost() + uri.getPath();
        }
        return appSchemeUrl;
    }

    public static String dereferenceAppSchemeUrl(final String appSchemeUrl) {
        String targetUrl;
        if (appSchemeUrl.startsWith(APP_LINK_SCHEME)) {
            final Uri appUri = Uri.parse(appSchemeUrl);
            String path = appUri.getPath();
            int start = path.indexOf('/', 1);
            if (start > 0) {
                String scheme = path.substring(1, start);
                path = path.substring(start + 1);
                targetUrl = scheme + "://" + path;
            } else {
                targetUrl = appSchemeUrl;
            }
        } else {
            targetUrl = appSchemeUrl;
        }
        return targetUrl;
    }

    private static boolean useDebugUrls(final Context context) {
        return false;
    }

    private static final String SNAPSHOTS_API_URL = "http://api.news.example/snapshots?top=10&section=[SECTIONHERE]&o=json&api_key=YOUR_SNAPSHOTS_API_KEY";
    private static final String SNAPSHOTS_VOTING_URL = "http://api.news.example/snapshots?o=json&answerid=[ANSWERIDHERE]&api_key=YOUR_SNAPSHOTS_API_KEY";
    private static final String SNAPSHOTS_RESULTS_URL = "http://api.news.example/snapshots?o=json&questionid=[QUESTIONIDHERE]&api_key=YOUR_SNAPSHOTS_API_KEY";
    private static final String SNAPSHOTS_LAT_LONG_PARAMS = "&lat=[LAT]&long=[LONG]";

    /**
     * Placeholders are swapped with plain text replacement, so section and id values are inserted
     * without URL encoding.
     */
    public static String getSnapshotsUrl(final String snapshotSection){
        return SNAPSHOTS_API_URL.replace("[SECTIONHERE]", snapshotSection);
    }

    public static String getSnapshotsVotingUrl(final int answerId){
        return SNAPSHOTS_VOTING_URL.replace("[ANSWERIDHERE]", Integer.toString(answerId));
    }

    /**
     * Appends latitude and longitude using Double.toString, e.g. 40.5 and -3.25 give
     * "&lat=40.5&long=-3.25".
     */
    public static String getSnapshotsVotingUrl(final int answerId, final double latitude, final double longitude){
        String rv = SNAPSHOTS_VOTING_URL.replace("[ANSWERIDHERE]", Integer.toString(answerId));
        return rv + SNAPSHOTS_LAT_LONG_PARAMS.replace("[LAT]", Double.toString(latitude)).replace("[LONG]", Double.toString(longitude));
    }

    public static String getSnapshotResultsUrl(final String questionId){
        return SNAPSHOTS_RESULTS_URL.replace("[QUESTIONIDHERE]", questionId);
    }

    public static String getSnapshotResultsUrl(final String questionId, final double latitude, final double longitude){
        String rv =  SNAPSHOTS_RESULTS_URL.replace("[QUESTIONIDHERE]", questionId);
        return rv + SNAPSHOTS_LAT_LONG_PARAMS.replace("[LAT]", Double.toString(latitude)).replace("[LONG]", Double.toString(longitude));
    }

    /**
     * Resolves favorites.json inside the app's private files directory.
     */
    public static String getSavedArticlesFilePath(final Context context){
        return context.getApplicationContext().getFilesDir().getAbsoluteFile() + "/" + SAVED_ARTICLES_FILE_NAME;
    }
}
