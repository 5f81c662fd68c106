/*
 * Settings screen built on PreferenceActivity headers, using an Urban Airship push setup as the
 * source for notification and quiet-time settings. onCreate first copies Airship's quiet-time
 * switch, interval and registered tags into the shared preferences, so the header summaries built
 * afterwards read current values. onBuildHeaders loads the header XML, then sets the notification
 * header's summary and removes headers that should not appear. The settings fragment reports
 * changes back through updateHeaderSummary, which rebuilds the headers. The fragment also receives
 * the content access manager, which is released in onDestroy.
 */
package com.alravik.android.news.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.alravik.android.analytics.OmnitureTracker;
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.AlertTag;
import com.alravik.android.news.preference.TimePreference;
import com.alravik.android.news.ui.fragment.FragmentSettings;
import com.alravik.android.news.utils.AlertTagsManager;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ContentAccessUtility;
import com.alravik.news.local.contentaccess.ContentAccessManager;
import com.urbanairship.UAirship;
import com.urbanairship.analytics.Analytics;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivityPreferences extends PreferenceActivity implements FragmentSettings.HeaderUpdateListener {

	/**
	 * Set as a side effect of getNotificationsSummaryFromPreferences and read by
	 * getQuietTimeSummaryFromPreferences, so the notification summary must be built first.
	 */
	private boolean isAtLeastOneNotificationOn = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both init steps commit before headers are built, so the summaries see the copied Airship
		// values.
		initQuietTimePreferences();
		// init ui from preferences
		initNotificationPreferences();
		contentAccessManager = ContentAccessUtility.getInstance(this);
		
		getActionBar().setHomeButtonEnabled(true);
		
		AnalyticsUtility.trackSettings("", getApplicationContext());
		invalidateHeaders();
	}

	@Override
	protected void onStart() {
		super.onStart();
		UAirship.shared().getAnalytics();
		Analytics.activityStarted(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// In single-pane mode headers are rebuilt so summaries changed in the fragment show on
		// return; in multi-pane mode the header list stays, so the selected row is re-checked
		// instead.
		if (!isMultiPane()) {
			invalidateHeaders();
		}  else {
			if (fragmentSettings != null) {
				int headerPosition = fragmentSettings.getSelectedHeaderPosition();
				getListView().setItemChecked(headerPosition, true);
			}
		}
		
		AnalyticsUtility.trackSettingsScreen();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = false;
		switch (item.getItemId()) {
		// Calls the superclass directly, so the Up button skips the back-button tracking in this
		// class's onBackPressed.
		case android.R.id.home:
			super.onBackPressed();
			retVal = true;
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}
	
	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.preference_headers, target);
		// Summaries are filled in and hidden headers removed before the list reaches the
		// superclass.
		super.onBuildHeaders(loadHeadersFromPreferences(target));
	}
	
	/**
	 * Stays null until a fragment attaches, which onResume guards against.
	 */
	FragmentSettings fragmentSettings = null;
	@Override
	public void onAttachFragment(Fragment fragment) {
		// The cast holds because isValidFragment accepts only FragmentSettings.
		fragmentSettings = (FragmentSettings) fragment;
		fragmentSettings.setListener(this);

		// A fragment can attach during super.onCreate, before onCreate assigns the manager, so it
		// is created here if needed.
		if (contentAccessManager == null)  {
			contentAccessManager = ContentAccessUtility.getInstance(this);
		}
		fragmentSettings.setAccessManager(contentAccessManager);
		
		super.onAttachFragment(fragment);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (contentAccessManager != null) {
			contentAccessManager.dispose(this);
		}
	}
	
	@Override
	protected boolean isValidFragment(String fragmentName) {
		boolean retVal = false;
		
		// A null or any other fragment name is rejected.
		if (fragmentName != null && fragmentName.equals(FragmentSettings.class.getName())) {
			retVal = true;
		}
		
		return retVal;
	}
	
	@Override
  	public void updateHeaderSummary(String title) {
		invalidateHeaders();
  	}

	private List<Header> loadHeadersFromPreferences(List<Header> headersList) {
		List<Header> headersListToDelete = new ArrayList<Header>();
		SharedPreferences sharedPref = PreferencesSynchKeeper.getSharedPreferences(getApplicationContext());
		
		for (Header h : headersList) {
			if (h.id == R.id.header_settings_notification_settings){
				// Left-to-right concatenation builds the notification part first, which sets
				// isAtLeastOneNotificationOn before the quiet-time part reads it.
				h.summary = getNotificationsSummaryFromPreferences(sharedPref)+System.getProperty("line.separator")+getQuietTimeSummaryFromPreferences(sharedPref);
			} else if (h.id == R.id.header_settings_local_content_access) {
				// The local content access header is kept only when content access is enabled.
				if (!ContentAccessUtility.isEnabled(getApplicationContext())) {
					headersListToDelete.add(h);
				}
			} else if (h.id == R.id.header_settings_sign_out) {
				// The sign-out header is always removed.
				headersListToDelete.add(h);
			}
		}
		
		// Removal happens after the loop because removing while iterating the same list would
		// throw ConcurrentModificationException.
		headersList.removeAll(headersListToDelete);
		
		return headersList;
	}
	
	public String getQuietTimeSummaryFromPreferences(SharedPreferences sharedPref){
		String summary = "";
		long defFrom,defTo;
		long fromTime,toTime;
		// Quiet-time times are shown only when at least one alert is on and quiet time is enabled;
		// otherwise the generic quiet-time summary string is used.
		if( isAtLeastOneNotificationOn && isPreferenceQuietOn(sharedPref) ){
			defFrom = TimePreference.getLongTime(getResources().getString(R.string.settings_quiet_from_default));
			defTo	= TimePreference.getLongTime(getResources().getString(R.string.settings_quiet_to_default));
			summary = summary + getResources().getString(R.string.settings_quiet_time_from_summary)+" ";
			// The resource defaults are used when no time has been stored; the result is the
			// from-label, from-time, to-label and to-time joined by single spaces.
			fromTime = sharedPref.getLong(getResources().getString(R.string.preference_key_quiet_from_time), defFrom);
			summary = summary + TimePreference.getStringTime(fromTime)+" ";
			summary = summary + getResources().getString(R.string.settings_quiet_time_to_summary)+" ";
			toTime = sharedPref.getLong(getResources().getString(R.string.preference_key_quiet_to_time), defTo);
			summary = summary + TimePreference.getStringTime(toTime);
		}else{
			summary = getResources().getString(R.string.settings_quiet_time_summary);
		}
		return summary;
	}
	
	/**
	 * Receives and builds the notification header summary
	 * 
	 * @param sharedPref
	 * @return string with notification summary
	 */
	public String getNotificationsSummaryFromPreferences(SharedPreferences sharedPref) {
		String summary = "";
		// Reset on each call so an alert turned off since the last build no longer counts.
		isAtLeastOneNotificationOn = false;
		
		Map<String, ? extends AlertTag> alertTags = AlertTagsManager.getAllAlertTags(getApplicationContext());
		
		// Each enabled alert adds its summary and ", "; order follows the map's value iteration.
		for (AlertTag category : alertTags.values()){
			if( sharedPref.getBoolean(category.getPrefKey(), false) ){
				summary = summary + category.getSummary() + ", ";
				isAtLeastOneNotificationOn = true;
			}
		}
		
		if (summary.isEmpty()) {
			summary = getResources().getString(R.string.settings_notifications_summary);
		} else {
			// With "Breaking" and "Sports" enabled the text is "Breaking, Sports, ", and dropping
			// the last two characters gives "Breaking, Sports".
			summary = summary.substring(0, summary.length() - 2);//remove the last ', '
		}
		
		return summary;
	}
	
	private ContentAccessManager contentAccessManager;
	
	private boolean isPreferenceQuietOn(SharedPreferences sharedPrefs){
		String str = getResources().getString(R.string.preference_key_quiet_set_time);
		return sharedPrefs.getBoolean(str , false);
	}
	
	/**
	 * Copies the settings saved in Airship into Preferences. Urban Airship stores them itself but we use
	 * it as our preference framework to make uniform treatment and reduce development amount.
	 */
	private void initQuietTimePreferences(){
		SharedPreferences sharedPrefs = PreferencesSynchKeeper.getSharedPreferences(getApplicationContext());
		SharedPreferences.Editor sharedPrefEditor = sharedPrefs.edit();
		
		// Only reads from Airship except for the interval, which is written back below.
		PushManager pushPrefs = UAirship.shared().getPushManager();
		
		//initiate QUIET_SET_TIME
		sharedPrefEditor.putBoolean( 
				getResources().getString(FragmentSettings.PreferencesEnum.QUIET_SET_TIME_PREF_KEY.getPrefKeyResId())
				,pushPrefs.isQuietTimeEnabled());
		
		Date[] dates = pushPrefs.getQuietTimeInterval();
		// When Airship has no interval, both ends fall back to the resource defaults; when it has
		// one, only a missing end is replaced.
		if( dates == null ){
			// no interval stored yet - fall back to the defaults
			dates = new Date[]{
					new Date( TimePreference.getLongTime( getResources().getString(R.string.settings_quiet_from_default) ) ),
					new Date( TimePreference.getLongTime( getResources().getString(R.string.settings_quiet_to_default) ) ) 
				};
		}else{
			if( dates[0] == null )dates[0] = new Date(TimePreference.getLongTime(getResources().getString(R.string.settings_quiet_from_default)));
			if( dates[1] == null )dates[1] = new Date(TimePreference.getLongTime(getResources().getString(R.string.settings_quiet_to_default)));
		}
		// Writing the filled-in interval back keeps Airship and the shared preferences holding the
		// same times.
		pushPrefs.setQuietTimeInterval(dates[0], dates[1]);
		
		sharedPrefEditor.putLong(getResources().getString(FragmentSettings.PreferencesEnum.QUIET_FROM_TIME_PREF_KEY.getPrefKeyResId())
				,dates[0].getTime() );
		sharedPrefEditor.putLong(getResources().getString(FragmentSettings.PreferencesEnum.QUIET_TO_TIME_PREF_KEY.getPrefKeyResId())
				,dates[1].getTime() );
		
		// commit writes synchronously, so later reads in onCreate see these values.
		sharedPrefEditor.commit();
	}
	
	private void initNotificationPreferences() {
		SharedPreferences sharedPrefs = PreferencesSynchKeeper.getSharedPreferences(getApplicationContext());
		SharedPreferences.Editor sharedPrefEditor = sharedPrefs.edit();
		
		PushManager pushPrefs = UAirship.shared().getPushManager();
		Set<String> set = pushPrefs.getTags();
		AlertTag category;
		// Only registered Airship tags that map to a known alert are switched on; preferences are
		// never set to false here, so alerts without a registered tag keep whatever value they
		// had.
		if ( (set != null) && !set.isEmpty() ) {
			Iterator<String> it = set.iterator();
			String notificationTags;
			
			while( it.hasNext() ){
				notificationTags = it.next();
				category = AlertTagsManager.getAlertByTagName(notificationTags, getApplicationContext());
				if ( category != null ) {
					sharedPrefEditor.putBoolean(category.getPrefKey(), true);
				}
			}
			// Nothing is written when Airship has no tags.
			sharedPrefEditor.commit();
		}
	}
	
	@Override
	public void onBackPressed() {
		OmnitureTracker.trackAction("backbutton", null, getApplicationContext());
		super.onBackPressed();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The content access manager gets the first chance at the result; the superclass sees it
		// only when there is no manager or the manager does not handle it.
		if (contentAccessManager == null || !contentAccessManager.handleSubscribeFlowComplete(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
