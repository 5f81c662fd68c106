/*
 * Supplies one FragmentWeatherSingleLocation page per location to a view pager, and keeps a map
 * from page index to the live fragment so the owner can reach a page by position. The weather
 * cache map and the fragments map are passed in and held by reference, not copied, so the caller
 * and the pages see the same maps. setup gives each page the cache, the temperature unit and
 * whether it is the selected page. The caller changes the unit or the selection through the
 * setters and then calls notifyDataSetChanged, which rebuilds every page because getItemPosition
 * returns POSITION_NONE.
 */
package com.alravik.android.news.adapter;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.content.news.weather.entities.Weather;
import com.alravik.android.news.ui.fragment.FragmentWeatherSingleLocation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One page per saved location, each a {@link FragmentWeatherSingleLocation}. The pages share the
 * activity's weather cache, keyed by page index. Only the selected page reports to the activity.
 */
@SuppressLint("UseSparseArrays")
public class PagerAdapterWeatherLocationForecasts extends FragmentStatePagerAdapter {

    private final ArrayList<Location> locations;
    /**
     * Keyed by page index and shared by reference with the caller and with every page through
     * setup.
     */
    private final HashMap<Integer, Weather> cachedWeather;
    /**
     * Live pages by position: filled in instantiateItem and cleared in destroyItem; getFragments
     * returns this same map so the owner can pass it to the next adapter.
     */
    private final HashMap<Integer, FragmentWeatherSingleLocation> fragments;
    private Weather.TempPreference tempPref;
    /**
     * Only the page whose position equals this index is set up as selected.
     */
    private int selectedIndex;

    public PagerAdapterWeatherLocationForecasts(FragmentManager fm, ArrayList<Location> locations, Weather.TempPreference tempPref,
            HashMap<Integer, Weather> cachedWeather, HashMap<Integer, FragmentWeatherSingleLocation> fragments) {
        this(fm, locations, tempPref, cachedWeather, fragments, 0);
    }

    public PagerAdapterWeatherLocationForecasts(FragmentManager fm, ArrayList<Location> locations, Weather.TempPreference tempPref,
            HashMap<Integer, Weather> cachedWeather, HashMap<Integer, FragmentWeatherSingleLocation> fragments, int selectedIndex) {
        super(fm);
        this.locations = locations;
        this.tempPref = tempPref;
        this.cachedWeather = cachedWeather;
        // A null map becomes an empty one, so the loop below, getExistingItem and getFragments
        // never see null.
        this.fragments = fragments != null ? fragments : new HashMap<Integer, FragmentWeatherSingleLocation>();
        this.selectedIndex = selectedIndex;
        // Pages restored by the activity get this adapter's cache, unit and selection again.
        for (Integer key : this.fragments.keySet()) {
            // The Integer key is unboxed for the comparison; with selectedIndex 2, only the
            // fragment stored under key 2 is set up as selected.
            this.fragments.get(key).setup(cachedWeather, tempPref, key == selectedIndex);
        }
    }

    @Override
    public Fragment getItem(int position) {
        FragmentWeatherSingleLocation fragment = FragmentWeatherSingleLocation.newInstance(locations.get(position));
        // instantiateItem runs setup again with the same values, so this call matters only for the
        // moment between creation and that call.
        fragment.setup(cachedWeather, tempPref, position == selectedIndex);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns either a fragment restored from saved state or a new one from getItem; a
        // restored one never went through getItem, so setup is repeated here to give it the
        // current cache, unit and selection.
        FragmentWeatherSingleLocation fragment = (FragmentWeatherSingleLocation) super.instantiateItem(container, position);
        fragment.setup(cachedWeather, tempPref, position == selectedIndex);
        // Recorded so getExistingItem can reach the page; an entry already held for this position
        // is replaced.
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass destroys the fragment, so the map does not keep a page
        // that is being torn down.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // A null location list gives an empty pager.
        return locations == null ? 0 : locations.size();
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, e.g. after a retry or a change of unit.
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate each page, so destroyItem and
        // instantiateItem run again and refill the fragments map.
        return POSITION_NONE;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Not pushed to existing pages; it reaches them when notifyDataSetChanged rebuilds them
        // and setup runs again.
        this.selectedIndex = selectedIndex;
    }

    public FragmentWeatherSingleLocation getExistingItem(int position) {
        // Null when no page is currently instantiated at this position.
        return fragments.get(position);
    }

    public HashMap<Integer, FragmentWeatherSingleLocation> getFragments() {
        return fragments;
    }

    public void setTempPref(Weather.TempPreference tempPref) {
        // Like setSelectedIndex, this takes effect only for pages set up afterwards.
        this.tempPref = tempPref;
    }
}
