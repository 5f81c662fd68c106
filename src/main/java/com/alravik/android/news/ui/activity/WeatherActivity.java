/*
 * Base for weather screens: the section indicator bar and the action bar logo both come from the
 * "weather" SectionEnum entry, whichever section is passed in.
 */
package com.alravik.android.news.ui.activity;

import android.app.ActionBar;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.news.staticvalues.SectionEnum;

public abstract class WeatherActivity extends BaseActivity {

    private static final String LOG_TAG = WeatherActivity.class.getSimpleName();

	@Override
	protected void updateSectionIndicators (NavModule section) {
		updateActionBarLogo(section);
		// The gradient is drawn only when sectionIndicatorBar is set; the logo is updated either
		// way.
		if(sectionIndicatorBar != null) {
			sectionIndicatorBar.setImageDrawable(getResources().getDrawable(SectionEnum.toUpperCaseValueOf("weather", getApplicationContext()).getGradientResourceId()));
		}
	}
	
	@Override
	protected void updateActionBarLogo(NavModule section){
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setLogo(SectionEnum.toUpperCaseValueOf("weather", getApplicationContext()).getAbLogoResourceId());
		}
	}
}
