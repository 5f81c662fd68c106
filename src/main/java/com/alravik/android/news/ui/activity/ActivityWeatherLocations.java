package com.alravik.android.news.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.fragment.FragmentWeatherLocations;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UserEdManager;

/**
 * Lists the saved weather locations. On launch it can jump to search or to Add Current Location,
 * as chosen by the JUMP_TO_MODE_TAG extra.
 */
public class ActivityWeatherLocations extends WeatherActivity
    {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = ActivityWeatherLocations.class.getSimpleName();

    /**
     * Values for JUMP_TO_MODE_TAG. Only 1 and 2 trigger a jump; any other value behaves like
     * JUMP_TO_NOTHING.
     */
    public static final int JUMP_TO_NOTHING                = 0;
    public static final int JUMP_TO_SEARCH                 = 1;
    public static final int JUMP_TO_ADD_CURRENT_LOCATION   = 2;

    // tag for intent data that tells whether and how to jump onload - uses JUMP_TO option flags
    public static final String JUMP_TO_MODE_TAG = ActivityWeatherLocations.class.getSimpleName() + "_JUMP_TO_MODE_TAG";

    private FragmentWeatherLocations  locationsFragment;
    private UserEdManager             userEdManager;
    private int                       jumpMode = JUMP_TO_NOTHING;

    @Override
    public void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_locations);

        // A manager passed in through setUserEdManager before onCreate is kept and not replaced.
        if (userEdManager == null)
            {
            userEdManager = new UserEdManager();
            }

        // tell the UserEdManager that it can show user education
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
            userEdManager.tryDisplayUserEd(getApplicationContext(),
            		(ViewGroup) findViewById(R.id.outermostContainer),
                    R.layout.user_ed_weather_locations,
                    PreferencesManager.UserEdTag.TIMES_WEATHER_LOC_MANAGEMENT_USER_ED_ACKNOWLEDGED);
            }

        // figure out if this device has the capability to locate a user via network or GPS
        PackageManager pm = getPackageManager();
        boolean hasLocationByNetwork = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
        boolean hasLocationByGPS     = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);

        Intent intent = getIntent();
        jumpMode = intent.getIntExtra(JUMP_TO_MODE_TAG, JUMP_TO_NOTHING);

        // Saved state wins over the intent extra. jumpMode is reset below before it can be saved,
        // so a recreated activity never repeats the jump.
        if (savedInstanceState != null)
            {
            jumpMode = savedInstanceState.getInt(JUMP_TO_MODE_TAG);
            }

        // This lookup must follow setContentView. The fragment has to be in the layout, because
        // the jump branches and onSearchRequested use it without a null check.
        locationsFragment = (FragmentWeatherLocations) getSupportFragmentManager().findFragmentById(R.id.fragmentWeatherLocations);

        if (jumpMode == JUMP_TO_SEARCH)
            {
            // This goes through the override, so a full location list shows the error instead of
            // the search.
            this.onSearchRequested();
            }
        else if (jumpMode == JUMP_TO_ADD_CURRENT_LOCATION)
            {
            // tell the Fragment to remember to jump to Add Current Location when it's
            // ready
            locationsFragment.jumpToAddCurrentLocationWhenReady(true);
            }

        // turn off on orientation change
        jumpMode = JUMP_TO_NOTHING;

        // Section highlight
        sectionIndicatorBar = (ImageView) findViewById(R.id.sectionIndicatorBar);
        }

    @Override
    public void onStart()
        {
        super.onStart();
        trackOmniture();
        }

    @Override
    public void onDestroy()
        {
        super.onDestroy();

        // make sure that user ed hides and gets detached from the activity window
        userEdManager.hideAndResetUserEd();
        }

    /**
     * Only the stored intent changes. onCreate does not run again, so a jump extra in the new
     * intent is not acted on here.
     */
    @Override
    public void onNewIntent(Intent intent)
        {
        // if we don't do this, getIntent always returns the Intent that created the Activity
        setIntent(intent);
        }

    @Override
    public void onSaveInstanceState(Bundle outState)
        {
        super.onSaveInstanceState(outState);
        outState.putInt(JUMP_TO_MODE_TAG, jumpMode);
        }

    private void trackOmniture()
        {
        AnalyticsUtility.trackWeather("locations", getApplicationContext());
        }

    @Override
    public ActivityUpBehavior getActivityNavType()
        {
        return ActivityUpBehavior.BACK;
        }

    /**
     * The message is wrapped in an Exception so it can use the shared error dialog.
     */
    public void displayTooManyLocationsError()
        {
        Exception ex = new Exception(StringTags.ERROR_TOO_MANY_LOCATIONS);
        showErrorDialogWithException(ex);
        }

    /**
     * This always returns false; the search UI is started by doSearch instead.
     */
    @Override
    public boolean onSearchRequested()
        {
        // if we're trying to start a Search Activity from Locations, check to make sure we have a
        // slot for another location. if not, display too many locations error.
        if (locationsFragment.roomForAnotherWeatherLocation())
            {
            doSearch();
            }
        else
            {
            displayTooManyLocationsError();
            }

        return false;
        }

    /**
     * Skips the room-for-another-location check.
     */
    public boolean doSearch()
        {
        return super.onSearchRequested();
        }

    public void setUserEdManager(UserEdManager userEdManager)
        {
        this.userEdManager = userEdManager;
        }
    }
