/*
 * Shows weather forecasts for the locations saved in preferences, with one ViewPager page per
 * location, and below it a forecast list for the weather most recently reported. onCreate finds
 * the views and restores the saved page indices, cached weather and fragments. onStart rereads the
 * locations and builds the pager adapter when needed, and onResume marks the selected page's
 * fragment. Each page fragment reports back through onLoading, onNewWeather and onException, which
 * swap the background image and switch the visibility of the pager, list and inline error view
 * through setDisplayState. The cached weather map and the fragment map are shared with each
 * adapter instance and outlive recreation through the saved-state Bundle.
 */
package com.alravik.android.news.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alravik.android.ads.AdParams;
import com.alravik.android.ads.DfpAdRetriever;
import com.alravik.android.ads.DfpAdUtility;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.content.news.weather.entities.Weather;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.PagerAdapterWeatherLocationForecasts;
import com.alravik.android.news.adapter.WeatherForecastAdapter;
import com.alravik.android.news.entities.WeatherDisplayData;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.SectionEnum;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.fragment.FragmentWeatherSingleLocation;
import com.alravik.android.news.ui.view.InlineErrorView;
import com.alravik.android.news.ui.view.ViewPagerIndexDisplay;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ErrorMessageUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UserEdManager;
import com.alravik.android.news.utils.WeatherUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * The Integer-keyed HashMaps stay as they are; cachedWeather goes into the Bundle through
 * putSerializable, which a HashMap satisfies.
 */
@SuppressLint("UseSparseArrays")
public class ActivityWeather extends NavigationActivity implements FragmentWeatherSingleLocation.FragmentWeatherSingleLocationListener {

    /**
     * The Bundle keys are prefixed with the class's canonical name so they can't clash with keys
     * the superclass writes into the same Bundle.
     */
    private static final String CURRENT_SELECTED_INDEX_TAG = ActivityWeather.class.getCanonicalName() + "_CURRENT_SELECTED_INDEX_TAG";
    private static final String PREVIOUSLY_SELECTED_INDEX_TAG = ActivityWeather.class.getCanonicalName() + "_PREVIOUSLY_SELECTED_INDEX_TAG";
    /**
     * Holds the int array of pager positions whose fragments were saved under per-position tags.
     */
    private static final String FRAGMENT_KEYS = ActivityWeather.class.getCanonicalName() + "_FRAGMENT_KEYS";
    private static final String LOG_TAG = ActivityWeather.class.getSimpleName();

    /**
     * Maps pager position to fragment. It is filled from the Bundle in onCreate, passed to a new
     * adapter in onStart so existing fragments are reused, and replaced by the adapter's own map
     * in onSaveInstanceState.
     */
    private HashMap<Integer, FragmentWeatherSingleLocation> fragments;
    /**
     * Weather per Integer key, handed to every adapter built in onStart and saved in the Bundle,
     * so a recreated screen starts from the cached data.
     */
    private HashMap<Integer, Weather> cachedWeather;
    /**
     * Stays null until onStart runs with at least one location or the unit menu item is used.
     */
    private Weather.TempPreference tempPref;
    private PagerAdapterWeatherLocationForecasts weatherPagerAdapter;
    private ArrayList<Location> locations;
    private InlineErrorView viewGroupInlineError;
    private ViewPager viewPagerWeatherLocationForecasts;
    private ListView listViewWeatherForecast;
    private ViewPagerIndexDisplay viewPagerIndexDisplay;
    private ImageView imageViewWeatherForecastDropShadow;
    private WeatherForecastAdapter weatherForecastAdapter;
    private WeatherBackgroundManager weatherBackgroundManager;
    private final String AD_POSITION_BANNER = "section_front";
    private final String sectionName = "weather";
    /**
     * The weather most recently delivered to onNewWeather; the fifteen-day forecast row opens its
     * forecast URL.
     */
    private Weather currentWeather;
    private AdConfiguration adConfig;
    private ViewGroup viewGroupAds;
    private UserEdManager userEdManager;

    //--------------------------------------------
    // OnCreate
    //--------------------------------------------

    private int currentSelectedIndex = 0;
    /**
     * -1 means no page was selected before; it is only passed on to the adapter, and the results
     * are null-checked.
     */
    private int previouslySelectedIndex = -1;
    /**
     * Set in onStart from the location list and used to decide whether the page index display is
     * shown.
     */
    private int numberOfLocations = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);

        autoNavToHome = false;

        // A manager injected through setUserEdManager before onCreate is kept; one is created only
        // when none was set.
        if (userEdManager == null) {
            userEdManager = new UserEdManager();
        }
        final int currentOrientation = getResources().getConfiguration().orientation;
        // The user education overlay is only attempted in portrait.
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            userEdManager.tryDisplayUserEd(getApplicationContext(),
                    (ViewGroup) findViewById(R.id.outermostContainer),
                    R.layout.user_ed_weather,
                    PreferencesManager.UserEdTag.TIMES_WEATHER_USER_ED_ACKNOWLEDGED);
        }

        fragments = new HashMap<Integer, FragmentWeatherSingleLocation>();

        if (savedInstanceState != null) {
            // The fallbacks are the field initial values, 0 and -1, so a Bundle without these keys
            // leaves the defaults.
            currentSelectedIndex = savedInstanceState.getInt(CURRENT_SELECTED_INDEX_TAG, currentSelectedIndex);
            previouslySelectedIndex = savedInstanceState.getInt(PREVIOUSLY_SELECTED_INDEX_TAG, previouslySelectedIndex);

            // The cast matches what onSaveInstanceState writes, a HashMap of Integer to Weather.
            @SuppressWarnings("unchecked")
            HashMap<Integer, Weather> localCachedWeather = (HashMap<Integer, Weather>) savedInstanceState.getSerializable(StringTags.CACHED_WEATHER);
            cachedWeather = localCachedWeather;

            // The key array is written only when the adapter had fragments at save time; otherwise
            // it is null and no fragments are restored.
            int[] keys = savedInstanceState.getIntArray(FRAGMENT_KEYS);
            if (keys != null) {
                for (int i = 0; i < keys.length; i++) {
                    // The tag is the class name plus the position, matching putFragment in
                    // onSaveInstanceState; for example, position 2 is restored from the tag ending
                    // in "ActivityWeather2".
                    FragmentWeatherSingleLocation fragment = (FragmentWeatherSingleLocation) getSupportFragmentManager().getFragment(
                            savedInstanceState, ActivityWeather.class.getName() + keys[i]);
                    // Positions whose fragment the FragmentManager can't return are left out of
                    // the map.
                    if (fragment != null) {
                        fragments.put(keys[i], fragment);
                    }
                }
            }
        } else {
            cachedWeather = new HashMap<Integer, Weather>();
        }

        // This list is replaced in onStart; on the first start the adapter is null, so the
        // comparison there rebuilds the pager anyway.
        locations = WeatherUtility.getCurrentLocations(getApplicationContext());

        listViewWeatherForecast = (ListView) findViewById(R.id.listViewWeatherForecast);
        viewPagerWeatherLocationForecasts = (ViewPager) findViewById(R.id.viewPagerWeatherLocationForecasts);
        viewGroupInlineError = (InlineErrorView) findViewById(R.id.viewGroupInlineError);
        sectionIndicatorBar = (ImageView) findViewById(R.id.sectionIndicatorBar);
        viewPagerIndexDisplay = (ViewPagerIndexDisplay) findViewById(R.id.viewPagerIndexDisplay);
        imageViewWeatherForecastDropShadow = (ImageView) findViewById(R.id.imageViewWeatherForecastDropShadow);
        viewGroupAds = (ViewGroup) findViewById(R.id.viewGroupAds);
        weatherBackgroundManager = new WeatherBackgroundManager((ImageView) findViewById(R.id.imageViewPlaceholder),
                (ImageView) findViewById(R.id.imageViewPlaceholderDropShadow),
                (ImageView) findViewById(R.id.imageViewWeatherBackground));
        viewPagerWeatherLocationForecasts.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int selectedIndex) {
                // The index pair only shifts here; marking fragments and reloading the ad wait
                // until scrolling settles.
                previouslySelectedIndex = currentSelectedIndex;
                currentSelectedIndex = selectedIndex;
                trackOmniture();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                switch (state) {

                    // Applying the selection and loading the ad only on idle does it once per
                    // finished swipe, not while the page is still moving.
                    case ViewPager.SCROLL_STATE_IDLE:
                        setSelectedFragmentAndViewPagerIndex(currentSelectedIndex, previouslySelectedIndex);
                        final int currentOrientation = getResources().getConfiguration().orientation;
                        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            loadAd();
                        }
                        break;
                }

            }
        });

        // Only the fifteen-day row reacts, opening the forecast URL through ACTION_VIEW. The list
        // gets its adapter in onNewWeather only after currentWeather is assigned, so rows exist
        // only once currentWeather is set.
        listViewWeatherForecast.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WeatherForecastAdapter adapter = (WeatherForecastAdapter) listViewWeatherForecast.getAdapter();
                if (adapter.getItemViewType(position) == WeatherForecastAdapter.FIFTEEN_DAY_FORECAST) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(currentWeather.getForecastUrl()));
                    startActivity(i);
                }
            }
        });

        ImageView imageViewAccuweatherInHeader = (ImageView) findViewById(R.id.imageButtonAccuweatherInHeader);
        // Tapping the header image hands off to WeatherUtility to open the weather provider's app
        // store listing.
        imageViewAccuweatherInHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WeatherUtility.navigateToAccuweatherOnAppStore(ActivityWeather.this);
            }
        });

        ApplicationConfiguration appConfig = ApplicationConfiguration.getAppConfig(getApplicationContext());
        // The ad configuration is read once here and reused by each loadAd call.
        adConfig = appConfig.getAdConfiguration();

    }

    /**
     * noLocations takes precedence over the exception; if neither applies, the error view keeps
     * its previous content. Buttons are numbered from 0, and the current-location button is added
     * only when the device reports network or GPS location. A device with either feature gets
     * current location at 0 and search at 1, while one with neither gets search at 0.
     */
    private void setInlineErrorConfiguration(Exception exception, boolean noLocations) {
        if (noLocations) {
            this.viewGroupInlineError.reset();
            int index = 0;
            PackageManager pm = getPackageManager();
            boolean hasCoarseLocation = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
            boolean hasFineLocation = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);

            viewGroupInlineError.setErrorMessage(R.string.error_message_weather_no_locations);
            if (hasCoarseLocation || hasFineLocation) {
                this.viewGroupInlineError.configureButton(index, R.string.error_message_weather_add_current_location, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        launchActivityWeatherLocationsActivity(ActivityWeatherLocations.JUMP_TO_ADD_CURRENT_LOCATION);
                    }

                });
                index++;
            }

            this.viewGroupInlineError.configureButton(index, R.string.error_message_weather_add_location_by_search, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    launchActivityWeatherLocationsActivity(ActivityWeatherLocations.JUMP_TO_SEARCH);
                }

            });
        } else if (exception != null) {
            this.viewGroupInlineError.reset();
            this.viewGroupInlineError.setErrorMessage(ErrorMessageUtility.getErrorMessageWithException(this, exception));
            // Retry marks the pager adapter's data as changed so it recreates its items, and the
            // fragments then load again.
            this.viewGroupInlineError.configureButton(0, R.string.error_message_dialog_retry_button, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Send a notification to the adapter that the data's dirty and the items need to be recreated
                    weatherPagerAdapter.notifyDataSetChanged();
                }

            });
        }
    }

    /**
     * The parameters shadow the fields with the same names. The previous fragment is cleared
     * before the current one is set, so when both indices are equal the fragment ends up selected.
     * Fragments the adapter doesn't return are skipped.
     */
    private void setSelectedFragmentAndViewPagerIndex(int currentSelectedIndex, int previouslySelectedIndex) {
        viewPagerIndexDisplay.setSelected(currentSelectedIndex);
        weatherPagerAdapter.setSelectedIndex(currentSelectedIndex);
        FragmentWeatherSingleLocation previousFragment = weatherPagerAdapter.getExistingItem(previouslySelectedIndex);
        FragmentWeatherSingleLocation currentFragment = weatherPagerAdapter.getExistingItem(currentSelectedIndex);
        if (previousFragment != null) {
            previousFragment.setSelected(false);
        }
        if (currentFragment != null) {
            currentFragment.setSelected(true);
        }
    }

    //--------------------------------------------
    // Lifecyle events (onStart, onResume, etc)
    //--------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Cached weather and both indices are always saved; fragments are saved only when the
        // adapter holds some.
        savedInstanceState.putSerializable(StringTags.CACHED_WEATHER, cachedWeather);
        savedInstanceState.putInt(CURRENT_SELECTED_INDEX_TAG, currentSelectedIndex);
        savedInstanceState.putInt(PREVIOUSLY_SELECTED_INDEX_TAG, previouslySelectedIndex);

        if (weatherPagerAdapter != null && weatherPagerAdapter.getFragments().size() > 0) {
            // The field is replaced by the adapter's map, so a later onStart in this instance
            // passes the same fragments to a new adapter.
            fragments = weatherPagerAdapter.getFragments();
            Set<Integer> keySet = fragments.keySet();
            Iterator<Integer> iterator = keySet.iterator();
            int i = 0;
            int[] keyArray = new int[keySet.size()];
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                // The tag is the class name plus the position key, the same form onCreate reads
                // back.
                getSupportFragmentManager().putFragment(savedInstanceState,
                        ActivityWeather.class.getName() + key, fragments.get(key));
                // Key order follows the set's iteration; each key is restored on its own, so the
                // order doesn't matter.
                keyArray[i++] = key;
            }
            savedInstanceState.putIntArray(FRAGMENT_KEYS, keyArray);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Ads are only loaded in portrait
        final int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            loadAd();
        }
        // Check for any change in locations
        ArrayList<Location> oldLocations = locations;
        // Locations are reread on every start, so changes made in ActivityWeatherLocations show
        // once this screen returns.
        locations = PreferencesManager.getWeatherLocations(getApplicationContext());
        numberOfLocations = locations.size();

        // With no locations, the inline error offers ways to add one, and the pager gets an
        // adapter with null locations and fragments.
        if (numberOfLocations < 1) {
            setInlineErrorConfiguration(null, true);
            weatherBackgroundManager.setWeatherBackground(R.drawable.weather_background_no_data);
            setDisplayState(DisplayState.ERROR_NO_LOCATIONS, 0);
            weatherPagerAdapter = new PagerAdapterWeatherLocationForecasts(getSupportFragmentManager(), null, tempPref, cachedWeather, null);
            viewPagerWeatherLocationForecasts.setAdapter(weatherPagerAdapter);
        } else {
            viewPagerIndexDisplay.setNumberOfViews(numberOfLocations);
            Weather.TempPreference newTempPref = PreferencesManager.getTempPreference(getApplicationContext());
            // The pager is rebuilt on the first start or when the list differs. ArrayList.equals
            // compares elements in order through Location.equals, so a reordered list also counts
            // as a change.
            if (weatherPagerAdapter == null || !locations.equals(oldLocations)) {
                Log.d(LOG_TAG, "weatherPagerAdapter being created");
                weatherPagerAdapter = new PagerAdapterWeatherLocationForecasts(getSupportFragmentManager(), locations, newTempPref, cachedWeather, fragments,
                        0);
                viewPagerWeatherLocationForecasts.setAdapter(weatherPagerAdapter);
                // A new adapter starts at its first page, so the selection is reset to match;
                // previouslySelectedIndex is left as it was.
                currentSelectedIndex = 0;
            } else if (!newTempPref.equals(tempPref)) {
                updateWeatherDisplay(newTempPref);
            }
            // Assigned after the comparison above so the comparison sees the old unit.
            tempPref = newTempPref;
        }
        // Fires the analytics call on every start as well as on each page selection.
        trackOmniture();
    }

    private void loadAd() {
        if (viewGroupAds != null) {
            // The page type is lowercased with Locale.US so the parameter doesn't depend on the
            // device locale.
            AdParams adParams = new AdParams(DfpAdUtility.PageTypes.FRONT.toString().toLowerCase(Locale.US), null, null, null, null, null);
            DfpAdRetriever retriever = new DfpAdRetriever(this, adConfig, AD_POSITION_BANNER, sectionName, adParams, null, false, "Weather");
            View adView = retriever.getDfpAd(viewGroupAds);
            // The previous ad stays in place when the retriever returns no view.
            if (adView != null) {
                viewGroupAds.removeAllViews();
                viewGroupAds.addView(adView);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-marks the selected fragment after a restore or a return to this screen; with no
        // locations there are no pages to mark.
        if (locations != null && numberOfLocations > 0) {
            setSelectedFragmentAndViewPagerIndex(currentSelectedIndex, previouslySelectedIndex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the user education overlay that onCreate may have shown.
        userEdManager.hideAndResetUserEd();
    }
    //--------------------------------------------
    // Options Menu
    //--------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Both menu resources are inflated into the same menu: the locations button and the unit
        // toggle.
        inflater.inflate(R.menu.fragment_weather_location_forecast, menu);
        inflater.inflate(R.menu.weather_change_temp_unit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays true for the two items handled here; any other item takes the superclass result.
        boolean handled = true;

        switch (item.getItemId()) {

            case R.id.button_locations:
                launchActivityWeatherLocationsActivity(ActivityWeatherLocations.JUMP_TO_NOTHING);
                break;

            case R.id.buttonChangeTempUnit:
                Weather.TempPreference newTempPref;
                // Toggles the unit; a null tempPref falls to the else branch and becomes CELSIUS.
                if (tempPref == Weather.TempPreference.CELSIUS) {
                    newTempPref = Weather.TempPreference.FAHRENHEIT;
                } else {
                    newTempPref = Weather.TempPreference.CELSIUS;
                }

                // Persisted so the next onStart reads a unit equal to tempPref and doesn't refresh
                // again.
                PreferencesManager.setTempPreference(getApplicationContext(), newTempPref);
                updateWeatherDisplay(newTempPref);
                break;

            // Pass any other menu selection to super so at least we get the
            // default behaviour.
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Results from started activities are ignored here; location changes are picked up in onStart
     * instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void launchActivityWeatherLocationsActivity(int jumpToId) {
        Intent weatherLocationsIntent = new Intent(this, ActivityWeatherLocations.class);
        // The extra tells ActivityWeatherLocations which mode to open in, such as jumping to
        // search or to adding the current location.
        weatherLocationsIntent.putExtra(ActivityWeatherLocations.JUMP_TO_MODE_TAG, jumpToId);
        weatherLocationsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The return value of startActivityIfNeeded is not checked.
        startActivityIfNeeded(weatherLocationsIntent, 0);
    }

    /**
     * Forces the pager to recreate its items; it relies on the adapter that onStart creates.
     */
    public void invalidateFragments() {
        weatherPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item shows the unit it would switch to; a null tempPref leaves the icon and title as
        // inflated.
        MenuItem tempUnit = menu.findItem(R.id.buttonChangeTempUnit);
        if (tempPref == Weather.TempPreference.CELSIUS) {
            tempUnit.setIcon(R.drawable.ic_menu_temp_unit_f);
            tempUnit.setTitle(R.string.menu_unit_f);
        }
        if (tempPref == Weather.TempPreference.FAHRENHEIT) {
            tempUnit.setIcon(R.drawable.ic_menu_temp_unit_c);
            tempUnit.setTitle(R.string.menu_unit_c);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Updates the pager and, once the first weather has arrived, the forecast list; the field is
     * set last so both adapters get the same unit.
     */
    private void updateWeatherDisplay(Weather.TempPreference newTempPref) {
        weatherPagerAdapter.setTempPref(newTempPref);
        weatherPagerAdapter.notifyDataSetChanged();
        if (weatherForecastAdapter != null) {
            weatherForecastAdapter.setTempPref(newTempPref);
            weatherForecastAdapter.notifyDataSetChanged();
        }
        tempPref = newTempPref;
    }

    //----------------------------------
    // Weather Location Fragment Listener
    //----------------------------------
    @Override
    public void onException(Exception exception) {
        // Uses the exception to build the error text and a retry button, then shows the no-data
        // background with the pager still visible.
        setInlineErrorConfiguration(exception, false);
        Log.d(LOG_TAG, "onException()");
        weatherBackgroundManager.setWeatherBackground(R.drawable.weather_background_no_data);
        setDisplayState(DisplayState.ERROR_LOADING, numberOfLocations);
    }

    @Override
    public void onNewWeather(Weather weather) {
        currentWeather = weather;
        // The forecast adapter is created on the first weather and reused after; the unit is
        // reapplied because it may have changed since.
        if (weatherForecastAdapter == null) {
            weatherForecastAdapter = new WeatherForecastAdapter(this, weather, tempPref);
            listViewWeatherForecast.setAdapter(weatherForecastAdapter);
        } else {
            weatherForecastAdapter.setWeather(weather);
            weatherForecastAdapter.setTempPref(tempPref);
            weatherForecastAdapter.notifyDataSetChanged();
        }
        // The background comes from the current conditions' icon through the display data
        // WeatherUtility compiles for it.
        WeatherDisplayData weatherDisplayData = WeatherUtility.compileWeatherDisplayData(weather.getCurrentConditions().getWeatherIcon());

        weatherBackgroundManager.setWeatherBackground(weatherDisplayData.getBackgroundResId());
        setDisplayState(DisplayState.WEATHER, numberOfLocations);
    }

    @Override
    public void onLoading() {
        // Shows the placeholder images and hides the forecast list until weather or an error
        // arrives.
        weatherBackgroundManager.setToPlaceHolder();
        setDisplayState(DisplayState.LOADING, numberOfLocations);
    }

    /**
     * The parameter shadows the field. The page index display is shown only for more than one
     * location, so 1 location gives GONE and 3 give VISIBLE. INVISIBLE views keep their layout
     * space, while GONE ones don't.
     */
    private void setDisplayState(DisplayState displayState, int numberOfLocations) {

        switch (displayState) {
            case WEATHER:
                this.viewPagerWeatherLocationForecasts.setVisibility(View.VISIBLE);
                this.listViewWeatherForecast.setVisibility(View.VISIBLE);
                this.imageViewWeatherForecastDropShadow.setVisibility(View.VISIBLE);
                this.viewGroupInlineError.setVisibility(View.INVISIBLE);
                if (numberOfLocations > 1) {
                    this.viewPagerIndexDisplay.setVisibility(View.VISIBLE);
                } else {
                    this.viewPagerIndexDisplay.setVisibility(View.GONE);
                }
                break;

            case LOADING:
                this.viewPagerWeatherLocationForecasts.setVisibility(View.VISIBLE);
                this.listViewWeatherForecast.setVisibility(View.INVISIBLE);
                this.imageViewWeatherForecastDropShadow.setVisibility(View.INVISIBLE);
                this.viewGroupInlineError.setVisibility(View.INVISIBLE);

                if (numberOfLocations > 1) {
                    this.viewPagerIndexDisplay.setVisibility(View.VISIBLE);
                } else {
                    this.viewPagerIndexDisplay.setVisibility(View.GONE);
                }
                break;

            case ERROR_NO_LOCATIONS:
                this.viewPagerWeatherLocationForecasts.setVisibility(View.INVISIBLE);
                this.listViewWeatherForecast.setVisibility(View.INVISIBLE);
                this.imageViewWeatherForecastDropShadow.setVisibility(View.INVISIBLE);
                this.viewGroupInlineError.setVisibility(View.VISIBLE);
                this.viewPagerIndexDisplay.setVisibility(View.GONE);
                break;

            case ERROR_LOADING:
                // The pager stays visible during a load error so the other locations remain
                // reachable.
                this.viewPagerWeatherLocationForecasts.setVisibility(View.VISIBLE);
                this.listViewWeatherForecast.setVisibility(View.INVISIBLE);
                this.imageViewWeatherForecastDropShadow.setVisibility(View.INVISIBLE);
                this.viewGroupInlineError.setVisibility(View.VISIBLE);

                if (numberOfLocations > 1) {
                    this.viewPagerIndexDisplay.setVisibility(View.VISIBLE);
                } else {
                    this.viewPagerIndexDisplay.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Switches between the placeholder pair and the real background image, so that one group is
     * visible at a time.
     */
    private class WeatherBackgroundManager {
        private ImageView imageViewPlaceHolder;
        private ImageView imageViewPlaceHolderDropShadow;
        private ImageView imageViewWeatherBackground;

        public WeatherBackgroundManager(ImageView imageViewPlaceHolder, ImageView imageViewPlaceHolderDropShadow, ImageView imageViewWeatherBackground) {
            this.imageViewPlaceHolder = imageViewPlaceHolder;
            this.imageViewWeatherBackground = imageViewWeatherBackground;
            this.imageViewPlaceHolderDropShadow = imageViewPlaceHolderDropShadow;
        }

        public void setWeatherBackground(int resId) {
            // The image is set before it is made visible, and both placeholders are hidden.
            imageViewWeatherBackground.setImageResource(resId);

            imageViewWeatherBackground.setVisibility(View.VISIBLE);
            imageViewPlaceHolder.setVisibility(View.GONE);
            imageViewPlaceHolderDropShadow.setVisibility(View.GONE);
        }

        /**
         * The last background image stays set but hidden until the next setWeatherBackground call.
         */
        public void setToPlaceHolder() {
            imageViewPlaceHolder.setVisibility(View.VISIBLE);
            imageViewPlaceHolderDropShadow.setVisibility(View.VISIBLE);
            imageViewWeatherBackground.setVisibility(View.GONE);
        }
    }

    private enum DisplayState {
        WEATHER, LOADING, ERROR_NO_LOCATIONS, ERROR_LOADING;
    }

    //--------------------------------------------
    // Analytics
    //--------------------------------------------

    private void trackOmniture() {
        // Each call reports the "conditions" weather view to AnalyticsUtility.
        AnalyticsUtility.trackWeather("conditions", getApplicationContext());
    }

    //--------------------------------------------
    // Nav Methods
    //--------------------------------------------

    @Override
    public ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.MAIN_NAV;
    }

    @Override
    protected void updateSectionIndicators(NavModule section) {
        // The passed section is not used for the indicator bar, which always takes the weather
        // section's gradient.
        updateActionBarLogo(section);
        // set the sectionIndicatorBar to the weather section color
        if (sectionIndicatorBar != null) {
            sectionIndicatorBar.setImageDrawable(getResources().getDrawable(SectionEnum.toUpperCaseValueOf("weather", getApplicationContext())
                    .getGradientResourceId()));
        }
    }

    @Override
    protected void updateActionBarLogo(NavModule section) {
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            // The logo is always the weather section's, whatever section is passed in.
            actionBar.setLogo(SectionEnum.toUpperCaseValueOf("weather", getApplicationContext()).getAbLogoResourceId());
        }
    }

    /**
     * Only takes effect for user education if it is called before onCreate, since onCreate creates
     * a manager only when none is set.
     */
    public void setUserEdManager(UserEdManager userEdManager) {
        this.userEdManager = userEdManager;
    }

}
