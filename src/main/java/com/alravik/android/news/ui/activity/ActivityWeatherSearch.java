/*
 * Runs a weather location search for the query carried by an ACTION_SEARCH intent and lists the
 * matching locations. The query is cut at its first comma, turned into a search URL and loaded
 * through UsatContent, and one listener fills the list or shows the inline error view when the
 * request ends. onStop cancels a request that is still running and onStart reissues it with the
 * saved URL and listener. Tapping a result sends it back to ActivityWeatherLocations.
 */
package com.alravik.android.news.ui.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.news.UsatContent;
import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.exceptions.NoNetworkConnectionException;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.view.InlineErrorView;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UrlProducer;

import java.util.ArrayList;
import java.util.List;

public class ActivityWeatherSearch extends WeatherActivity
    {
    private List<Location>           results = new ArrayList<Location>();
    private ArrayAdapter<Location>   adapter;
    private CancelableRequest        activeLocationsRequest;
    private String                   searchApiUrl;
    private boolean                  searchRequestCancelled;
    private ContentRetrievalListener<Location[]> locationsListener;
    private ListView                 listView;
    private ProgressBar              progressBar;
    private TextView                 noResultsView;
    private InlineErrorView          viewGroupInlineError;

    @Override
    public void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weather_search);

        // The adapter wraps the results list, so the adapter's clear and add calls in onResponse
        // also change results.
        adapter = new ArrayAdapter<Location>(getApplicationContext(),
                R.layout.list_item_text, android.R.id.text1, results);

        sectionIndicatorBar = (ImageView) findViewById(R.id.sectionIndicatorBar);

        progressBar         = (ProgressBar) findViewById(R.id.progressBar);
        noResultsView       = (TextView) findViewById(R.id.text_no_results);

        // set up inline error view here. progressBar is the activity indicator.
        viewGroupInlineError = (InlineErrorView) findViewById(R.id.viewGroupInlineError);
        // This message and the search-again button are the defaults; a no-network error in the
        // listener replaces both with a network message and a retry button.
        viewGroupInlineError.setErrorMessage(R.string.error_message_weather_no_search_results);
        viewGroupInlineError.configureButton(0,
        		R.string.error_message_weather_search_again,
        		new View.OnClickListener()
            {
            @Override
            public void onClick(View v)
                {
                // Restart the search activity by initiating a search request
                onSearchRequested();
                }
            });

        listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                    long id) {


                Location selected = (Location) listView.getItemAtPosition(index);

                // The chosen Location goes back to the locations screen as a semiserialized string
                // stored under StringTags.SEARCH_RESULTS.
                Intent settingsIntent = new Intent(ActivityWeatherSearch.this,
                        ActivityWeatherLocations.class);
                Bundle bundle = new Bundle();
                String selectedAsString = PreferencesManager.semiserializeWeatherLoc(selected);
                bundle.putString(StringTags.SEARCH_RESULTS, selectedAsString);

                settingsIntent.putExtras(bundle);

                // With CLEAR_TOP, activities above an existing ActivityWeatherLocations in the
                // task are removed, including this one. If the intent is delivered to that
                // instance, its onNewIntent stores it so that getIntent returns it.
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(settingsIntent);


            }
        });

        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
            {
            String       query          = intent.getStringExtra(SearchManager.QUERY);
            // Only the text before the first comma is searched, so "Springfield, IL" becomes
            // "Springfield", while a query with no comma is used whole.
            final String localeToSearch = query.contains(",") ? query.substring(0, query.indexOf(",")) : query;
            
            // The listener is kept in a field so that onStart can pass it to a reissued request
            // after onStop has cancelled one.
            locationsListener = new ContentRetrievalListener<Location[]>()
                {
                @Override
                public void onError(Exception dataRequestException)
                    {
                	// take care of errors on active view
                    activeLocationsRequest = null;
                    progressBar.setVisibility(View.GONE);
                    
                	// A NoNetworkConnectionException gets a network message and a retry button.
                	// Any other error shows the no-results text instead. Both paths then show the
                	// inline error view.
                	if (dataRequestException instanceof NoNetworkConnectionException)
						{
						viewGroupInlineError.setErrorMessage(R.string.error_message_no_network);
						
						// let 'em try again
						viewGroupInlineError.configureButton(0,
								R.string.error_message_dialog_retry_button,
								new View.OnClickListener()
							{

							@Override
							public void onClick(View v)
								{
								// restart this search
								onSearchRequested();
								}
							});						
						}
					else
						{
						noResultsView.setVisibility(View.VISIBLE);
						}
					viewGroupInlineError.setVisibility(View.VISIBLE);

                    }

                @Override
                public void onResponse(Location[] locations)
                    {
                	// take care of activity indicator
                    activeLocationsRequest = null;
                    progressBar.setVisibility(View.GONE);
                    
                    // An empty array is shown the same way as a failed search, with the no-results
                    // text and the inline error view.
                    if (locations.length > 0)
                        {
                        // The adapter is cleared first, so a later response replaces the earlier
                        // results rather than adding to them.
                        adapter.clear();

                        for (Location location : locations)
                            {
                            adapter.add(location);
                            }

                        listView.setVisibility(View.VISIBLE);
                        }
                    else
                        {
                        noResultsView.setVisibility(View.VISIBLE);
                        viewGroupInlineError.setVisibility(View.VISIBLE);
                        }
                    }
                };

            // cancel existing request
            if (activeLocationsRequest != null)
                activeLocationsRequest.cancel();

            // The URL is kept in a field because onStart needs it to reissue the request after it
            // has been cancelled.
            searchApiUrl = UrlProducer.produceWeatherSearchUrl(getApplicationContext(), localeToSearch);
            activeLocationsRequest = UsatContent.loadWeatherSearchResults(searchApiUrl, locationsListener);
            }
        }

    @Override
    public void onStart()
        {
        super.onStart();
        trackOmniture();
        // This only runs when onStop cancelled a request that was still running. The flag is reset
        // before the reissue so that the same request is loaded once.
        if (searchRequestCancelled)
            {
            searchRequestCancelled = false;
            activeLocationsRequest = UsatContent.loadWeatherSearchResults(searchApiUrl, locationsListener);
            }
        }

    @Override
    public void onStop()
        {
        // The request is cancelled here and onStart restarts it.
        super.onStop();
        // cancel ongoing requests
        if (activeLocationsRequest != null)
            {
            // The request is dropped here rather than left to deliver results to a stopped
            // activity. searchRequestCancelled records that it has to be restarted.
            activeLocationsRequest.cancel();
            activeLocationsRequest = null;
            searchRequestCancelled = true;
            }
        }

    private void trackOmniture()
        {
        AnalyticsUtility.trackWeather("search", getApplicationContext());
        }

    @Override
    public ActivityUpBehavior getActivityNavType()
        {
        // Up navigation for this screen behaves like Back.
        return ActivityUpBehavior.BACK;
        }
    }
