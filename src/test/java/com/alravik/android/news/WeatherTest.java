/*
 * Exercises the weather forecast, location management and location search activities under
 * Robolectric while NewsApiStub serves forecasts and search results. Most tests first seed the
 * saved locations in PreferencesManager with saveLocations, then open an activity from an intent.
 * They call waitFor, which alternates real sleeps with idling the main looper, until the network
 * answers show in the views. Checks read both the views and the saved location list, which the
 * activities write back after drags, removals, additions and searches. waitFor is package-visible,
 * so SportsTest polls through the same loop.
 */
package com.alravik.android.news;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alravik.android.content.news.weather.entities.Weather;
import com.alravik.android.news.adapter.PagerAdapterWeatherLocationForecasts;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.activity.ActivityWeather;
import com.alravik.android.news.ui.activity.ActivityWeatherLocations;
import com.alravik.android.news.ui.activity.ActivityWeatherSearch;
import com.alravik.android.news.utils.PreferencesManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import newsapi.NewsApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Weather: forecasts of the saved locations, managing them, current location and search,
 * on the news-API stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startStandIn() {
        // Started once before any test; nothing in this class stops the stub.
        NewsApiStub.start(Integer.getInteger("http.proxyPort"));
    }

    @Test
    public void showsEachSavedLocationsForecastAndSwitchesUnit() {
        // Two saved locations, New York then Norfolk, give the pager two pages.
        saveLocations(2);
        ActivityWeather activity = Robolectric.buildActivity(ActivityWeather.class, new Intent(app, ActivityWeather.class)
                .putExtra(StringTags.SECTION, "weather").putExtra(StringTags.MODULE, "weather")).setup().get();
        // Reaching 68° means New York's forecast, in Fahrenheit, has loaded on the first page.
        waitFor(() -> "68°".equals(text(activity.findViewById(R.id.textViewCurrentTemperature))));

        ListView forecast = (ListView) activity.findViewById(R.id.listViewWeatherForecast);
        // Five forecast days plus one more row, the one at position 5 tapped below.
        assertEquals(5 + 1, forecast.getAdapter().getCount());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPagerWeatherLocationForecasts);
        // getExistingItem returns the fragment already made for page 1, so its view can be read
        // without swiping.
        View norfolk = ((PagerAdapterWeatherLocationForecasts) pager.getAdapter()).getExistingItem(1).getView();
        waitFor(() -> "74°".equals(text(norfolk.findViewById(R.id.textViewCurrentTemperature))));
        assertEquals("Norfolk, Virginia", text(norfolk.findViewById(R.id.textViewLocationName)));

        // Tapping the row after the five days starts an activity whose data is the web page of the
        // first location, New York, keyed by its id.
        forecast.performItemClick(null, 5, 5);
        assertEquals("http://www.news.example/weather/349727/", shadowOf(activity).getNextStartedActivity().getDataString());

        // Switching the unit redraws in Celsius and saves the choice: 68 °F gives (68 − 32) × 5 /
        // 9 = 20 °C.
        shadowOf(activity).clickMenuItem(R.id.buttonChangeTempUnit);
        waitFor(() -> "20°".equals(text(activity.findViewById(R.id.textViewCurrentTemperature))));
        assertEquals(Weather.TempPreference.CELSIUS, PreferencesManager.getTempPreference(app));
    }

    @Test
    public void afterAReorderAndARemovalEachPageShowsItsOwnLocationsWeather() {
        saveLocations(2);
        // Kept as a controller so the activity can be stopped and restarted as on a return from
        // Manage Locations.
        ActivityController<ActivityWeather> weather = Robolectric.buildActivity(ActivityWeather.class, new Intent(app, ActivityWeather.class)
                .putExtra(StringTags.SECTION, "weather").putExtra(StringTags.MODULE, "weather")).setup();
        ViewPager pager = (ViewPager) weather.get().findViewById(R.id.viewPagerWeatherLocationForecasts);
        // Both pages must show their own temperatures before the saved list is changed.
        waitFor(() -> "68°".equals(pageText(pager, 0, R.id.textViewCurrentTemperature)) && "74°".equals(pageText(pager, 1, R.id.textViewCurrentTemperature)));

        // back from Manage Locations with Norfolk dragged above New York, then with Norfolk removed
        ArrayList<com.alravik.android.content.news.weather.entities.Location> saved = PreferencesManager.getWeatherLocations(app);
        // Reversing the saved list moves Norfolk above New York, as a drag would.
        Collections.reverse(saved);
        // Expected name, temperature, description and id per location. Round 0 has Norfolk then
        // New York, so page i uses row i. Round 1 has only New York, which i + round maps to row
        // 1.
        String[][] pages = {{"Norfolk, Virginia", "74°", "Mostly sunny", "336215"}, {"New York, New York", "68°", "Cloudy", "349727"}};
        for (int round = 0; round < 2; round++) {
            // Writing the list back and restarting the activity stands for the return from the
            // locations screen.
            PreferencesManager.setWeatherLocations(app, saved);
            weather.pause().stop().restart().start().resume();
            // Waits until the pager has one page per saved location and the last page's
            // temperature ends in a degree sign.
            waitFor(() -> pager.getAdapter().getCount() == saved.size() && pageText(pager, saved.size() - 1, R.id.textViewCurrentTemperature).endsWith("°"));
            for (int i = 0; i < saved.size(); i++) {
                String[] page = pages[i + round];
                assertEquals(page[0], pageText(pager, i, R.id.textViewLocationName));
                assertEquals(page[1], pageText(pager, i, R.id.textViewCurrentTemperature));
                assertEquals(page[2], pageText(pager, i, R.id.textViewCurrentDescription));
            }
            ((ListView) weather.get().findViewById(R.id.listViewWeatherForecast)).performItemClick(null, 5, 5);
            // The extra row opens the first page's location, so round 0 expects Norfolk's id and
            // round 1 New York's.
            assertEquals("http://www.news.example/weather/" + pages[round][3] + "/", shadowOf(weather.get()).getNextStartedActivity().getDataString());
            // Removing the first entry, Norfolk, leaves New York alone for the second round.
            saved.remove(0);
        }
    }

    private static String pageText(ViewPager pager, int position, int id) {
        // A page not yet made, or without a created view, reads as an empty string so the waits
        // keep polling instead of throwing.
        Fragment page = ((PagerAdapterWeatherLocationForecasts) pager.getAdapter()).getExistingItem(position);
        return page == null || page.getView() == null ? "" : text(page.getView().findViewById(id));
    }

    @Test
    public void addsTheCurrentLocationFromTheDevicesFix() {
        saveLocations(1);
        // The activity starts with location permission granted, GPS declared as a system feature
        // and the GPS provider enabled.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The jump-to extra opens the screen straight in add-current-location mode.
        ActivityWeatherLocations activity = Robolectric.buildActivity(ActivityWeatherLocations.class, new Intent(app, ActivityWeatherLocations.class)
                .putExtra(ActivityWeatherLocations.JUMP_TO_MODE_TAG, ActivityWeatherLocations.JUMP_TO_ADD_CURRENT_LOCATION)).setup().get();

        // The fix is timed now, and its coordinates are expected to resolve to Norfolk, Virginia,
        // added after New York as the second saved location.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.9);
        fix.setLongitude(-76.3);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the listeners registered with the location manager.
        shadowOf(locationManager).simulateLocation(fix);
        waitFor(() -> PreferencesManager.getWeatherLocations(app).size() == 2);

        assertEquals("Norfolk, Virginia", PreferencesManager.getWeatherLocations(app).get(1).getFullName());
        assertEquals(2, ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void locationsAreReorderedAndRemoved() {
        // Three locations in order: New York, Norfolk, Boston.
        saveLocations(3);
        ActivityWeatherLocations activity = Robolectric.buildActivity(ActivityWeatherLocations.class,
                new Intent(app, ActivityWeatherLocations.class)).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() == 3);

        // Drag New York by its handle below Boston.
        float x = list.getWidth() - 10;
        // Touches sit 10 px in from the list's right edge, where the handle is, at each row's
        // vertical middle: down on row 0, move to row 2, up there.
        touch(list, MotionEvent.ACTION_DOWN, x, list.getChildAt(0));
        touch(list, MotionEvent.ACTION_MOVE, x, list.getChildAt(2));
        touch(list, MotionEvent.ACTION_UP, x, list.getChildAt(2));
        // After the drop the saved order is Norfolk, Boston, New York.
        assertEquals("Norfolk, Virginia", PreferencesManager.getWeatherLocations(app).get(0).getFullName());
        assertEquals("New York, New York", PreferencesManager.getWeatherLocations(app).get(2).getFullName());

        // Long-pressing row 0, now Norfolk, asks for removal; the dialog's positive button
        // confirms it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the removal finishes before the saved list is read.
        idle();
        assertEquals(2, PreferencesManager.getWeatherLocations(app).size());
        // With Norfolk removed, Boston moves to the front.
        assertEquals("Boston, Massachusetts", PreferencesManager.getWeatherLocations(app).get(0).getFullName());
    }

    @Test
    public void anEleventhLocationIsRefused() {
        // Ten saved locations, all the rows saveLocations has, which this test treats as the
        // limit.
        saveLocations(10);
        ActivityWeatherLocations activity = Robolectric.buildActivity(ActivityWeatherLocations.class,
                new Intent(app, ActivityWeatherLocations.class)).setup().get();

        shadowOf(activity).clickMenuItem(R.id.button_search_locations);
        idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The search menu item shows the too-many-locations alert, and the saved list stays at
        // ten.
        assertEquals(app.getString(R.string.error_message_too_many_locations), shadowOf(dialog).getMessage().toString());
        assertEquals(10, PreferencesManager.getWeatherLocations(app).size());
    }

    @Test
    public void aSearchResultIsAddedToTheSavedLocations() {
        saveLocations(1);
        // The package's ACTION_SEARCH intent must resolve to ActivityWeatherSearch.
        assertEquals(ActivityWeatherSearch.class.getName(), app.getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName()), 0).activityInfo.name);

        ActivityWeatherSearch search = search("Springfield, IL");
        ListView results = (ListView) search.findViewById(android.R.id.list);
        waitFor(() -> results.getVisibility() == View.VISIBLE);
        // The query returns two results, and the first is picked.
        assertEquals(2, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);

        Intent picked = shadowOf(search).getNextStartedActivity();
        // Setting up ActivityWeatherLocations from the exact intent the pick started adds the
        // picked result, giving two saved locations.
        ActivityController<ActivityWeatherLocations> locations = Robolectric.buildActivity(ActivityWeatherLocations.class, picked).setup();
        ArrayList<com.alravik.android.content.news.weather.entities.Location> saved = PreferencesManager.getWeatherLocations(app);
        assertEquals(2, saved.size());
        assertEquals("Springfield, Illinois", saved.get(1).getFullName());

        // removed again, it stays removed when the screen comes back
        ListView list = (ListView) locations.get().findViewById(android.R.id.list);
        // Long-press at position 1 with a null view; confirming removes Springfield again.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Pausing and resuming must not bring the removed location back.
        locations.pause().resume();
        assertEquals(1, PreferencesManager.getWeatherLocations(app).size());
    }

    @Test
    public void aSearchLeftWhileLoadingShowsItsResultsOnReturn() {
        // Only create and start run here, so the search request is still pending when the activity
        // is stopped, restarted, resumed and made visible.
        ActivityController<ActivityWeatherSearch> search = Robolectric.buildActivity(ActivityWeatherSearch.class, new Intent(Intent.ACTION_SEARCH)
                .setClass(app, ActivityWeatherSearch.class).putExtra(SearchManager.QUERY, "Springfield, IL")).create().start();
        search.stop().restart().start().resume().visible();
        ListView results = (ListView) search.get().findViewById(android.R.id.list);
        waitFor(() -> results.getVisibility() == View.VISIBLE);
        assertEquals(2, results.getAdapter().getCount());
    }

    @Test
    public void aSearchAgainFromTheResultsKeepsTheScreensSectionForThePickedLocation() {
        // The first search intent carries the screen's section; the second, delivered through
        // newIntent, carries none.
        ActivityController<ActivityWeatherSearch> search = Robolectric.buildActivity(ActivityWeatherSearch.class, new Intent(Intent.ACTION_SEARCH)
                .setClass(app, ActivityWeatherSearch.class).putExtra(SearchManager.QUERY, "Springfield, IL")).setup();
        ListView results = (ListView) search.get().findViewById(android.R.id.list);
        waitFor(() -> results.getVisibility() == View.VISIBLE);
        // Section of the screen, read before the second search arrives.
        String section = search.get().getCurrentSection().getName();

        // the system's search intent carries no section
        search.newIntent(new Intent(Intent.ACTION_SEARCH).setClass(app, ActivityWeatherSearch.class).putExtra(SearchManager.QUERY, "Springfield"));
        results.performItemClick(null, 0, 0);
        // The picked result's intent must still carry the section the screen had before the new
        // intent.
        assertEquals(section, shadowOf(search.get()).getNextStartedActivity().getStringExtra(StringTags.SECTION));
    }

    @Test
    public void aSearchWithNoMatchesSaysSo() {
        ActivityWeatherSearch search = search("Atlantis");
        // No matches shows both the no-results text and the inline error with the
        // no-search-results message.
        waitFor(() -> search.findViewById(R.id.text_no_results).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, search.findViewById(R.id.viewGroupInlineError).getVisibility());
        assertEquals(app.getString(R.string.error_message_weather_no_search_results), text(search.findViewById(R.id.textViewError)));
    }

    private ActivityWeatherSearch search(String query) {
        // Builds the search screen from an ACTION_SEARCH intent with the query extra, set up in
        // full.
        return Robolectric.buildActivity(ActivityWeatherSearch.class, new Intent(Intent.ACTION_SEARCH)
                .setClass(app, ActivityWeatherSearch.class).putExtra(SearchManager.QUERY, query)).setup().get();
    }

    /**
     * Saves the first count of the stand-in's locations: New York, Norfolk, Boston...
     */
    private void saveLocations(int count) {
        // City, state and location id in seeding order; count must not exceed the ten rows here.
        String[][] all = {{"New York", "New York", "349727"}, {"Norfolk", "Virginia", "336215"}, {"Boston", "Massachusetts", "348735"},
                {"Washington", "District of Columbia", "327152"}, {"San Diego", "California", "347628"}, {"Honolulu", "Hawaii", "348211"},
                {"Seattle", "Washington", "351409"}, {"Jacksonville", "Florida", "331432"}, {"Springfield", "Illinois", "326857"},
                {"Springfield", "Massachusetts", "329541"}};
        ArrayList<com.alravik.android.content.news.weather.entities.Location> locations = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Every seeded location gets United States as its country.
            locations.add(com.alravik.android.content.news.weather.entities.Location.createLocation(all[i][0], all[i][1], "United States", all[i][2]));
        }
        PreferencesManager.setWeatherLocations(app, locations);
    }

    private static void touch(View list, int action, float x, View row) {
        // Down time and event time are 0 and meta state is 0; y is the row's vertical centre in
        // the list's coordinates.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, row.getTop() + row.getHeight() / 2f, 0));
        // Idling after each event runs what the list posts in response before the next touch.
        idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main thread and the network threads run until the condition holds (10 s at most).
     */
    static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds of 20 ms, about 10 seconds; the condition is checked first, so the loop
        // ends at once when it already holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an assertion failure, so callers need not declare
                // InterruptedException.
                throw new AssertionError(e);
            }
            // After each sleep the main looper is idled so results handed to it by network threads
            // reach the views.
            idle();
        }
        // Checked once more so a timeout fails the test here.
        assertTrue(condition.getAsBoolean());
    }
}
