package com.alravik.android.news.ui.activity;

import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.alravik.android.ads.AdParams;
import com.alravik.android.ads.DfpAdUtility;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.common.video.CustomVideoPlayer;
import com.alravik.android.common.video.TrackingVideoView;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.utils.LocationUtility;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

public class ActivityVideo extends BaseActivity implements 
    AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener, TrackingVideoView.CompleteCallback {
    
    private static String AD_POSITION = "preroll";
    /**
     * This is the delay in milliseconds before content plays if no ad has started.
     */
    private static final int MS_TO_WAIT_FOR_AD = 4000;
    
    private String cst;
    private String videoUrl;
    
    /**
     * The keys are prefixed with the canonical class name so they stay distinct from other entries
     * in the bundle.
     */
    private static String SEEK_POSITION_TAG = ActivityVideo.class.getCanonicalName() + "_" + "seekPos";
    private static String AD_STARTED = ActivityVideo.class.getCanonicalName() + "_" + "AD_STARTED";
    private static String AD_PLAYING = ActivityVideo.class.getCanonicalName() + "_" + "AD_PLAYING";
    private static String CONTENT_STARTED = ActivityVideo.class.getCanonicalName() + "_" + "CONTENT_STARTED";
    
    private static String LOG_TAG = ActivityVideo.class.getSimpleName();
    
    //adstuff
    private String adExtras;
    private AdConfiguration adConfig;
    private AdsLoader adsLoader;
    private AdsManager adsManager;
    private AdDisplayContainer container;
    private Location location;
    private int startSeekToPosition;
    private CustomVideoPlayer videoPlayer;
    private ImaSdkFactory sdkFactory;
    private ImaSdkSettings sdkSettings;
    
    //check the state of the ads since we are using two path to load the video
    private boolean adStarted = false;
    private boolean adPlaying = false;
    private boolean contentStarted = false;
    
    //need to check if the ad fails to call us back so we can start the video
    private Handler handler = new Handler();
    private Runnable adRunnable;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.d(LOG_TAG, "onCreate()");
        
        //hides status bar
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
 
        setContentView(R.layout.activity_video);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        videoPlayer = (CustomVideoPlayer) findViewById(R.id.video_player);
        videoPlayer.setCompletionCallback(new TrackingVideoView.CompleteCallback() {
			@Override
			public void onComplete() {
				// The end of an ad also reaches this callback, so the activity only closes when no
				// ad is playing.
				if (!adPlaying) {
					finish();
				}
			}
        });
        cst = getIntent().getStringExtra(StringTags.CST);
        videoUrl = getIntent().getStringExtra(StringTags.VIDEO_URL);
        AdParams adParams = (AdParams)getIntent().getSerializableExtra(StringTags.AD_PARAMS);
        
        location = LocationUtility.getLastKnownLocationDetails(this.getApplicationContext());
        adExtras = DfpAdUtility.buildVideoAdExtras(this.getApplicationContext(), adParams, location);
        
        // The check below is always true here, so the intent's "seekPos" (default 0) is always
        // read.
        startSeekToPosition = -1;
        
        if (startSeekToPosition == -1) {
            startSeekToPosition = getIntent().getIntExtra("seekPos", 0);
        }
 
        ApplicationConfiguration appConfig = ApplicationConfiguration.getAppConfig(getApplicationContext());
        adConfig = appConfig.getAdConfiguration();
        if (savedInstanceState != null) {
            // On recreation, the saved position replaces the intent's "seekPos". If it was never
            // stored, the value is -1, and onWindowFocusChanged then skips the seek.
            startSeekToPosition = savedInstanceState.getInt(SEEK_POSITION_TAG, -1);
            adStarted = savedInstanceState.getBoolean(AD_STARTED);
            adPlaying = savedInstanceState.getBoolean(AD_PLAYING);
            contentStarted = savedInstanceState.getBoolean(CONTENT_STARTED);
        }
        if (!contentStarted) {
            // Before content has begun, any seek position read from the intent or saved state is
            // dropped, so a new ad request always starts from the beginning. Once content has
            // started, no new ad is requested and the saved position is kept.
            startSeekToPosition = -1;
            sdkFactory = ImaSdkFactory.getInstance();
            // Create an ads loader.
            adsLoader = sdkFactory.createAdsLoader(this.getApplicationContext(), getImaSdkSettings());
            // Add listeners for when ads are loaded and for errors.
            adsLoader.addAdErrorListener(this);
            adsLoader.addAdsLoadedListener(this);
            //request an ad for the video
            requestAd();
        } else {
            playVideoAfterAd();
        }
    }
    
     /**
      * This lazily creates the settings once. sdkFactory must already be set, as onCreate does
      * before building the loader.
      */
     protected ImaSdkSettings getImaSdkSettings() {
        if (sdkSettings == null) {
            sdkSettings = sdkFactory.createImaSdkSettings();
        }     
        return sdkSettings;
    }
 
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Positions of 0 or -1 mean there is nothing to restore, so no seek happens.
            if (startSeekToPosition > 0) {
                videoPlayer.seekTo(startSeekToPosition);
                startSeekToPosition = -1;
            }
             // If an ad had started but the view stopped, for example after a pause, the ad
             // resumes when focus returns.
             if (adStarted && !videoPlayer.videoViewIsActuallyPlaying()) {
                 videoPlayer.playAd();
            }
        }
    }
 
    @Override
    protected void onPause() {
        Log.d(LOG_TAG, "onPause()");
        super.onPause();
        // The position captured here is what onSaveInstanceState stores. The pause call goes to
        // the content or the ad depending on which phase is active.
        startSeekToPosition = videoPlayer.getCurrentPosition();
        if (contentStarted) {
            videoPlayer.pauseContent();
        } else {
            videoPlayer.pauseAd();
        }
    }
 
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtility.trackVideoScreen();
    }
 
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(adRunnable);
        if (adsManager != null) {
            adsManager.removeAdErrorListener(this);
            adsManager.removeAdEventListener(this);
            adsManager.destroy();
        }
        if (adsLoader != null) {
            adsLoader.removeAdErrorListener(this);
            adsLoader.removeAdsLoadedListener(this);
        }
        super.onDestroy();
    }
 
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //store the state of the video
        outState.putInt(SEEK_POSITION_TAG, startSeekToPosition);
        // These flags decide in onCreate whether a new ad request is made after recreation.
        outState.putBoolean(AD_STARTED, adStarted);
        outState.putBoolean(AD_PLAYING, adPlaying);
        outState.putBoolean(CONTENT_STARTED, contentStarted);
    }
 
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Nothing is carried across a configuration change. The ad objects are rebuilt in onCreate
        // only when content has not yet started.
        return null; 
    }
 
    @Override
    protected boolean getSmallNormalPortraitOnly() {
        return false;
    }
    
    protected void requestAd() {
        // Create the container for the ad.
        container = sdkFactory.createAdDisplayContainer();
        container.setPlayer(videoPlayer);
        container.setAdContainer(videoPlayer.getUiContainer());
        // Create an ad request with our ad tag, display container, and optional user context.
        AdsRequest request = sdkFactory.createAdsRequest();
        request.setAdDisplayContainer(container);
        String tagUrl = DfpAdUtility.getPrerollAd(getApplicationContext(), adConfig, cst, AD_POSITION);
        // The extras built from the ad params and the last known location are appended directly to
        // the preroll tag URL.
        tagUrl += adExtras;
        request.setAdTagUrl(tagUrl);
        Log.d(LOG_TAG, "in requestAd(): " + tagUrl);
        adsLoader.requestAds(request);
        // Only one fallback timer can be pending. If no ad has started within MS_TO_WAIT_FOR_AD,
        // the content plays without the ad.
        handler.removeCallbacks(adRunnable);
        adRunnable = new Runnable() {
            @Override
            public void run() {
                if (!adStarted) {
                    playVideoAfterAd();
                }
            }
        };
        handler.postDelayed(adRunnable, MS_TO_WAIT_FOR_AD);
    }
    
    protected void playAd() {
        Log.d(LOG_TAG, "in playAd()");
        adsManager.init();
    }

    // AdErrorListener
    @Override
    public void onAdError(AdErrorEvent event) {
        Log.d(LOG_TAG, "in onAdError(): " + event.getError().getMessage());
        //play the video content, we need to automatically start the video here
        playVideoAfterAd();
    }

    // AdsLoadedListener
    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
        // events for ad playback and errors.
        adsManager = adsManagerLoadedEvent.getAdsManager();
        // Attach event and error event listeners.
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);
        playAd();
        // This is set after init() so that the pending fallback timer sees an ad in progress and
        // does not start the content over it.
        adStarted = true;
    }
    
    /**
     * Clearing the ad flags and marking the content as started means a recreated activity will not
     * request another ad.
     */
    private void playVideoAfterAd() {
        adStarted = false;
        adPlaying = false;
        contentStarted = true;
        Log.d(LOG_TAG, "in playVideoAfterAd(), videoUrl = " + videoUrl);
        // Null or empty URLs are skipped. The playing check keeps repeated calls (from the
        // timeout, an ad error or CONTENT_RESUME_REQUESTED) from restarting content that is
        // already running.
        if (videoUrl != null && !videoUrl.equals("") && !videoPlayer.videoViewIsActuallyPlaying()) {
            Log.d(LOG_TAG, "in playVideoAfterAd(), playing....");
            videoPlayer.setVideoInfo(Uri.parse(videoUrl));
            videoPlayer.playContent();
        }
    }
    
    //AdEventListener
    @Override
    public void onAdEvent(AdEvent event) {
        Log.d(LOG_TAG, "AdEvent " + event.getType().name());
        
        // These are the events that we currently listen for.
        // These events are important for video inline ads to
        // start playback of the content video.
        switch (event.getType()) {
        case LOADED:
            // AdEventType.LOADED will be fired when ads are ready to be played.
            // AdsManager.start() begins ad playback. This method is ignored for VMAP or
            // ad rules playlists, as the SDK will automatically start executing the playlist.
            adsManager.start();
            break;
        case CONTENT_RESUME_REQUESTED:
            // AdEventType.CONTENT_RESUME_REQUESTED is fired when you should start playing your
            // content video.
            playVideoAfterAd();
            break;
        case STARTED:
            adStarted = true;
            adPlaying = true;
            break;
        case COMPLETED:
            adStarted = false;
            adPlaying = false;
            break;
        case ALL_ADS_COMPLETED:
            adStarted = false;
            adPlaying = false;
            // AdEventType.ALL_ADS_COMPLETED when the last ad in the ad pod has finished playing.
            // You can listen to this event, for example, to manage UI modifications such as
            // showing a "watch again" box after a video finishes.
            adsManager.destroy();
            break;
        case PAUSED:
            adPlaying = false;
            break;
        case RESUMED:
            adPlaying = true;
            break;
        default:
            break;
        }
    }

    //CustomVideoPlayer Complete Callback -  since we are checking the complete event here
    @Override
    public void onComplete() {
    	// The loader is told the content finished only when content, not an ad, was playing.
    	if (videoPlayer.isContentPlaying()) {
            adsLoader.contentComplete();
    	}
    }

    @Override
    protected ActivityUpBehavior getActivityNavType() {
        // Up navigation closes this screen directly and reports BACK.
        finish();
        return ActivityUpBehavior.BACK;
    }
}
