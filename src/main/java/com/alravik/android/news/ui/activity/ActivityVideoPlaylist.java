/*
 * Hosts a video playlist screen: it loads the playlist by id, shows the current video's title,
 * length and description, and plays each video in turn, with an IMA preroll ad requested before
 * each one. A network callback stores the playlist and then calls setCurrentVideo, which swaps the
 * info panel with slide animations and starts the ad flow. The ad flow ends in playContent, either
 * after all ads complete, on an ad error, or after a 4000 ms timeout. The flags adStarted and
 * adLoaded are shared across the ad listener, the timeout runnable and the completion callback,
 * and decide whether content or an ad is playing. Layout changes on rotation, back and up are
 * handed to a VideoPlaylistLayoutContext.
 */
package com.alravik.android.news.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.alravik.android.ads.DfpAdUtility;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.analytics.OmnitureTracker;
import com.alravik.android.common.video.CustomVideoPlayer;
import com.alravik.android.common.video.TrackingVideoView;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.exceptions.NoNetworkConnectionException;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.animations.ExpandCollapseAnimation;
import com.alravik.android.news.ui.fragment.FragmentVideoPlaylist;
import com.alravik.android.news.ui.videoPlaylistStates.VideoPlaylistLayoutContext;
import com.alravik.android.news.ui.view.InlineErrorView;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.SharingUtility;
import com.alravik.android.news.utils.UrlProducer;
import com.alravik.android.news.utils.VideoPlaylistTracker;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import java.util.List;

public class ActivityVideoPlaylist extends BaseActivity implements VideoPlaylistTracker {

    /**
     * Tag used for every Log call in this class.
     */
    private static String LOG_TAG = ActivityVideoPlaylist.class.getSimpleName();
    /**
     * Ad position label passed to DfpAdUtility when building each preroll tag URL.
     */
    private static String AD_POSITION = "preroll";

    private CustomVideoPlayer videoPlayer;
    private TextView videoTitle;
    private TextView videoLength;
    private TextView videoDescription;
    private TextView playlistName;
    private View arrowIcon;
    private View videoInfo;
    private View videoDetails;
    private View descriptionScrollView;
    private View descriptionGradient;
    private View articleFeedLoadScreen;
    private View progressBar;
    private InlineErrorView viewGroupInlineError;
    private FragmentVideoPlaylist fragmentVideoPlaylist;
    private CancelableRequest request;
    private long videoPlaylistId;
    /**
     * Id of the video to select once the playlist loads; -1 on a fresh start, so getVideoFromId
     * falls back to the first video unless one has id -1.
     */
    private long savedVideoId;
    /**
     * Playback position captured in onPause and restored by a single seek in playContent, after
     * which it is reset to 0.
     */
    private int savedVideoPosition;
    private int playlistScrollPosition;
    private VideoPlaylist currentPlaylist;
    private Video currentVideo;
    private AlphaAnimation progressFadeOut;
    private Animation inAnimationVideoInfo;
    private Animation inAnimationArrow;
    private Animation outAnimationVideoInfo;
    private OrientationEventListener orientationListener;
    /**
     * Flipped only when an expand/collapse animation ends, so it reflects the panel's settled
     * state.
     */
    private boolean isExpanded = false;
    /**
     * True on non-tablet devices; only then is the sensor-driven orientation listener installed.
     */
    private boolean inPortraitOnlyMode;
    private VideoPlaylistLayoutContext videoPlaylistStateManager;

    private AdsLoader adsLoader;
    private ImaSdkFactory sdkFactory;
    private ImaSdkSettings sdkSettings;
    private AdListener adListener;
    private AdsManager adsManager;
    private AdDisplayContainer container;
    private Handler handler;
    private Runnable adRunnable;
    /**
     * True while an ad manager has been loaded and no content playback has been started; while
     * true, setCurrentVideo does not start a new video and video completion resumes content
     * instead of advancing.
     */
    private boolean adStarted;
    /**
     * Set when the ad manager reports LOADED; the timeout runnable checks it to decide whether to
     * fall back to content.
     */
    private boolean adLoaded;
    private AdConfiguration adConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_playlist_layout);

        // Ad settings are read once here and reused for every preroll URL built in requestAd.
        adConfig = ApplicationConfiguration.getAppConfig(getApplicationContext()).getAdConfiguration();
        adStarted = false;
        handler = new Handler();
        adListener = new AdListener();

        // Phones get sensor-driven rotation and layout handling for portrait-only mode.
        inPortraitOnlyMode = !getResources().getBoolean(R.bool.isTablet);

        inAnimationVideoInfo = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
        inAnimationArrow = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
        outAnimationVideoInfo = AnimationUtils.loadAnimation(this, R.anim.slide_out_from_top);

        // A restored state carries the same playlist id key as the launching intent, so either
        // bundle works for the id; the other values are only read from saved state.
        Bundle bundle = (savedInstanceState == null)
                ? getIntent().getExtras()
                : savedInstanceState;

        videoPlaylistId = bundle.getLong(StringTags.VIDEO_PLAYLIST_ID);
        savedVideoId = (savedInstanceState != null) ? savedInstanceState.getLong(StringTags.VIDEO_ID) : -1;
        savedVideoPosition = (savedInstanceState != null) ? savedInstanceState.getInt(StringTags.VIDEO_POSITION) : 0;
        playlistScrollPosition = (savedInstanceState != null) ? savedInstanceState.getInt(StringTags.VIDEOPLAYLIST_SCROLL_POSITION) : 0;

        videoPlayer = (CustomVideoPlayer) findViewById(R.id.video_player);
        playlistName = (TextView) findViewById(R.id.playlist_name);
        videoTitle = (TextView) findViewById(R.id.video_title);
        videoLength = (TextView) findViewById(R.id.video_length);
        videoDescription = (TextView) findViewById(R.id.video_description);
        videoInfo = findViewById(R.id.video_info);
        videoDetails = findViewById(R.id.video_playlist_details);
        descriptionScrollView = findViewById(R.id.video_description_scroll_view);
        arrowIcon = findViewById(R.id.description_arrow_icon);
        descriptionGradient = findViewById(R.id.video_description_gradient);
        articleFeedLoadScreen = findViewById(R.id.load_screen);
        progressBar = findViewById(R.id.feed_loading_progress);
        viewGroupInlineError = (InlineErrorView) findViewById(R.id.viewGroupInlineError);

        videoPlaylistStateManager = new VideoPlaylistLayoutContext(this, inPortraitOnlyMode);

        // Completion callback drives auto-advance to the next video, or a wrap to the first one.
        videoPlayer.setCompletionCallback(new VideoCompleteCallback());

        if (inPortraitOnlyMode) {
            // Maps raw sensor degrees to a requested orientation: 0..70 and 290..359 request
            // portrait, 71..289 request landscape. For example 45 gives portrait and 180 gives
            // landscape. -1 (orientation unknown, such as a device lying flat) matches neither
            // branch and changes nothing.
            orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
                // Starts at -2, which equals neither orientation constant, so the first reading
                // always issues a request.
                public int currentRotation = -2;

                @Override
                public void onOrientationChanged(int orientation) {
                    if (((orientation >= 0) && (orientation <= 70)) || (orientation >= 290)) {
                        // Requests only on a change of band, so continuous sensor updates do not
                        // reissue the same orientation.
                        if (currentRotation != Configuration.ORIENTATION_PORTRAIT) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        currentRotation = Configuration.ORIENTATION_PORTRAIT;
                    } else if (orientation > 0) {
                        if (currentRotation != Configuration.ORIENTATION_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                        }
                        currentRotation = Configuration.ORIENTATION_LANDSCAPE;
                    }
                }
            };
            orientationListener.enable();
        }

        // IMA
        sdkFactory = ImaSdkFactory.getInstance();
        // The loader is created once per activity and reused for every ad request; its listeners
        // are attached before any request is made.
        adsLoader = sdkFactory.createAdsLoader(this.getApplicationContext(), getImaSdkSettings());
        // Add callbacks for ads when they are ready.
        adsLoader.addAdErrorListener(adListener);
        adsLoader.addAdsLoadedListener(adListener);

        String url = UrlProducer.produceIndividualArticleUrl(getApplicationContext(), "" + videoPlaylistId);
        // Sets request, which onResume checks so the first resume does not load a second time.
        request = NewsContent.loadVideoPlaylist(url, ContentRetriever.CachePolicy.STRICT_FRESHNESS, new VideoPlaylistRetriever());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout context rearranges views first; then the playlist fragment is recreated in
        // the container that fits the new orientation.
        videoPlaylistStateManager.rotate(newConfig);
        setPlaylistFragment(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved here so both onSaveInstanceState and the next playContent seek use the last
        // position.
        savedVideoPosition = videoPlayer.getCurrentPosition();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A cancelled load is cleared to null so onResume can restart it if no playlist arrived
        // yet.
        if (request != null) {
            request.cancel();
            request = null;
        }

        if (videoPlayer.isContentPlaying()) {
            videoPlayer.pauseContent();
        }
    }

    @Override
    protected void onDestroy() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
        // Drops any pending ad timeout so it cannot run playContent after the activity is gone.
        handler.removeCallbacks(adRunnable);
        if (adsManager != null) {
            adsManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setPlaylistFragment(getResources().getConfiguration());
        AnalyticsUtility.trackVideoPlaylistScreen();
        // Reloads only if the earlier request was cancelled in onStop before a playlist arrived.
        if (request == null && currentPlaylist == null) {
            String url = UrlProducer.produceIndividualArticleUrl(getApplicationContext(), "" + videoPlaylistId);
            request = NewsContent.loadVideoPlaylist(url, ContentRetriever.CachePolicy.STRICT_FRESHNESS, new VideoPlaylistRetriever());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(StringTags.VIDEO_PLAYLIST_ID, videoPlaylistId);
        // -1 means no video was selected, which onCreate reads back as savedVideoId.
        outState.putLong(StringTags.VIDEO_ID, (currentVideo != null) ? currentVideo.getId() : -1);
        outState.putInt(StringTags.VIDEO_POSITION, savedVideoPosition);
        outState.putInt(StringTags.VIDEOPLAYLIST_SCROLL_POSITION, playlistScrollPosition);
    }

    @Override
    protected void onUp() {
        // The layout context gets first chance; the default up behaviour runs only when it does
        // not consume the event.
        if (!videoPlaylistStateManager.onUp()) {
            super.onUp();
        }
    }

    @Override
    protected boolean onBackPressedAndHandled() {
        // Returns true when the layout context handles back, otherwise defers to the base
        // activity.
        if (!videoPlaylistStateManager.onBack()) {
            return super.onBackPressedAndHandled();
        } else {
            return true;
        }
    }

    @Override
    protected ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.BACK;
    }

    @Override
    protected boolean getSmallNormalPortraitOnly() {
        return false;
    }

    public void setScrollPosition(int position) {
        playlistScrollPosition = position;
    }

    public int getScrollPosition() {
        return playlistScrollPosition;
    }

    /**
     * Assumes a video is selected; before the playlist loads currentVideo is null.
     */
    public long getCurrentVideoId() {
        return currentVideo.getId();
    }

    public Video getCurrentVideo() {
        return currentVideo;
    }

    public void setCurrentVideo(long newVideoId) {
        // Looks up the video by id, falling back to the playlist's first video when the id is
        // absent.
        currentVideo = getVideoFromId(currentPlaylist.getAssetVideos(), newVideoId);

        if (fragmentVideoPlaylist != null) {
            fragmentVideoPlaylist.highlightVideo(currentVideo);
        }

        // A description left expanded is collapsed before new text is shown.
        if (isExpanded) {
            expandCollapseToggle();
        }

        // The listener is replaced on each call, so only the latest selection fills the panel when
        // the slide-out ends.
        outAnimationVideoInfo.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Text is updated only after the old panel has slid out, so the swap is not
                // visible.
                String playlistNameString = (currentPlaylist != null) ? currentPlaylist.getTitle().toUpperCase() : "";
                playlistName.setText(playlistNameString);
                videoTitle.setText(currentVideo.getTitle());
                videoLength.setText(currentVideo.getLength());
                // Max lines is lifted so the line count measured after the slide-in covers the
                // whole description.
                videoDescription.setMaxLines(Integer.MAX_VALUE);
                videoDescription.setText(currentVideo.getShortDescription());
                descriptionScrollView.scrollTo(0, 0);
                descriptionGradient.setVisibility(View.VISIBLE);
                arrowIcon.setVisibility(View.GONE);

                inAnimationVideoInfo.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Shows the expand arrow only when the text does not fit; for example 6
                        // lines of 20 px give 120, which is at least a 100 px viewport, so the
                        // arrow appears; otherwise the fade gradient is hidden.
                        if((videoDescription.getLineCount() * videoDescription.getLineHeight()) >= descriptionScrollView.getHeight()) {
                            arrowIcon.setVisibility(View.VISIBLE);
                            arrowIcon.startAnimation(inAnimationArrow);
                        } else {
                            descriptionGradient.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                videoInfo.startAnimation(inAnimationVideoInfo);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Starts the slide-out; the listener above chains the text update and slide-in.
        videoInfo.startAnimation(outAnimationVideoInfo);

        // While an ad is running the selection changes the panel only; content for it starts later
        // through playContent.
        if (!adStarted) {
            displayCurrentVideo();
        }
    }

    public VideoPlaylist getVideoPlaylist() {
        return currentPlaylist;
    }

    private class VideoPlaylistRetriever implements ContentRetrievalListener<Asset> {
        public void onResponse(Asset asset) {
            // The asset is cast directly, so a response of another Asset type would throw here.
            currentPlaylist = (VideoPlaylist) asset;
            setPlaylistFragment(getResources().getConfiguration());
            // With savedVideoId -1 on a fresh start this selects the first video and starts its ad
            // flow.
            setCurrentVideo(savedVideoId); //highlightVideo

            // Fades the load screen over 500 ms while its visibility is set to GONE.
            progressFadeOut = new AlphaAnimation(1.0f, 0.0f);
            progressFadeOut.setDuration(500);
            articleFeedLoadScreen.startAnimation(progressFadeOut);
            articleFeedLoadScreen.setVisibility(View.GONE);
        }

        public void onError(Exception e) {
            progressBar.setVisibility(View.GONE);
            viewGroupInlineError.setVisibility(View.VISIBLE);

            // A no-network failure gets its own message; every other exception shows the generic
            // one with dark text.
            if (e instanceof NoNetworkConnectionException) {
                viewGroupInlineError.setErrorMessage(R.string.error_message_no_network);
            } else {
                viewGroupInlineError.setErrorMessage(R.string.unknown_network_error_message, R.color.text_dark);
            }

            viewGroupInlineError.configureButton(0, R.string.error_message_dialog_retry_button, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry rebuilds the same URL and listener as onCreate, and swaps the error
                    // view for the progress bar until the new response arrives.
                    String url = UrlProducer.produceIndividualArticleUrl(getApplicationContext(), "" + videoPlaylistId);
                    request = NewsContent.loadVideoPlaylist(url, ContentRetriever.CachePolicy.STRICT_FRESHNESS, new VideoPlaylistRetriever());
                    progressBar.setVisibility(View.VISIBLE);
                    viewGroupInlineError.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * indexOf gives -1 when video is absent, so a non-empty list then returns true and getNextVideo
     * yields element 0. For a list of 3 with video at index 2, 2 < 2 is false.
     */
    public static boolean hasNextVideo(List<? extends Asset> videoList, Video video) {
        int currentIndex = videoList.indexOf(video);

        if (currentIndex < videoList.size() - 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes the element after the current index and resolves it again by id, so the first video
     * with that id is returned; an absent video yields index 0. Callers must check hasNextVideo
     * first, or get(currentIndex + 1) runs past the end.
     */
    public static Video getNextVideo(List<? extends Asset> videoList, Video video) {
        int currentIndex = videoList.indexOf(video);
        long nextVideoId = videoList.get(currentIndex + 1).getId();

        return getVideoFromId(videoList, nextVideoId);
    }

    /**
     * Linear search by id; every element must be a Video or the cast throws. When no id matches,
     * element 0 is returned, and an empty list throws.
     */
    public static Video getVideoFromId(List<? extends Asset> videoList, long id) {
        Video video;
        for (int i = 0; i < videoList.size(); i++) {
            video = (Video) videoList.get(i);
            if (video.getId() == id) {
                return video;
            }
        }
        return (Video) videoList.get(0);
    }

    /**
     * IMA
     */
    private class AdListener implements AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener {

        @Override
        public void onAdError(AdErrorEvent adErrorEvent) {
            // On any ad failure the manager is released and content plays, so a failed ad never
            // blocks the video.
            Log.d(LOG_TAG, "Ad error: " + adErrorEvent.getError().getMessage());
            if (adsManager != null) {
                adsManager.destroy();
            }
            playContent();
        }

        @Override
        public void onAdEvent(AdEvent adEvent) {
            switch (adEvent.getType()) {
                // LOADED follows adsManager.init from playAd; starting the manager here begins the
                // ad, and adLoaded stops the timeout from taking over.
                case LOADED:
                    adsManager.start();
                    adLoaded = true;
                    break;
                case ALL_ADS_COMPLETED:
                    // Clears the flag before resuming content, so the next completion advances the
                    // playlist.
                    adStarted = false;
                    videoPlayer.playContent();
                    adsManager.destroy();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
            Log.d(LOG_TAG, "On ads manager loaded");
            // Marks the ad as started before playAd so the timeout runnable and setCurrentVideo
            // treat an ad as running.
            adStarted = true;
            adsManager = adsManagerLoadedEvent.getAdsManager();
            // Attach event and error event listeners.
            adsManager.addAdErrorListener(this);
            adsManager.addAdEventListener(this);

            if (adStarted) {
                playAd();
            }
        }
    }

    private class VideoCompleteCallback implements TrackingVideoView.CompleteCallback {

        @Override
        public void onComplete() {
            Log.d(LOG_TAG, "video completed");

            // Tells the loader that content finished, so it can handle any ads scheduled after the
            // content.
            adsLoader.contentComplete();

            if (!adStarted) {

                // Advances to the next video, or marks the list complete and wraps to the first
                // video.
                if (hasNextVideo(currentPlaylist.getAssetVideos(), currentVideo)) {
                    long nextId = getNextVideo(currentPlaylist.getAssetVideos(), currentVideo).getId();
                    setCurrentVideo(nextId);
                } else {
                    videoPlaylistStateManager.videoListComplete();
                    List<? extends Asset> videoList = currentPlaylist.getAssetVideos();
                    setCurrentVideo(videoList.get(0).getId());
                }

            } else {
                // Completion while adStarted is still set is handled by starting content.
                playContent();
            }

        }
    }

    protected ImaSdkSettings getImaSdkSettings() {
        // Created lazily on first use and cached for later calls.
        if (sdkSettings == null) {
            sdkSettings = sdkFactory.createImaSdkSettings();
        }
        return sdkSettings;
    }

    protected void playAd() {
        // Pauses the player before the manager is initialised; the LOADED event then starts the
        // ad.
        videoPlayer.pauseAd();
        adsManager.init();
    }

    public void displayVideo(Video video) {
        displayVideo(video, true);
    }

    /**
     * The given video supplies the URL check and the ad targeting value, but playContent plays the
     * URL of currentVideo.
     */
    public void displayVideo(Video video, boolean showAd) {
        // Only the first rendition is used; an empty renditions list throws here.
        String videoUrl = video.getRenditions().get(0).getUrl();
        if (videoUrl != null && !videoUrl.equals("")) {
            if (adsManager != null) {
                adsManager.destroy();
            }
            if (showAd) {
                requestAd(video.getCst());
            } else {
                playContent();
            }
        }
    }

    public void displayCurrentVideo() {
        displayCurrentVideo(true);
    }

    public void displayCurrentVideo(boolean showAd) {
        String videoUrl = currentVideo.getRenditions().get(0).getUrl();
        if (videoUrl != null && !videoUrl.equals("")) {
            // Any earlier ad manager is destroyed before a new request, so two ad sessions never
            // overlap.
            if (adsManager != null) {
                adsManager.destroy();
            }
            if (showAd) {
                requestAd(currentVideo.getCst());
            } else {
                playContent();
            }
        }
    }

    /**
     * Builds a display container bound to the player and its UI container, requests an ad for the
     * given targeting value, then arms a timeout.
     */
    private void requestAd(String cst) {
        // Cleared per request so the timeout only sees a LOADED event from this request.
        adLoaded = false;

        container = sdkFactory.createAdDisplayContainer();
        container.setPlayer(videoPlayer);
        container.setAdContainer(videoPlayer.getUiContainer());
        AdsRequest request = sdkFactory.createAdsRequest();
        request.setAdDisplayContainer(container);

        String url = DfpAdUtility.getPrerollAd(getApplicationContext(), adConfig, cst, AD_POSITION);
        request.setAdTagUrl(url);
        adsLoader.requestAds(request);

        // Fall back to the content if no ad has loaded or started in time
        handler.removeCallbacks(adRunnable);
        adRunnable = new Runnable() {
            @Override
            public void run() {
                // After 4000 ms, content plays only if the ad neither loaded nor reported a loaded
                // manager; otherwise the ad flow owns playback.
                if (!adLoaded && !adStarted) {
                    if (adsManager != null) {
                        adsManager.destroy();
                    }
                    playContent();
                }
            }
        };

        handler.postDelayed(adRunnable, 4000);
    }

    private void playContent() {
        // Any ad is treated as finished from here on, so the next completion advances the
        // playlist.
        adStarted = false;
        videoPlayer.playContent();
        // The enlarge button toggles full screen through the layout context; leaving full screen
        // recreates the playlist fragment for the current orientation.
        videoPlayer.setEnlargeVideoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPlaylistStateManager.enlargeClicked();
                if (!videoPlaylistStateManager.isFullScreen()) {
                    setPlaylistFragment(getResources().getConfiguration());
                }
            }
        });

        String videourl = getCurrentVideo().getRenditions().get(0).getUrl();
        if (videourl != null && !videourl.equals("")) {

            videoPlayer.setVideoInfo(Uri.parse(videourl));

            if (currentPlaylist != null && getCurrentVideo() != null) {
                AnalyticsUtility.trackVideoFromPlaylist(getApplicationContext(), currentPlaylist, getCurrentVideo());
            }

            // A restored position is applied once; resetting it to 0 makes later videos start from
            // the beginning.
            if (savedVideoPosition != 0) {
                videoPlayer.seekTo(savedVideoPosition);
            }
            savedVideoPosition = 0;
        }
    }

    /**
     * A new fragment replaces the previous one in the portrait or landscape container, and only
     * once a playlist exists. A commit after state has been saved throws IllegalStateException,
     * which is caught and logged.
     */
    private void setPlaylistFragment(Configuration config) {
        try {
            if (currentPlaylist != null) {
                fragmentVideoPlaylist = FragmentVideoPlaylist.newInstance();
                getSupportFragmentManager().beginTransaction()
                        .replace((config.orientation == Configuration.ORIENTATION_PORTRAIT) ? R.id.playlist_container_portrait : R.id.playlist_container_landscape, fragmentVideoPlaylist)
                        .commit();
            }
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "e");
        }
    }

    /**
     * Animates the details panel between the collapsed dimension and the height the full
     * description needs, capped at the expanded dimension.
     */
    public void expandCollapseToggle() {
        int collapsedHieght = getResources().getDimensionPixelSize(R.dimen.video_info_height);
        // The info panel minus the description viewport plus the full text height, never below
        // collapsed. For example 300 - 120 + 400 = 580, and with an expanded cap of 450 the panel
        // animates to 450.
        int calculatedH = Math.max(((videoInfo.getHeight() - descriptionScrollView.getHeight()) + videoDescription.getHeight()), collapsedHieght);
        int expandedHieght = getResources().getDimensionPixelSize(R.dimen.video_info__expanded_height);

        ExpandCollapseAnimation animation;
        if (isExpanded) {
            animation = new ExpandCollapseAnimation(videoDetails, (Math.min(calculatedH, expandedHieght)), collapsedHieght, 300);
        } else {
            animation = new ExpandCollapseAnimation(videoDetails, collapsedHieght, (Math.min(calculatedH, expandedHieght)), 300);
            // Only expanding is reported to analytics.
            OmnitureTracker.trackAction("playlistmoretext", null, getApplicationContext());
        }

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Text is reset with unlimited lines so the panel grows over the full description.
                videoDescription.setMaxLines(Integer.MAX_VALUE);
                videoDescription.setText(getCurrentVideo().getShortDescription());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isExpanded) {
                    // The arrow's rotation flips at the end of the animation, based on the state
                    // before isExpanded is toggled.
                    arrowIcon.setRotation(0);
                } else {
                    // Pivot is set from the arrow's height for both axes before turning it 180
                    // degrees.
                    arrowIcon.setPivotY(arrowIcon.getHeight() / 5);
                    arrowIcon.setPivotX(arrowIcon.getHeight() / 2);
                    arrowIcon.setRotation(180);
                }

                isExpanded = !isExpanded;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        videoDetails.startAnimation(animation);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_video_playlist, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item handled here is consumed; unknown items go to the base activity.
        boolean consume = true;

        switch (item.getItemId()) {
            case R.id.menuButtonShareVideo:
                // Sharing is ignored until the playlist has loaded, since there is no current
                // video before then.
                if (currentPlaylist != null) {
                    Intent intent = SharingUtility.createVideoShareIntent(getApplicationContext(), getCurrentVideo());
                    intent.putExtra(StringTags.VIDEO_PLAYLIST_SHARE, true);
                    startActivity(intent);
                }
                break;

            default:
                consume = super.onOptionsItemSelected(item);
                break;
        }

        return consume;
    }
}
