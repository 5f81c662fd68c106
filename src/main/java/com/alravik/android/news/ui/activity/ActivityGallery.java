/*
 * Hosts a full-screen FragmentGallery for one gallery, which is taken from the current nav module
 * or, failing that, from the launching intent. The fragment is built in onStart and rebuilt only
 * when the gallery id changes, so coming back to the screen or navigating within it keeps the
 * existing fragment when the id is the same. The current image id and display state live in
 * fields, are saved across recreation and are passed to each new fragment. Whether the gallery is
 * the module's own decides both up-navigation and whether the drawer can open.
 */
package com.alravik.android.news.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.fragment.FragmentGallery;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UserEdManager;
import com.alravik.android.utils.GeneralUtilities;

public class ActivityGallery extends NavigationActivity implements FragmentGallery.SlideSwipeListener {

	private static final String GALLERY_FRAGMENT_TAG = "GALLERY_FRAGMENT_TAG";
    private String currentDisplayState;

	private UserEdManager userEdManager;

	/**
	 * Id of the gallery the current fragment shows; null until initializeFragment first runs.
	 */
	private String galleryId;

	private Menu actionBarMenu;

	private FragmentGallery galleryFragment = null;

	private boolean isAd = false;

    private long imageId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh launch takes the image id from the intent and a recreation takes it from saved
		// state; it is 0 when the key is absent.
		imageId = savedInstanceState == null ?
                getIntent().getLongExtra(StringTags.GALLERY_IMAGE_ID, 0) :
                savedInstanceState.getLong(StringTags.GALLERY_IMAGE_ID, 0);
		String displayState = savedInstanceState == null ?
                "GALLERY_MENU" :
                savedInstanceState.getString(StringTags.GALLERY_DISPLAY_STATE);
        // Falls back to GALLERY_MENU when no display state was saved.
        currentDisplayState = GeneralUtilities.isNull(displayState) ? "GALLERY_MENU" : displayState;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_gallery);
		// Keeps a manager already supplied through setUserEdManager and creates one only when none
		// was set.
		if (userEdManager == null) {
			userEdManager = new UserEdManager();
		}
		// The gallery user-ed overlay is offered only in portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			userEdManager.tryDisplayUserEd(getApplicationContext(), (ViewGroup) findViewById(R.id.outermostContainer), R.layout.user_ed_gallery, PreferencesManager.UserEdTag.TIMES_GALLERY_USER_ED_ACKNOWLEDGED);
		}
		updateSectionIndicators(currentSection);
		// After recreation the fragment manager brings back the old fragment under this tag. It is
		// removed so that onStart, finding galleryId still null, adds a new one built from the
		// restored image id and display state.
		FragmentGallery frag = (FragmentGallery) getSupportFragmentManager().findFragmentByTag(GALLERY_FRAGMENT_TAG);
		if (frag != null) {
			getSupportFragmentManager().beginTransaction().remove(frag).commit();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		initializeFragment();
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsUtility.trackGalleryScreen();
	}

	@Override
	public void onNavigateWithinActivity(Intent data, boolean resetDestinationActivity) {
		super.onNavigateWithinActivity(data, resetDestinationActivity);
		Intent intent = getIntent();
		// The section name goes into the intent under two keys, and setIntent makes later
		// getIntent calls, including the one in initializeFragment, see it.
		intent.putExtra(StringTags.CST, currentSection.getName());
		intent.putExtra(StringTags.GALLERY_ORIGINATION_SECTION, currentSection.getName());
		setIntent(intent);
		updateSectionIndicators(currentSection);
		initializeFragment();
	}

	private void initializeFragment() {
		String galleryId;
		if (currentModule.getGalleryId() != null) {
			galleryId = currentModule.getGalleryId();
		} else {
			galleryId = getIntent().getStringExtra(StringTags.GALLERY_ID);
		}
		// Replaces the fragment only for a new id: with "a" stored, choosing "a" again does
		// nothing, while "b" builds a fresh fragment.
		if (this.galleryId == null || !this.galleryId.equals(galleryId)) {
			this.galleryId = galleryId;
			galleryFragment = FragmentGallery.newInstance(galleryId, imageId, currentDisplayState);
			galleryFragment.setSlideSwipeListener(this);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragmentGallery, galleryFragment, GALLERY_FRAGMENT_TAG).commit();
		}
	}

	@Override
	protected boolean getSmallNormalPortraitOnly() {
		return false;
	}

	@Override
	public ActivityUpBehavior getActivityNavType() {
		// MAIN_NAV when no gallery is set yet or it is the module's own gallery; BACK for a
		// gallery that came from the intent.
		return this.galleryId == null || this.galleryId.equals(currentModule.getGalleryId()) ? ActivityUpBehavior.MAIN_NAV : ActivityUpBehavior.BACK;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);
		actionBarMenu = menu;
		// Same test as getActivityNavType: the module's own gallery unlocks the drawer and shows
		// its indicator, and any other gallery locks the drawer closed without one.
		if (this.galleryId == null || this.galleryId.equals(currentModule.getGalleryId())) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			drawerToggle.setDrawerIndicatorEnabled(true);
		} else {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			drawerToggle.setDrawerIndicatorEnabled(false);
		}
		// While an ad is showing, the share item is hidden.
		if (isAd) {
			setMenuItemsVisibility(false);
		}
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		userEdManager.hideAndResetUserEd();
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(StringTags.GALLERY_IMAGE_ID, imageId);
        outState.putString(StringTags.GALLERY_DISPLAY_STATE, currentDisplayState);
    }

	@Override
	public void updateAdIndicator(boolean isAd) {
		this.isAd = isAd;
		// Invalidating the menu makes onPrepareOptionsMenu run again with the new isAd.
		invalidateOptionsMenu();
	}

    /**
     * The value set here is what gets saved and handed to the next FragmentGallery.newInstance.
     */
    public void setCurrentImageId(long currentImageId) {
        this.imageId = currentImageId;
    }


    public void setCurrentDisplayState(String currentDisplayState) {
        this.currentDisplayState = currentDisplayState;
    }

	private void setMenuItemsVisibility(boolean visible) {
		if (actionBarMenu != null) {
			MenuItem item = actionBarMenu.findItem(R.id.buttonShare);
			if (item != null) {
				item.setVisible(visible);
			}
		}
	}

    public long getImageId() {
        return imageId;
    }

    public FragmentGallery getGalleryFragment() {
        return galleryFragment;
    }

    public void setUserEdManager(UserEdManager userEdManager) {
        this.userEdManager = userEdManager;
    }
}
