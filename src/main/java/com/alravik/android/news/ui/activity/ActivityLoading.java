/*
 * Splash screen that runs the startup chain before opening ActivityNews. onCreate starts the app
 * config load. Once config arrives, fails or times out, appConfigLoaded requests the gravity ad
 * and then the nav config, and nav completion starts a fresh article load for the first section.
 * Config, nav and ad each have a fallback timer on handler, so a slow network still lets start-up
 * finish. proceed opens the news screen once the config, ad and nav flags are all set and the
 * activity is not stopped. It is called from the ad listener, the ad timer and the article
 * listener, so whichever of these finishes last opens the screen.
 */
package com.alravik.android.news.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.Settings;
import com.alravik.android.ads.DfpAdUtility;
import com.alravik.android.ads.GravityWell;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.ContentFeed;
import com.alravik.android.content.utils.NavigationUtils;
import com.alravik.android.location.LocationUtility;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.utils.AlertTagsManager;
import com.alravik.android.news.utils.AlertsHelper;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.AppUpdater;
import com.alravik.android.news.utils.AutoNavUserHomeTracker;
import com.alravik.android.news.utils.CompatabilityUtility;
import com.alravik.android.news.utils.ContentAccessUtility;
import com.alravik.android.news.utils.NavigationTransformer;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UrlProducer;
import com.urbanairship.UAirship;

import java.lang.ref.WeakReference;

public class ActivityLoading extends Activity {

    /**
     * Time allowed for the app config request and, separately, for the nav request before each
     * falls back.
     */
    private static final int MS_TO_WAIT_FOR_CONFIG = 5000;

    /**
     * Time allowed for the ad; after it, proceed is attempted without one.
     */
    private static final int MS_TO_WAIT_FOR_AD = 2000;

    private final static String LOG_TAG = "ActivityLoading";

    /**
     * Floor for how long the splash stays up, measured from startTime.
     */
    private static final int MIN_MS_BEFORE_START = 1000;

    private Handler handler;

    private ApplicationConfiguration appConfig;

    private Navigation nav;

    private LocationUtility locationUtility;

    private boolean doneWithAd = false;

    private Runnable adRunnable;

    private boolean doneWithConfig = false;

    /**
     * Set by the first proceed that passes its checks, so later calls cannot launch the news
     * screen again.
     */
    private boolean proceeding = false;

    /**
     * Set in onStop and never cleared in this class; it blocks proceed and the delayed launch,
     * which is why onRestart relaunches the activity.
     */
    private boolean stopped = false;

    private boolean doneWithNav = false;

    private Runnable navRunnable;

    private CancelableRequest navRequest;

    private long startTime;

    private Runnable appConfigRunnable;

    private CancelableRequest appConfigRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        setContentView(R.layout.activity_loading);
        Log.d("DEVICE INFO", "screenSize: " + getResources().getString(R.string.deviceScreenSize) + ", dpiBucket: "
                + getResources().getString(R.string.dpiBucket));
        CompatabilityUtility.forcePortraitOrientationOnSmallAndNormal(this);
        Resources res = getResources();
        locationUtility = LocationUtility.getInstance(getApplicationContext());
        locationUtility.updateLocation();
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        PreferencesManager.setScreenSize(getApplicationContext(), outMetrics.widthPixels, outMetrics.heightPixels);
        AppUpdater.tryAppUpdate(getApplication());
        handler = new Handler();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImageView logoView = (ImageView) findViewById(R.id.logo_loading);
        RelativeLayout.LayoutParams params;
        // The logo takes half the screen along the long axis: in landscape half the width at full
        // height, in portrait full width at half the height, for example 960 px tall on a 1080 by
        // 1920 screen.
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = outMetrics.widthPixels / 2;
            params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

        } else {
            int height = outMetrics.heightPixels / 2;
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        logoView.setLayoutParams(params);
        // Starts the chain; every later stage is reached from the config callbacks or the config
        // timer.
        this.loadAppConfig();
        checkPreferencesForBreakingNewsPushPref();
        AnalyticsUtility.configOmniture(getApplicationContext());
    }

    private void requestGravityAd() {
        AdConfiguration newAdConfig = ApplicationConfiguration.getAppConfig(getApplicationContext())
                .getAdConfiguration();
        GravityWell.setAdConfiguration(newAdConfig);
        // The listener holds the activity weakly, so a pending ad request does not keep it alive.
        GravityWell.makeGravityInfoAdCall(this, newAdConfig, new DfpReqListenerImpl(this));
        // The ad timer starts alongside the request, and whichever ends first marks the ad done.
        waitForAd();
    }

    public synchronized void setDoneWithAd(boolean doneWithAd) {
        this.doneWithAd = doneWithAd;
    }

    private void loadAppConfig() {
        String appConfigUrl = UrlProducer.produceDynamicConfigUrl(getApplicationContext());
        appConfigRequest = ApplicationConfiguration.loadAppConfig(getApplicationContext(), appConfigUrl, new AppConfigContentRetrievalListener(
                this));
        appConfigRunnable = new Runnable() {

            @Override
            public void run() {
                // Acts only if no config has arrived yet: the request is cancelled and the config
                // getAppConfig returns is used instead. If the listener already delivered,
                // appConfig is set and this does nothing.
                if (appConfig == null) {
                    appConfigRequest.cancel();
                    appConfigLoaded(ApplicationConfiguration.getAppConfig(getApplicationContext()));
                }
            }

        };
        handler.postDelayed(appConfigRunnable, MS_TO_WAIT_FOR_CONFIG);
    }

    /**
     * Marks config done before starting the ad and nav stages, so proceed's config check already
     * holds when they finish.
     */
    private void appConfigLoaded(ApplicationConfiguration appConfig) {
        this.appConfig = appConfig;
        doneWithConfig = true;
        requestGravityAd();
        AutoNavUserHomeTracker.setAutoNavUserHomeInactivityPeriod(appConfig.getautoNavUserHomeInactivityPeriodInMillis());
        AnalyticsUtility.configLocalytics(getApplication(), appConfig.isLocalyticsEnabled());
        AnalyticsUtility.trackDirectLaunch(!PreferencesManager.hasShownPushNotificationDialog(getApplicationContext()));
        ContentAccessUtility.queryForUpdates(this);
        loadNavConfig();
    }

    private void loadNavConfig() {
        NewsContent.setNavConfigUrl(UrlProducer.produceNavigationConfigUrl(getApplicationContext()));
        ContentRetrievalListener<Navigation> listener = new NavConfigContentRetrievalListener();
        navRequest = NewsContent.loadNav(getApplicationContext(), listener, R.raw.nav_config);
        navRunnable = new Runnable() {

            @Override
            public void run() {
                // The request is cancelled even when nav has already arrived; the null check then
                // keeps navLoaded from running a second time.
                navRequest.cancel();
                if (nav == null) {
                    // The fallback builds navigation from the bundled nav_config resource.
                    nav = NewsContent.getNavigation(ActivityLoading.this, R.raw.nav_config, new NavigationTransformer());
                    doneWithNav = true;
                    navLoaded();
                }
            }

        };
        handler.postDelayed(navRunnable, MS_TO_WAIT_FOR_CONFIG);
    }

    private void navLoaded() {
        // The first headline section is looked up with the bundled nav_config resource and the
        // same transformer.
        NavModule newsModule = NavigationUtils.getFirstNavSectionHeadlines(getApplicationContext(), R.raw.nav_config, new NavigationTransformer());
        String url = UrlProducer.produceApiArticlesUrl(getApplicationContext(), newsModule);

        // fetch fresh articles for the first section before moving on
        NewsContent.loadArticles(url, ContentRetriever.CachePolicy.STRICT_FRESHNESS, new ContentRetrievalListenerImpl());
    }

    @Override
    public void onStart() {
        super.onStart();
        AutoNavUserHomeTracker.update();
    }

    @Override
    public void onPause() {
        super.onPause();
        AutoNavUserHomeTracker.update();
    }

    @Override
    public void onResume() {
        super.onResume();
        AutoNavUserHomeTracker.update();
        // Reports the install to Facebook with the app_id string.
        Settings.publishInstallAsync(getApplicationContext(), getString(R.string.app_id));
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // restart the loading flow from scratch
        Intent restartIntent = new Intent(this, getClass());
        // onStop has set stopped and cancelled the timers, so the flow cannot finish in this
        // instance; a new instance with CLEAR_TOP and no animation starts it, and this one
        // finishes.
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(restartIntent);
        finish();
    }

    @Override
    public void onStop() {
        // Set first so any runnable or callback still in flight finds the activity stopped.
        stopped = true;
        AutoNavUserHomeTracker.update();
        handler.removeCallbacks(adRunnable);
        handler.removeCallbacks(navRunnable);
        handler.removeCallbacks(appConfigRunnable);
        if (navRequest != null) {
            navRequest.cancel();
        }
        locationUtility.dispose();
        super.onStop();
    }

    private void waitForAd() {
        // Drops any earlier ad timer so only one is pending.
        handler.removeCallbacks(adRunnable);
        adRunnable = new Runnable() {
            @Override
            public void run() {
                doneWithAd = true;
                proceed();
            }
        };
        handler.postDelayed(adRunnable, MS_TO_WAIT_FOR_AD);
    }

    public synchronized void proceed() {
        if (!stopped && !proceeding && doneWithConfig && doneWithAd && doneWithNav) {
            proceeding = true;
            final Intent intent = new Intent(this, ActivityNews.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(StringTags.FROM_INITIAL_LAUNCH, true);
            long currentTime = System.currentTimeMillis();
            long timeElapsed = currentTime - startTime;
            // The wait is all or nothing. If 400 ms have passed, the launch waits the full 1000
            // ms, about 1400 ms in total; after 1200 ms it goes at once.
            long msUntilStart = timeElapsed > MIN_MS_BEFORE_START ? 0 : MIN_MS_BEFORE_START;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Checked again because the activity may stop during the wait.
                    if (!stopped) {
                        displayContent(intent);
                    }
                }
            }, msUntilStart);
        }
    }

    private void displayContent(Intent intent) {
        startActivity(intent);
        finish();
    }

    /**
     * Static with a weak reference, so a late config response after the activity is gone is
     * dropped instead of reaching it.
     */
    private static class AppConfigContentRetrievalListener implements ContentRetrievalListener<ApplicationConfiguration> {

        private WeakReference<ActivityLoading> activityLoading;

        private AppConfigContentRetrievalListener(ActivityLoading activityLoading) {
            this.activityLoading = new WeakReference<>(activityLoading);
        }

        @Override
        public void onResponse(ApplicationConfiguration data) {
            ActivityLoading activityLoading = this.activityLoading.get();
            if (activityLoading != null) {
                activityLoading.appConfigLoaded(data);
            }
        }

        @Override
        public void onError(Exception e) {
            ActivityLoading activityLoading = this.activityLoading.get();
            // A failed load falls back to whatever getAppConfig returns, the same as the timeout.
            if (activityLoading != null) {
                activityLoading.appConfigLoaded(ApplicationConfiguration.getAppConfig(activityLoading.getApplicationContext()));
            }
        }

    }

    /**
     * The article result sets no flag; success and failure both just try proceed.
     */
    private class ContentRetrievalListenerImpl implements ContentRetrievalListener<ContentFeed> {

        @Override
        public void onResponse(ContentFeed data) {
            proceed();
        }

        @Override
        public void onError(Exception e) {
            proceed();
        }

    }

    /**
     * Either outcome marks nav done and moves on to the article load; an error falls back to the
     * bundled resource, here without a transformer.
     */
    private class NavConfigContentRetrievalListener implements ContentRetrievalListener<Navigation> {

        @Override
        public void onResponse(Navigation data) {
            nav = data;
            doneWithNav = true;
            navLoaded();
        }

        @Override
        public void onError(Exception e) {
            nav = NewsContent.getNavigation(getApplicationContext(), R.raw.nav_config, null);
            doneWithNav = true;
            navLoaded();
        }

    }

    private void checkPreferencesForBreakingNewsPushPref() {
        // Runs only while no breaking-news preference is stored: it copies the current
        // push-enabled state into that preference and sets the breaking-news tag to match.
        if (!PreferencesManager.containsBreakingNewsAlertPref(getApplicationContext())) {
            boolean breakingNewsOldPref = UAirship.shared().getPushManager().isPushEnabled();
            PreferencesManager.setBreakingNewsAlertPref(getApplicationContext(), breakingNewsOldPref);
            AlertsHelper.toggleTag(AlertTagsManager.getBreakingNewsAlertTag(getApplicationContext()), breakingNewsOldPref, getApplicationContext());
        }
    }

    private static class DfpReqListenerImpl implements DfpAdUtility.DfpRequestListener {
        private WeakReference<ActivityLoading> ref;

        public DfpReqListenerImpl(ActivityLoading activity) {
            this.ref = new WeakReference<>(activity);
        }

        /**
         * If the activity is gone nothing happens; otherwise the ad flag is set through the
         * synchronized setter and proceed is tried.
         */
        private void doneWithAdLetsProceed() {
            ActivityLoading act = ref.get();
            if (act != null) {
                act.setDoneWithAd(true);
                act.proceed();
            }
        }

        @Override
        public void onAdRetrieved(String adIdentifier) {
            // Now that the ad has loaded up, proceed
            doneWithAdLetsProceed();
        }

        @Override
        public void onAdNotRetrieved(String unused) {
            // Proceed without an ad.
            doneWithAdLetsProceed();
        }
    }
}
