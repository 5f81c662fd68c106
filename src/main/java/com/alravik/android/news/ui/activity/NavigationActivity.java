/*
 * Base activity that wraps every subclass layout in a navigation drawer holding an expandable list
 * of sections and their modules, and routes selections to the activity for each module type.
 * setContentView inflates the drawer frame and builds the adapter, toggle and listeners, so
 * subclasses must call it in onCreate before onStart and onPostCreate use them. Taps end in
 * navigateTo, which builds an Intent, sends users without access to a login screen first, and then
 * either reuses this activity or starts another. onStart also sends the user back to the first
 * headlines section after a long idle period or when the current module is locked.
 */
package com.alravik.android.news.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.alravik.android.analytics.OmnitureTracker;
import com.alravik.android.common.ui.view.AnimatedExpandableListView;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.utils.NavigationUtils;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.NavigationExpandableListAdapter;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.ModuleTypeEnum;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ApplicationState;
import com.alravik.android.news.utils.AutoNavUserHomeTracker;
import com.alravik.android.news.utils.ContentAccessUtility;
import com.alravik.android.news.utils.NavigationTransformer;
import com.alravik.android.news.utils.TestingRuntimeVariablesUtility;

import java.util.Locale;

public abstract class NavigationActivity extends BaseActivity {

	/**
	 * Request code that marks the login screen's result in onActivityResult.
	 */
	private static final int 		SAM_ACTIVITY_REQUEST_CODE     		= 1;
	/**
	 * Extra key that carries navigateTo's force-refresh flag to executeNavigationIntent, which
	 * passes it on to onNavigateWithinActivity.
	 */
	private static final String 	FORCE_REFRESH_DESTINATION_ACTIVITY_TAG = NavigationActivity.class.getSimpleName() + "FORCE_REFRESH_DESTINATION_ACTIVITY_TAG";
	/**
	 * Bundle key under which the pending navigation Intent survives recreation, from
	 * onSaveInstanceState to onCreate.
	 */
	private static final String 	STORED_NAVIGATION_INTENT_TAG 		= NavigationActivity.class.getSimpleName() + "STORED_NAVIGATION_INTENT_TAG";
	private static final String 	LOG_TAG 							= NavigationActivity.class.getSimpleName();
	
	public static final String 		AUTO_NAV_TO_HOME_INTENT_FLAG		= AutoNavUserHomeTracker.class.getName() + "_AUTO_NAV_INTENT_FLAG";
	
	
	protected AnimatedExpandableListView 	navigationListView;
	private NavigationExpandableListAdapter navListAdapter;	
	protected DrawerLayout 			drawerLayout;
	protected ActionBarDrawerToggle drawerToggle;
	/**
	 * Intent started by the drawer's close callback and then cleared, so it is launched at most
	 * once.
	 */
	private Intent 	intent;
	/**
	 * Set once the drawer is seen visible during a slide, so onDrawerSlide does not invalidate the
	 * menu on every frame until the drawer is fully closed again.
	 */
	private boolean drawerStateChanged 	= false;
	/**
	 * Destination built by navigateTo; it stays set while the login screen is shown so that
	 * onPostResume can run it after access is granted.
	 */
	protected Intent                        navigationToIntent;
	/**
	 * When false, onStart never performs the idle-time return to headlines.
	 */
	protected boolean 						autoNavToHome 		= true;
	/**
	 * Set by onActivityResult when login granted access, and consumed once in onPostResume.
	 */
	protected boolean 						isActivityResult 	= false;
	/**
	 * Group last opened by the non-animated click path; it is collapsed before the next group
	 * opens.
	 */
	int lastGroupPosition = 0;

	/**
	 * If not of a 'free' content type (as determined by the module's type) and content access 
	 * isn't enabled, return to the home screen.
	 */
	private void checkContentAccessAndReturnHomeIfNecessary(){
		if(!this.currentModule.isFree() && !ContentAccessUtility.hasAccess(NavigationActivity.this)){
			// Forced refresh, so the headlines screen reloads even when this activity is already
			// that screen.
			navigateTo(NavigationUtils.getFirstNavSectionHeadlines(getApplicationContext(), R.raw.nav_config, null), true);
		}
	}

	/**
	 * Only restores the pending navigation Intent; the drawer views are built later, when the
	 * subclass calls setContentView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			this.navigationToIntent = savedInstanceState.getParcelable(STORED_NAVIGATION_INTENT_TAG);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Highlights the current section and module; navListAdapter exists only after
		// setContentView has run.
		this.navListAdapter.updateModuleAndSection(currentSection, currentModule);
		// Opens the current section's group for nested modules, except on a cold start.
		if (currentModule.getParent() != null && !ApplicationState.getInstance().getIsColdStart()) {
			this.navigationListView.expandGroup(this.mainNavStructure.getAllModules().indexOf(currentSection));
		} 
		this.navigationListView.invalidateViews();
		
		// The access check is skipped when the idle timeout has already navigated home, which
		// avoids a second navigation.
		if (!tryReturnToActivityHeadlines()) {
			checkContentAccessAndReturnHomeIfNecessary();
		}
		
		AutoNavUserHomeTracker.update();
	}
	
	@Override
	protected void onPause() {
 		// Mirrors the update in onStart so the tracker is refreshed whenever this screen leaves
 		// the foreground.
 		AutoNavUserHomeTracker.update();
		super.onPause();
	}
	
	public DrawerLayout getDrawerLayout() {
		return this.drawerLayout;
	}
	
	/**
	 * Returns true only if it navigated to the first headlines section with a forced refresh. The
	 * first time, when the tracker has no inactivity period yet, the period is read from the app
	 * configuration. When a restart is due, the tracker is updated before navigating.
	 */
	protected boolean tryReturnToActivityHeadlines(){
		boolean navigationOccured = false;
		if (this.autoNavToHome) {
			Log.d("returnToActHeadlines", "tryReturnToActivityHeadlines(): this.autoNavToHome == true");					
	  		if (!AutoNavUserHomeTracker.isAutoNavUserHomeConfigurationSet()) {
				Log.d("returnToActHeadlines", "tryReturnToActivityHeadlines(): AutoNavUserHomeTracker.isAutoNavUserHomeConfigurationSet() == false");					
	  			AutoNavUserHomeTracker.setAutoNavUserHomeInactivityPeriod(ApplicationConfiguration.getAppConfig(getApplicationContext()).getautoNavUserHomeInactivityPeriodInMillis());
	  		}
	  		// A configuration with auto-nav off leaves the tracker disabled; shouldRestart throws then.
	  		if (AutoNavUserHomeTracker.isAutoNavUserHomeConfigurationSet() && AutoNavUserHomeTracker.shouldRestart()){
	  			AutoNavUserHomeTracker.update();
				Log.d("returnToActHeadlines", "tryReturnToActivityHeadlines(): shouldRestartAndUpdate() == true");					
				navigateTo(NavigationUtils.getFirstNavSectionHeadlines(getApplicationContext(), R.raw.nav_config, null), true);
				navigationOccured = true;
	  		}
		}
		
		return navigationOccured;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home icon tap to open or close the drawer; every other item goes
		// to the superclass.
		return drawerToggle.onOptionsItemSelected(item) ? true : super.onOptionsItemSelected(item);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflates the drawer frame, inflates the subclass layout straight into its main_content
		// container, and then hands the whole frame to the activity.
		View view = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.navigation, null, false);
		LayoutInflater.from(this.getApplicationContext()).inflate(layoutResID, (ViewGroup) view.findViewById(R.id.main_content), true);
		super.setContentView(view);
		setupNavigationResources();
	}

	@Override
	public void setContentView(View view) {
    	// Same wrapping as the layout-id variant, for a view that is already built.
    	View navView = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.navigation, null, false);
    	((ViewGroup) navView.findViewById(R.id.main_content)).addView(view);
    	super.setContentView(navView);
		setupNavigationResources();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// As above, but keeps the caller's layout params on the added view.
		View navView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.navigation, null, false);
		((ViewGroup) navView.findViewById(R.id.main_content)).addView(view, params);
		super.setContentView(navView);
		setupNavigationResources();
	}
	
	/**
	 * Must run after super.setContentView so that findViewById can see the drawer and the list.
	 * Groups come from the inherited nav structure's modules, and children come from the
	 * nav_config resource.
	 */
	private void setupNavigationResources() {
		this.drawerLayout 		= (DrawerLayout) 			findViewById(R.id.nav_drawer);
		this.navigationListView = (AnimatedExpandableListView) findViewById(R.id.nav_list_view);
		this.drawerToggle 		= new ActionBarDrawerToggle(this, drawerLayout,
																	   R.drawable.ic_drawer, R.string.nav_drawer_open, R.string.nav_drawer_close) {
			/* User interaction listener */
			public void onDrawerOpened(View drawerView) {
				// Redraws the options menu so onPrepareOptionsMenu hides the action items, then
				// calls the subclass hook.
				supportInvalidateOptionsMenu();
				NavigationActivity.this.onDrawerOpened();
			}
			
			public void onDrawerClosed(View drawerView) {
				supportInvalidateOptionsMenu();
				// Resets the list so the current section's group is the open one when the drawer
				// next appears; indexOf gives that group's position.
				if (!ApplicationState.getInstance().getIsColdStart()) {
					navigationListView.collapseGroup(getCurrentExpandedGroupPosition());
					navigationListView.expandGroup(mainNavStructure.getAllModules().indexOf(currentSection));
				}
				// Start any pending activity once the drawer has closed
				if (intent != null) {
					startActivity(intent);
					intent = null;		
				}
				NavigationActivity.this.onDrawerClosed();
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Refresh the menu so the action bar icons hide while the panel view is open
				if (!drawerStateChanged && drawerLayout.isDrawerVisible(navigationListView)) {
					drawerStateChanged = true;
					supportInvalidateOptionsMenu();
				}
				
				// An offset of 0 means the drawer is fully closed, so the flag is reset and the
				// menu is redrawn to bring the hidden items back.
				if (slideOffset == 0) {
					drawerStateChanged = false;
					supportInvalidateOptionsMenu();
				}
				super.onDrawerSlide(drawerView, slideOffset);
			}
		};
		// Registers the toggle so it receives drawer open, close and slide events and runs the
		// overrides above.
		this.drawerLayout.setDrawerListener(this.drawerToggle);
		
		this.navListAdapter = new NavigationExpandableListAdapter(this, this.mainNavStructure.getAllModules(), NavigationUtils.getNavigationChildrenImproved(getApplicationContext(), R.raw.nav_config, new NavigationTransformer()));
		// Marks the current section and module before the list first draws.
		this.navListAdapter.updateModuleAndSection(this.currentSection, this.currentModule);
		this.navigationListView.setAdapter(this.navListAdapter);
		
		this.navigationListView.setOnGroupExpandListener(new DrawerMainSectionExpandListener());
		this.navigationListView.setOnChildClickListener(new DrawerChildSectionClickListener());
		this.navigationListView.setOnGroupClickListener(new DrawerGroupSectionClickListener());		
	}
	
	/**
	 * Hooks for subclasses. They are called after the menu is invalidated on open, and after any
	 * pending Intent is started on close.
	 */
	protected void onDrawerOpened() {		
	}
	
	protected void onDrawerClosed() {		
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator after state restore; this needs the drawerToggle created by
		// setContentView.
		this.drawerToggle.syncState();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides every item except settings and home while the drawer is visible, and shows them
		// again once it is not.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getItemId() != R.id.buttonSettings && item.getItemId() != android.R.id.home) {
				item.setVisible(!drawerLayout.isDrawerVisible(navigationListView));
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps a navigation that is waiting behind the login screen across recreation.
		outState.putParcelable(STORED_NAVIGATION_INTENT_TAG, this.navigationToIntent);
		super.onSaveInstanceState(outState);
	}


	/**
	 * Maps the module's navigation type, uppercased, to a ModuleTypeEnum constant: for example
	 * "headlines" becomes HEADLINES and targets ActivityNews with the section and module names as
	 * extras. valueOf throws IllegalArgumentException when the name matches no constant. The
	 * adapter is updated first, so the drawer highlights the destination right away.
	 */
	public void navigateTo(NavModule navModule, boolean forceRefreshDestinationActivity) {
		ModuleTypeEnum subSectionNavItemType  = ModuleTypeEnum.valueOf(navModule.getNavigationType().toString().toUpperCase(Locale.US));
 		NavModule targetSection  = getSectionFromModule(navModule);
 		this.navListAdapter.updateModuleAndSection(targetSection, navModule);
 		this.navigationListView.invalidateViews();

		Log.d(LOG_TAG, "navigateTo():" + navModule.getDisplayName() + " section: " + targetSection.getDisplayName());
		// Cleared so a stale Intent from an earlier call is never reused.
		this.navigationToIntent = null;
		if (subSectionNavItemType == ModuleTypeEnum.HEADLINES) {
			this.navigationToIntent = new Intent(getApplicationContext(), ActivityNews.class);
			this.navigationToIntent.putExtra(StringTags.SECTION, targetSection.getName());
			this.navigationToIntent.putExtra(StringTags.MODULE, navModule.getName());
			// CLEAR_TOP removes the activities above an existing ActivityNews in the task instead
			// of stacking another copy.
			this.navigationToIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} 
		else if (subSectionNavItemType == ModuleTypeEnum.PHOTOGALLERY) {
			this.navigationToIntent = new Intent(getApplicationContext(), ActivityGallery.class);
			this.navigationToIntent.putExtra(StringTags.SECTION, targetSection.getName());
			this.navigationToIntent.putExtra(StringTags.CST, targetSection.getName());
			this.navigationToIntent.putExtra(StringTags.MODULE, navModule.getName());
			this.navigationToIntent.putExtra(StringTags.GALLERY_ORIGINATION_SECTION, targetSection.getName());
			this.navigationToIntent.putExtra(StringTags.MAIN_GALLERY, true);
		} 
		else if(subSectionNavItemType == ModuleTypeEnum.SCORES) {
			this.navigationToIntent = new Intent(getApplicationContext(), ActivityScores.class);
 			this.navigationToIntent.putExtra(StringTags.SECTION, targetSection.getName());
 			this.navigationToIntent.putExtra(StringTags.MODULE, navModule.getName());
		}
		else if(subSectionNavItemType == ModuleTypeEnum.COACHESPOLL) {
			this.navigationToIntent = new Intent(getApplicationContext(), ActivityCoachesPoll.class);
 			this.navigationToIntent.putExtra(StringTags.SECTION, targetSection.getName());
 			this.navigationToIntent.putExtra(StringTags.MODULE, navModule.getName());
		}
		else if(subSectionNavItemType == ModuleTypeEnum.SNAPSHOTS) {
			this.navigationToIntent = new Intent(getApplicationContext(), ActivitySnapshots.class);
 			this.navigationToIntent.putExtra(StringTags.SECTION, targetSection.getName());
 			this.navigationToIntent.putExtra(StringTags.MODULE, navModule.getName());
		}
		else if(subSectionNavItemType == ModuleTypeEnum.PHOTOGALLERYINDEX) {
			this.navigationToIntent = new Intent(getApplicationContext(), ActivityMediaIndex.class);
 			this.navigationToIntent.putExtra(StringTags.SECTION, targetSection.getName());
 			this.navigationToIntent.putExtra(StringTags.MODULE, navModule.getName());
 			// Photo gallery index and video gallery both open ActivityMediaIndex and are told
 			// apart only by CONTENT_TYPE.
 			this.navigationToIntent.putExtra(StringTags.CONTENT_TYPE, "gallery");
 		}
		else if(subSectionNavItemType == ModuleTypeEnum.VIDEOGALLERY) {
			this.navigationToIntent = new Intent(getApplicationContext(), ActivityMediaIndex.class);
 			this.navigationToIntent.putExtra(StringTags.SECTION, targetSection.getName());
 			this.navigationToIntent.putExtra(StringTags.MODULE, navModule.getName());
 			this.navigationToIntent.putExtra(StringTags.CONTENT_TYPE, "video");
		}
		else if(subSectionNavItemType == ModuleTypeEnum.WEATHER) {
			this.navigationToIntent = new Intent(getApplicationContext(), ActivityWeather.class);
 			this.navigationToIntent.putExtra(StringTags.SECTION, targetSection.getName());
 			this.navigationToIntent.putExtra(StringTags.MODULE, navModule.getName());
		}
		else if(subSectionNavItemType == ModuleTypeEnum.PROMO) {
			// Promo modules open their URL in whatever app handles ACTION_VIEW and return at once,
			// so they never end the cold start or go through the access check. If the URL can't be
			// opened, the drawer highlight goes back to the current section and module.
			Intent i = new Intent(Intent.ACTION_VIEW);
			try{
				i.setData(Uri.parse(navModule.getUrl()));
				super.startActivity(i);
			} catch(Exception ex){
				Log.w(LOG_TAG, "navigateTo(): unable to open promo URL", ex);
				this.navListAdapter.updateModuleAndSection(currentSection, currentModule);
				this.navigationListView.invalidateViews();
			}
			return;			
		}
		// Any navigation other than a promo ends the cold-start state, which allows group
		// expansion in onStart and on drawer close.
		if (ApplicationState.getInstance().getIsColdStart()) {
			ApplicationState.getInstance().setIsColdStart(false);
		}
		this.navigationToIntent.putExtra(FORCE_REFRESH_DESTINATION_ACTIVITY_TAG, forceRefreshDestinationActivity);
		//if navpackage is not free and user does not have access, we need to log in
		if(!navModule.isFree() && !ContentAccessUtility.hasAccess(this)){
			AnalyticsUtility.trackLoginRoadblockScreen();
			AnalyticsUtility.trackProtectedModule(navModule);
			startActivityForResult(ActivitySam.getStandaloneAccessIntent(this), SAM_ACTIVITY_REQUEST_CODE);
		}
		else{
			// Runs at once and is then dropped, so nothing remains pending.
			executeNavigationIntent(this.navigationToIntent);
			this.navigationToIntent = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SAM_ACTIVITY_REQUEST_CODE) {
			// Access is checked again here instead of relying on resultCode.
			if (ContentAccessUtility.hasAccess(this)) {
				this.isActivityResult = true;
			}
			else {
				this.navigationToIntent = null; // Chose not to login
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPostResume(){
		super.onPostResume();
		// The stored navigation runs here, after resume, rather than inside onActivityResult.
		if (this.isActivityResult) {
			this.isActivityResult = false;
			executeNavigationIntent(this.navigationToIntent);
		}
	}
	
	/*
	 * Reuses this Activity if the Intent targets it, otherwise starts the target Activity
	 */
	private void executeNavigationIntent(Intent intent) {
		if (intent != null) {
			// Resolves the target class through the package manager so it can be compared with
			// this activity's runtime class.
			String intentClassName = intent.resolveActivity(this.getPackageManager()).getClassName();
			Log.d(LOG_TAG, "executeNavigationIntent, this class: " + this.getClass().toString() + ", intent.getClass(): " + intentClassName);
			if (intentClassName.equals(ActivityNews.class.getName()) || intentClassName.equals(ActivityMediaIndex.class.getName()))
				AnalyticsUtility.trackFrontView(intent.getStringExtra(StringTags.MODULE), this.getApplicationContext());
			// When the target is this same class, the Intent goes to onNavigateWithinActivity with
			// SAME_ACTIVITY set to true, instead of starting a new copy.
			if (this.getClass().getName().equals(intentClassName)) {
				intent.putExtra(StringTags.SAME_ACTIVITY, true);
				invalidateOptionsMenu();
				onNavigateWithinActivity(intent, intent.getBooleanExtra(FORCE_REFRESH_DESTINATION_ACTIVITY_TAG, false));
			} else {
				intent.putExtra(StringTags.SAME_ACTIVITY, false);
				// Go off to new Activity
				startActivity(intent);
			}
		}
	}

	public void collapseAllGroups() {
		for (int i=0; i < this.navListAdapter.getGroupCount(); i++) {
			this.navigationListView.collapseGroup(i);
		}
	}

	/**
	 * Returns the first expanded group, or 0 when none is expanded; for example, with groups 0 to
	 * 4 and only 3 open, it returns 3.
	 */
	private int getCurrentExpandedGroupPosition() {
		for (int i = 0; i < this.navListAdapter.getGroupCount(); i++) {
			if(this.navigationListView.isGroupExpanded(i)) {
				return i;
			}
		}
		return 0;
	}

	/* Drawer listeners */
	
	private class DrawerGroupSectionClickListener implements ExpandableListView.OnGroupClickListener {
		/**
		 * Returns true in every case so the list's built-in expand and collapse does not run; this
		 * method does it instead.
		 */
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			NavModule groupSection = (NavModule) navListAdapter.getGroup(groupPosition);
			// Groups that are not folders are destinations: the drawer closes, the tap is recorded
			// as "navmenu|" plus the name, and the module is opened.
			if(groupSection.getNavigationType() != NavModule.NavType.FOLDER) {
				drawerLayout.closeDrawer(navigationListView); // Close panel
				OmnitureTracker.trackAction("navmenu|" + groupSection.getName(), null, getApplicationContext());
				navigateTo(groupSection, false);
			}
			else {
				// Test-flag path: the group is collapsed first and the flag is reset, so the
				// bypass applies to one click only.
				if (TestingRuntimeVariablesUtility.DrawerGroupSectionClickListener.bypassOnGroupClick) {
					navigationListView.collapseGroup(groupPosition);
					TestingRuntimeVariablesUtility.DrawerGroupSectionClickListener.resetBypassOnGroupClick();
				}

				// Animate expand/collapse the group
				if (!navigationListView.isGroupExpanded(groupPosition)) {
					// Without animation the previous group is collapsed by hand here;
					// lastGroupPosition is tracked only on this path.
					if (TestingRuntimeVariablesUtility.DrawerGroupSectionClickListener.disableAnimation) {
						navigationListView.collapseGroup(lastGroupPosition);
						lastGroupPosition = groupPosition;
						navigationListView.expandGroup(groupPosition);
					} else {
						navigationListView.expandGroupWithAnimation(groupPosition);
					}
				} else {
                    if (TestingRuntimeVariablesUtility.DrawerGroupSectionClickListener.disableAnimation) {
                    	navigationListView.collapseGroup(groupPosition);
                    } else {
                    	navigationListView.collapseGroupWithAnimation(groupPosition);
                    }
				}
			}
			return true;
		}
	}

	/**
	 * Callback taking the same section-and-module pair that navigateTo and onStart push to the
	 * adapter.
	 */
	public interface CurrentSectionAndModuleListener {
		void updateModuleAndSection(NavModule section, NavModule module);
	}

	private class DrawerChildSectionClickListener implements ExpandableListView.OnChildClickListener {
		/**
		 * Child rows always navigate, and the drawer closes first.
		 */
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			drawerLayout.closeDrawer(navigationListView); // Close panel
			NavModule selectedChildSection = (NavModule) navListAdapter.getChild(groupPosition, childPosition);
			OmnitureTracker.trackAction("navmenu|" + selectedChildSection.getName(), null, getApplicationContext());
			navigateTo(selectedChildSection, false);
			return true;
		}
	}

	/*
	 * Collapses the previously expanded group when a different group expands
	 */
	private class DrawerMainSectionExpandListener implements ExpandableListView.OnGroupExpandListener {
 		/**
 		 * Starts at -1 so that the first expansion of any group counts as a change.
 		 */
 		private int previousGroupPosition = -1;

		public void onGroupExpand(int groupPosition) {
			// Expanding the same group again leaves it open; expanding any other group closes the
			// previous one.
			if (groupPosition != previousGroupPosition) {
				if (TestingRuntimeVariablesUtility.DrawerGroupSectionClickListener.disableAnimation) {
					navigationListView.collapseGroup(previousGroupPosition);
				} else {
					navigationListView.collapseGroupWithAnimation(previousGroupPosition);
				}
			}
			previousGroupPosition = groupPosition;
		}
	}
}
