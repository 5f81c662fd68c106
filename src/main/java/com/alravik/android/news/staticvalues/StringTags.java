package com.alravik.android.news.staticvalues;

/**
 * String keys for Bundle iterations between Activities.
 */
public class StringTags {

    /**
     * Built from the class name, so every key built on it reads like
     * "StringTags.REQUEST_TYPE_KEY". Renaming this class changes all of those strings, and any
     * value already stored under an old key is no longer found.
     */
    public static final String PREFIX = StringTags.class.getSimpleName();

    /**
     * Key for the type of a network request
     **/
    public static final String REQUEST = PREFIX + ".REQUEST_TYPE_KEY";
    /**
     * Key for ListView of all articles
     */
    public static final String ARTICLES_ALL = "ARTICLES_ALL_TAG";
    /**
     * Key for saved article file
     */
    public static final String SAVED_ARTICLES_FILE_NAME = "SAVED_ARTICLES_TAG_FILE_NAME";
    /**
     * Key for ListView of saved articles
     */
    public static final String SAVED_ARTICLES = "SAVED_ARTICLES_TAG_ARRAY_NAME";
    /**
     * Like the other unprefixed keys here, this is a plain literal that does not change if the
     * class is renamed. Every value in this class must stay distinct, or two extras put in one
     * Bundle overwrite each other.
     */
    public static final String SAVED_ARTICLES_SAVE_TYPE = "SAVED_ARTICLES_SAVE_TYPE";

    /**
     * Key for saved articles
     */
    public static final String SAVED_ARTICLES_ALL = "SAVED_ARTICLES_TAG";
    /**
     * Key for a particular article to display
     */
    public static final String ARTICLE_TO_DISPLAY = "ARTICLE_TO_DISPLAY_TAG";
    /**
     * A different string from ARTICLE_TO_DISPLAY, so the article and its id can both be carried in
     * the same Bundle.
     */
    public static final String ARTICLE_TO_DISPLAY_ID = "ARTICLE_TO_DISPLAY_ID_TAG";
    /**
     * Key for the selected article text size
     */
    public static final String ARTICLE_TO_DISPLAY_TEXT_SIZE = "ARTICLE_TO_DISPLAY_TEXT_SIZE_TAG";
    /**
     * Key for extras in intents
     */
    public static final String ARTICLE_ID = PREFIX + ".ARTICLE_ID_KEY";
    /**
     * Key for the index of a particular article in some local list
     **/
    public static final String SCROLL_INDEX = PREFIX + ".SCROLL_INDEX";
    /**
     * A separate string from SCROLL_INDEX, so the two values can be stored side by side without
     * clashing.
     */
    public static final String SCROLL_INDEX_POSITION = PREFIX + ".SCROLL_INDEX_POSITION";
    /**
     * Key for the identifier of a contentType of image
     **/
    public static final String IMAGE_TYPE = PREFIX + ".IMAGE_TYPE";
    /**
     * Key for the url of an image
     **/
    public static final String IMAGE_URL = PREFIX + ".IMAGE_URL";
    /**
     * Width and height use separate keys, so both fit in one Bundle.
     */
    public static final String WIDTH = PREFIX + ".WIDTH";
    public static final String HEIGHT = PREFIX + ".HEIGHT";
    /**
     * CANCEL_REQUEST and KILL_REQUEST are distinct strings, so a reader of one never sees a flag
     * written under the other.
     */
    public static final String CANCEL_REQUEST = PREFIX + ".CANCEL_REQUEST";
    public static final String KILL_REQUEST = PREFIX + ".KILL_REQUEST";
    public static final String VIDEO_ID = PREFIX + ".VIDEO_ID";
    public static final String VIDEO_URL = PREFIX + ".VIDEO_URL";
    /**
     * Key for the GUID of a set of images
     **/
    public static final String GALLERY_ID = PREFIX + ".GALLERY_ID";
    /**
     * Key for the index of a particular bit of data into a list
     **/
    public static final String POSITION_INDEX = PREFIX + ".POSITION_INDEX";
    /**
     * Key for a url
     **/
    public static final String URL = PREFIX + ".URL";
    /**
     * Key for the index of a particular bit of data into a list
     **/
    public static final String SUB_POSITION_INDEX = PREFIX + ".SUB_POSITION_INDEX";
    /**
     * Key for a HashMap of lists of photo details
     **/
    public static final String MEDIA_COLLECTIONS = PREFIX + ".MEDIA_COLLECTIONS";
    /**
     * Key for a generic boolean value
     **/
    public static final String GENERIC_BOOLEAN = PREFIX + ".GENERIC_BOOLEAN";
    /**
     * Key for a second generic boolean value
     **/
    public static final String GENERIC_BOOLEAN_2 = PREFIX + ".GENERIC_BOOLEAN_2";
    /**
     * Key for what type of image resize is being performed
     **/
    public static final String IMAGE_RESIZE_TYPE = PREFIX + ".IMAGE_RESIZE_TYPE";
    /**
     * Key for the Activity that spawned an Activity
     **/
    public static final String ORIGIN_ACTIVITY = PREFIX + ".ORIGIN_ACTIVITY";
    /**
     * Key for a particular Module
     **/
    public static final String MODULE = PREFIX + ".MODULE";
    /**
     * Key for a title
     **/
    public static final String TITLE = PREFIX + ".TITLE";
    /**
     * Key for a generic integer
     **/
    public static final String GENERIC_INT = PREFIX + ".GENERIC_INT";
    /**
     * Key for the type of a navigation drawer item
     **/
    public static final String NAV_ITEM_TYPE = PREFIX + ".NAV_ITEM_TYPE";
    /**
     * Key for the identifier of a navigation drawer item (associated with type)
     **/
    public static final String NAV_ITEM_IDENTIFIER = PREFIX + ".NAV_ITEM_IDENTIFIER";
    /**
     * Key for the slug of a section
     **/
    public static final String SECTION = PREFIX + ".SECTION";
    /**
     * Key for a particular type of DialogFragment
     **/
    public static final String DIALOG_FRAGMENT = PREFIX + ".DIALOG_FRAGMENT";
    /**
     * Key for a particular type of navigation fragment
     **/
    public static final String NAVIGATION_FRAGMENT = PREFIX + ".NAVIGATION_FRAGMENT";
    /**
     * Follows the same prefixed pattern, so it is unique only as long as no other constant reuses
     * ".ENLARGED_PHOTO_FRAGMENT".
     */
    public static final String ENLARGED_PHOTO_FRAGMENT = PREFIX + ".ENLARGED_PHOTO_FRAGMENT";
    /**
     * Key for the configuration of Ad positions
     **/
    public static final String AD_POSITIONS = PREFIX + ".AD_POSITIONS";
    /**
     * Key for the byline of a gallery image
     **/
    public static final String BYLINE = PREFIX + ".BYLINE";
    /**
     * Key for the caption of a gallery image
     **/
    public static final String CAPTION = PREFIX + ".CAPTION";
    /**
     * Key for the SharedPreferences
     **/
    public static final String PREFERENCES = PREFIX + ".PREFERENCES";
    /**
     * Key to search results
     **/
    public static final String SEARCH_RESULTS = PREFIX + ".SEARCH_RESULTS";
    /**
     * Key to other fragments to refresh location
     **/
    public static final String LOCATION = PREFIX + ".LOCATION";
    /**
     * Shares the prefix with LOCATION but not its suffix, so an error flag and a location update
     * never collide.
     */
    public static final String ERROR_TOO_MANY_LOCATIONS = PREFIX + ".ERROR_TOO_MANY_LOCATIONS";
    /**
     * Key to Cached Weather Json
     **/
    public static final String CACHED_WEATHER = PREFIX + ".CACHED_WEATHER";
    /**
     * Key to the weather snapshot
     **/
    public static final String SNAPSHOT = PREFIX + ".SNAPSHOT";
    /**
     * Key to the Poll's "voting Response"
     **/
    public static final String VOTINGRESPONSE = PREFIX + ".VOTINGRESPONSE";

    /**
     * Key to the QUICKQUESTION
     **/
    public static final String QUICKQUESTION = PREFIX + ".QUICKQUESTION";
    /**
     * Inloading State Key
     **/
    public static final String INLOADINGSTATE = PREFIX + ".INLOADINGSTATE";
    /**
     * SectionSerialized Key
     **/
    public static final String SECTIONSERIALIZED = PREFIX + ".SECTIONSERIALIZED";
    /**
     * Key to determine whether item was launched from initial Launch Intent or from notification
     */
    public static final String FROM_INITIAL_LAUNCH = PREFIX + ".FROM_INITIAL_LAUNCH";

    /**
     * String to determine what section the article came from
     */
    public static final String STORY_ORIGINATION_SECTION = PREFIX + ".STORY_ORIGINATION_SECTION";

    /**
     * Bundle containing string params to go with Ad request
     */
    public static final String AD_PARAMS = PREFIX + ".AD_PARAMS";

    /**
     * Boolean to determine if article has been selected.
     */
    public static final String ARTICLE_SELECTED = PREFIX + ".ARTICLE_SELECTED";

    /**
     * String to determine which ID has dismissed the breaking news notification
     */
    public static final String BREAKING_NEWS_DISMISSED = PREFIX + ".BREAKING_NEWS_DISMISSED";

    /**
     * Is the currently loaded article breaking news?
     **/
    public static final String IS_BREAKING_NEWS = PREFIX + ".IS_BREAKING_NEWS";
    /**
     * Key for the ID of the latest breaking news
     */
    public static final String LATEST_BREAKING_NEWS_ID = PREFIX + ".LATEST_BREAKING_NEWS_ID";
    /**
     * Key to determine if current article launched from widget
     */
    public static final String FROM_WIDGET_STORY = PREFIX + ".FROM_WIDGET_STORY";
    /**
     * Key to store CST
     **/
    public static final String CST = PREFIX + ".CST";

    /**
     * Key to store the Poll's topic (question)
     */
    public static final String TOPIC = PREFIX + ".TOPIC";

    /**
     * String that describes whether or not we need to reload an activity
     */
    public static final String SAME_ACTIVITY = PREFIX + ".SAME_ACTIVITY";

    /**
     * Key to store Gallery Image ID
     */
    public static final String GALLERY_IMAGE_ID = PREFIX + ".GALLERY_IMAGE_ID";

    /**
     * Key to store Gallery Display State during switching between activities
     */
    public static final String GALLERY_DISPLAY_STATE = PREFIX + ".GALLERY_DISPLAY_STATE";

    /**
     * Key to determine whether some downloads failed for saved stories
     */
    public static final String DOWNLOAD_FAILURES = PREFIX + ".SOME_DOWNLOADS_FAILED";

    /**
     * A separate key from STORY_ORIGINATION_SECTION, so a gallery and an article can each record
     * their own origin.
     */
    public static final String GALLERY_ORIGINATION_SECTION = PREFIX + ".GALLERY_ORIGINATION_SECTION";

    /**
     * Key to store the main gallery id for related galleries
     */
    public static final String MAIN_GALLERY = PREFIX + ".MAIN_GALLERY";
    /**
     * Key to store content type
     */
    public static final String CONTENT_TYPE = PREFIX + ".CONTENT_TYPE";

    /**
     * This resolves to "StringTags.ARTICLE_TEXT_SIZE", not "ARTICLE_TO_DISPLAY_TEXT_SIZE_TAG". A
     * value written under one is never returned when reading the other.
     */
    public static final String ARTICLE_TEXT_SIZE = PREFIX + ".ARTICLE_TEXT_SIZE";

    /**
     * The id and the description of an alert are stored under separate keys and must be read back
     * with the same pair.
     */
    public static final String ALERT_ID = PREFIX + ".ALERT_ID";
    public static final String ALERT_DESCRIPTION = PREFIX + ".ALERT_DESCRIPTION";

    /**
     * Distinct from VIDEOPLAYLIST_SCROLL_POSITION, so a playback position and a list scroll
     * position do not overwrite each other.
     */
    public static final String VIDEO_POSITION = PREFIX + ".VIDEO_POSITION";
    /**
     * Video playlist page
     */
    public static final String VIDEO_PLAYLIST_ID = PREFIX + ".VIDEO_PLAYLIST_ID";
    /**
     * The playlist keys below all share the prefix. Adding another one means checking that its
     * suffix is not already used.
     */
    public static final String VIDEOPLAYLIST_SCROLL_POSITION = PREFIX + ".VIDEOPLAYLIST_SCROLL_POSITION";
    public static final String FRAGMENT_PLAYLIST_DETAILS = PREFIX + ".FRAGMENT_PLAYLIST_DETAILS";
    public static final String VIDEO_PLAYLIST_SHARE = PREFIX + ".VIDEO_PLAYLIST_SHARE";

    /**
     * Flags kept apart from GENERIC_BOOLEAN, so they can travel alongside it in one Bundle.
     */
    public static final String USER_INVOKED = PREFIX + ".USER_INVOKED";
    public static final String FORCED_TO_PORTRAIT = PREFIX + ".FORCED_TO_PORTRAIT";

    /**
     * Key to store the received deepLink
     */
    public static final String DEEP_LINK = PREFIX + ".DEEP_LINK";
    /**
     * Key to store the title from the deeplink
     */
    public static final String DEEP_LINK_TITLE = PREFIX + ".DEEP_LINK_TITLE";

}
