/*
 * Manages the user's list of weather locations in a draggable TouchListView and saves every change
 * through PreferencesManager. On resume it reloads the list from preferences, adds any location
 * passed in the activity intent as a search result, and shows an inline error with add buttons
 * when the list is empty. Rows are reordered by dragging and removed after a long-press
 * confirmation. Adding the current location asks GDFineLocationHelper for a fix and then runs a
 * weather search on its latitude and longitude, appending the first result. An active search is
 * stopped in onStop, and flags plus saved instance state make onStart start it again after a stop
 * or rotation.
 */
package com.alravik.android.news.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.tlv.TouchListView;
import com.alravik.android.analytics.OmnitureTracker;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.news.UsatContent;
import com.alravik.android.exceptions.NoNetworkConnectionException;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.activity.ActivityWeatherLocations;
import com.alravik.android.news.ui.view.InlineErrorView;
import com.alravik.android.news.utils.GDFineLocationHelper;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UrlProducer;

import java.util.ArrayList;

public class FragmentWeatherLocations extends ListFragment {

    private static final String LOG_TAG = FragmentWeatherLocations.class.getSimpleName();
	private static final String WAS_SEARCHING_FOR_CURRENT_LOCATION_FLAG = FragmentWeatherLocations.class.getCanonicalName() + "WAS_SEARCHING_FOR_CURRENT_LOCATION_FLAG";
    private IconicAdapter adapter = null;
    private InlineErrorView inlineErrorView;
	private TouchListView tlv;
    /**
     * This list is the backing list of IconicAdapter, so adapter.remove and adapter.insert change
     * it directly, and it is the list written to preferences.
     */
    private ArrayList<com.alravik.android.content.news.weather.entities.Location> locations = new ArrayList<com.alravik.android.content.news.weather.entities.Location>();
    private GDFineLocationHelper locHelper;
    private CancelableRequest activeLocationsRequest;
    private ContentRetrievalListener<com.alravik.android.content.news.weather.entities.Location[]> locationsListener;

    /**
     * Position of the row long-pressed for removal; -1 means no row is waiting for confirmation.
     */
    private int pressedItem = -1;
    /**
     * Set by the host through jumpToAddCurrentLocationWhenReady and consumed in onStart.
     */
    private boolean jumpToAddCurrentLocationOnStart = false;
    private boolean isCurrentlySearchingForCurrentLocation = false;
	/**
	 * Restored from the saved bundle in onCreate when the previous instance was searching.
	 */
	private boolean wasSearchingForCurrentLocationInPreviousOrientation = false;
	/**
	 * Set in onStop when a running search was interrupted, so the next onStart can restart it.
	 */
	private boolean wasSearchingForCurrentLocationInCurrentOrientation = false;
    private AlertDialog dialog;
    private AlertDialog removeDialog;
	/**
	 * Both device-feature flags decide whether the add-current-location option is offered in the
	 * menu and in the empty-list error view.
	 */
	private boolean hasCoarseLocation;
	private boolean hasFineLocation;

    /**
     * Moving the item through the adapter also moves it in locations, and the new order is then
     * saved; the activity check covers a drop that arrives after detaching.
     */
    private TouchListView.DropListener onDrop = new TouchListView.DropListener() {
        @Override
        public void drop(int from, int to) {
        	com.alravik.android.content.news.weather.entities.Location item = adapter.getItem(from);
            adapter.remove(item);
            adapter.insert(item, to);
            if (getActivity() != null) {
                PreferencesManager.setWeatherLocations(getActivity().getApplicationContext(), locations);
            }
        }

    };

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate");

		PackageManager pm = getActivity().getPackageManager();
		hasCoarseLocation = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
		hasFineLocation = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);

        setHasOptionsMenu(true);


		if (savedInstanceState != null) {
			// onStart reads this flag and then clears it, so the restored search starts only once.
			wasSearchingForCurrentLocationInPreviousOrientation = savedInstanceState.getBoolean(WAS_SEARCHING_FOR_CURRENT_LOCATION_FLAG, false);

		}
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_weather_locations, container, false);
		inlineErrorView = (InlineErrorView) view.findViewById(R.id.inlineErrorView);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

        // Rebuilt on each onStart; the confirm button removes a row only when a long press has set
        // pressedItem.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_weather_remove_location_title)
                    .setMessage(R.string.dialog_weather_remove_location_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	if (pressedItem >= 0) {
                                removeItem(pressedItem);
                        	}
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();

        // The layout's list view must be a TouchListView for this cast to work.
        tlv = (TouchListView) getListView();

        tlv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                pressedItem = position;
                // Kept in a field so that onDestroy can dismiss the dialog if it is still showing.
                removeDialog = alertDialog;
                alertDialog.show();
                return true;
            }

        });

        // The adapter wraps the locations field itself, so lists filled later in onResume show
        // through it.
        adapter = new IconicAdapter();
        setListAdapter(adapter);

        tlv.setDropListener(onDrop);

        // Restarts the current-location search when the host asked for it or when a rotation
        // interrupted one. The flags are cleared first so the search starts only once.
        if (jumpToAddCurrentLocationOnStart || wasSearchingForCurrentLocationInPreviousOrientation || wasSearchingForCurrentLocationInCurrentOrientation) {
            jumpToAddCurrentLocationOnStart = false;
			wasSearchingForCurrentLocationInPreviousOrientation = false;
			wasSearchingForCurrentLocationInCurrentOrientation = false;
            trySearchForCurrentLocationAndShowDialog();
        }
	}

	@Override
	public void onStop() {
		super.onStop();
		if (isCurrentlySearchingForCurrentLocation) {
			// Dismisses the progress dialog and cancels the lookup while the fragment is not
			// visible, and the flag marks the search for a restart.
			stopSearchingForCurrentLocation(true);
			wasSearchingForCurrentLocationInCurrentOrientation = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (removeDialog != null && removeDialog.isShowing()) {
			removeDialog.dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle instanceState) {
		// Saves true if a search is running or was interrupted, so a rotation during a search
		// restarts it in the new instance.
		instanceState.putBoolean(WAS_SEARCHING_FOR_CURRENT_LOCATION_FLAG, wasSearchingForCurrentLocationInCurrentOrientation || isCurrentlySearchingForCurrentLocation);
	}

	@Override
    public void onResume() {
        super.onResume();
		// A null result from preferences is treated as an empty list.
		ArrayList<com.alravik.android.content.news.weather.entities.Location> currentLocs = PreferencesManager.getWeatherLocations(getActivity().getApplicationContext());
		if (currentLocs == null) {
			currentLocs = new ArrayList<com.alravik.android.content.news.weather.entities.Location>();
		}


        Intent intent = getActivity().getIntent();
        // The extra is removed from the activity intent once read, so it is handled only once.
        // The contains check stops the same location from being added twice.
        String locString = intent.getStringExtra(StringTags.SEARCH_RESULTS);
        if (locString != null) {
            intent.removeExtra(StringTags.SEARCH_RESULTS);
            com.alravik.android.content.news.weather.entities.Location loc = PreferencesManager.desemiserializeWeatherLoc(locString);
            // The contains check keeps a location already in the list from being added again.
            if (loc != null && !currentLocs.contains(loc)) {
            	currentLocs.add(loc);
                // The action name ends with the new count; adding a third location sends
                // "weatherlocation|added3".
                OmnitureTracker.trackAction("weatherlocation|added"+currentLocs.size(), null, getActivity().getApplicationContext());
				PreferencesManager.setWeatherLocations(getActivity(), currentLocs);
            }
        }
		// The list is refilled in place rather than replaced, because the adapter holds a
		// reference to this same list object.
		locations.clear();
		for (com.alravik.android.content.news.weather.entities.Location loc : currentLocs) {
			locations.add(loc);
		}
		if (locations.size() == 0) {
			tryTriggerNoLocationsError(true);
		} else {
			tryTriggerNoLocationsError(false);
		}
    }

    /**
     * Removes the row through the adapter, which also updates locations, then shows the empty-list
     * error if nothing is left, resets the TouchListView's expanded rows and saves the list.
     */
    public void removeItem(int which) {
        adapter.remove(adapter.getItem(which));
		if (adapter.getCount() == 0) {
			tryTriggerNoLocationsError(true);
		}
        tlv.unExpandViews(true);
        PreferencesManager.setWeatherLocations(getActivity().getApplicationContext(), locations);
    }

    /**
     * Each row shows the full name of the location at that position, and convertView is reused
     * when Android passes one in.
     */
    class IconicAdapter extends ArrayAdapter<com.alravik.android.content.news.weather.entities.Location> {
        IconicAdapter() {
            super(FragmentWeatherLocations.this.getActivity(),
                  R.layout.touchlistview_row, locations);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	View row = convertView;

            if (row == null) {
            	row = FragmentWeatherLocations.this.getActivity().getLayoutInflater()
            			.inflate(R.layout.touchlistview_row, parent, false);
            }

            TextView label = (TextView) row.findViewById(R.id.label);
            label.setText(locations.get(position).getFullName());

            return row;
        }
    }


	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_weather_locations, menu);
		// When the device has neither network nor GPS location, the add-current-location menu item
		// is removed.
		if (!hasCoarseLocation && !hasFineLocation) {
			menu.removeItem(R.id.button_add_current);
		}
	}
	
	public boolean roomForAnotherWeatherLocation() {
		// Caps the list at ten locations; both add menu items check this before starting.
		return locations.size() < 10;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

    	// When the cap is reached the host, which must be ActivityWeatherLocations, shows its
    	// error and false is returned.
    	switch (item.getItemId()) {
			case R.id.button_add_current:
				if (roomForAnotherWeatherLocation()) {
					trySearchForCurrentLocationAndShowDialog();
				} else {
					((ActivityWeatherLocations)getActivity()).displayTooManyLocationsError();
					handled = false;
				}
				break;
    		case R.id.button_search_locations:
    			if (roomForAnotherWeatherLocation()) {
        			getActivity().onSearchRequested();
    			} else {
    				((ActivityWeatherLocations)getActivity()).displayTooManyLocationsError();
					handled = false;
    			}
    			break;
    		default:
    			handled = super.onOptionsItemSelected(item);
    	}

    	return handled;
	}

	/**
	 * A new helper is created for each attempt. getLocation reports whether a request could start:
	 * if it did, the searching flag is set and a cancelable progress dialog is shown; if not, a
	 * dialog offers the location settings.
	 */
	private void trySearchForCurrentLocationAndShowDialog() {
		// See if we can get the current location from the GDFineLocationHelper
		// If not, prompt the user to go to their settings so they can enable it
		locHelper = new GDFineLocationHelper();
		boolean getLocationIsWorking = locHelper.getLocation(getActivity(), locationResult);
		if (getLocationIsWorking) {
			isCurrentlySearchingForCurrentLocation = true;
		}
		
		if (!getLocationIsWorking) {
    		new AlertDialog.Builder(getActivity())
    		.setTitle(R.string.dialog_weather_cannot_access_location_title)
    		.setMessage(R.string.dialog_weather_cannot_access_location_settings_message)
    		.setPositiveButton(R.string.dialog_weather_cannot_access_location_settings_button_positive, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(final DialogInterface dialog, final int which) {
    				dialog.dismiss();
    			}
    		})
    		.setNegativeButton(R.string.dialog_weather_cannot_access_location_settings_button_negative, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(final DialogInterface dialog, final int which) {
    				dialog.dismiss();
    				// Opens the system screen for location source settings.
    				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    				startActivity(intent);
    			}
    		})
    		.show();
		} else {
			dialog = new AlertDialog.Builder(getActivity())
			.setView(LayoutInflater.from(getActivity()).inflate(R.layout.progress_dialog, null))
			.setCancelable(true)
			.setNegativeButton(R.string.dialog_weather_finding_location_button_negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					stopSearchingForCurrentLocation(false);
				}
			})
			.create();
			// Touching outside does not cancel, so the search ends only through the button, the
			// back key or a result.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	/**
	 * Each step checks for null first, so this can run when no request or helper exists. The
	 * dialog is dismissed only when asked, because the cancel path has already closed it.
	 */
	private void stopSearchingForCurrentLocation(boolean dismissDialog) {
		if (activeLocationsRequest != null) {
			activeLocationsRequest.cancel();
		}
		if (locHelper != null) {
			locHelper.removeListeners();
		}
		if (dismissDialog && dialog != null) {
			dialog.dismiss();
		}
		isCurrentlySearchingForCurrentLocation = false;
	}
	
	/**
	 * Builds a listener that handles the search result, cancels any earlier request, then queries
	 * with the coordinates cast to float and joined by a comma, for example "40.7128,-74.006".
	 */
	private void getCityNameFromLatLong(android.location.Location location) {
		locationsListener = new ContentRetrievalListener<com.alravik.android.content.news.weather.entities.Location[]>() {

			public void onResponse(com.alravik.android.content.news.weather.entities.Location[] newLocations) {
				// Only the first result is used, and an empty array goes to onError.
				if (newLocations.length > 0) {
					stopSearchingForCurrentLocation(true);
					if (newLocations[0] != null) {
						// Duplicates are detected with contains, and in that case the user gets a
						// toast instead of a new row.
						if (!locations.contains(newLocations[0])) {
							locations.add(newLocations[0]);
							tryTriggerNoLocationsError(false);
							OmnitureTracker.trackAction("weatherlocation|added"+locations.size(), null, getActivity().getApplicationContext());
							PreferencesManager.setWeatherLocations(getActivity(), locations);
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getActivity(), R.string.weather_location_already_exists, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					onError(new Exception());
				}
			}

			public void onError(Exception dataRequestException) {
				stopSearchingForCurrentLocation(true);
				int messageId = R.string.dialog_weather_cannot_access_location_message_unknown;
				// A NoNetworkConnectionException picks the network message and any other error
				// picks the generic one; instanceof already rules out null.
				if (dataRequestException != null && dataRequestException instanceof NoNetworkConnectionException) {
					messageId = R.string.dialog_weather_cannot_access_location_message_network;
				}
				new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_weather_cannot_access_location_title)
				.setMessage(messageId)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
					}
				})
				.show();
			}

		};
		if (activeLocationsRequest != null) {
			activeLocationsRequest.cancel();
		}
		String url = UrlProducer.produceWeatherSearchUrl(getActivity().getApplicationContext(), (float)location.getLatitude()+","+(float)location.getLongitude());
		activeLocationsRequest = UsatContent.loadWeatherSearchResults(url, locationsListener);
	}

	/**
	 * On the first fix the location listeners are removed so no further fixes arrive, and the city
	 * lookup starts; the searching flag stays true until the lookup responds.
	 */
	public GDFineLocationHelper.LocationResult locationResult = new GDFineLocationHelper.LocationResult() {
		@Override
		public void gotLocation(final android.location.Location location) {
			locHelper.removeListeners();
			getCityNameFromLatLong(location);
		}
	};
	
	/**
	 * Takes effect only at the next onStart, which starts the search and clears the flag.
	 */
	public void jumpToAddCurrentLocationWhenReady(boolean jumpToAddCurrentLocationOnStart)
	{
		this.jumpToAddCurrentLocationOnStart = jumpToAddCurrentLocationOnStart;
	}

	
	/**
	 * Resets the error view first, so buttons from an earlier call do not remain.
	 */
	public void tryTriggerNoLocationsError(boolean showError) {
		inlineErrorView.reset();
		if (showError) {
			inlineErrorView.setErrorMessage(R.string.error_message_weather_no_locations);
			int index = 0;
			// The current-location button takes slot 0 only when location is supported, so the
			// search button lands at index 0 or 1.
			if (hasCoarseLocation || hasFineLocation) {
				inlineErrorView.configureButton(index++, R.string.error_message_weather_add_current_location, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						trySearchForCurrentLocationAndShowDialog();
					}

				});
			}
			inlineErrorView.configureButton(index, R.string.error_message_weather_add_location_by_search, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().onSearchRequested();
				}

			});
			inlineErrorView.setVisibility(View.VISIBLE);
		} else {
			inlineErrorView.setVisibility(View.GONE);
		}
	}
}
