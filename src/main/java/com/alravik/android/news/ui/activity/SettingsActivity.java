/*
 * Base for settings screens: the action bar shows the default logo whatever section is passed, and
 * the home icon acts like the back button.
 */
package com.alravik.android.news.ui.activity;

import android.app.ActionBar;
import android.view.MenuItem;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;

public abstract class SettingsActivity extends BaseActivity {

	@Override
	protected void updateSectionIndicators(NavModule section) {
        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
        	actionBar.setLogo(R.drawable.ab_logo_default);
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean menuHandled = false;
		switch (item.getItemId()) {
		// Home goes back through onBackPressed rather than up navigation; other items go to
		// BaseActivity.
		case android.R.id.home : {
			super.onBackPressed();
			menuHandled = true;
			break;
		}
		default :
			menuHandled = super.onOptionsItemSelected(item);
			break;
		}
		return menuHandled;
	}
	
	@Override
	public ActivityUpBehavior getActivityNavType() {
		return ActivityUpBehavior.SETTINGS;
	}	
}
