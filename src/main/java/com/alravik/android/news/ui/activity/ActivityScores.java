/*
 * Hosts the native scores fragment for the current module inside the navigation activity. onCreate
 * colours the section bar from the module's parent section and adds the fragment once. Back
 * presses go to the fragment first and reach the base class only if it does not consume them.
 */
package com.alravik.android.news.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.SectionEnum;
import com.alravik.android.news.ui.fragment.FragmentNativeScores;

public class ActivityScores extends NavigationActivity {

	private static final String FRAG_NAME = "NATIVE_SCORES_FRAGMENT";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scores);
		
		
		View sectionIndicatorBar = findViewById(R.id.sectionIndicatorBar);
		// currentModule comes from NavigationActivity; its parent's name picks the section whose
		// gradient tints the bar.
		sectionIndicatorBar.setBackgroundResource(SectionEnum.toUpperCaseValueOf(currentModule.getParent().getName(), getApplicationContext()).getGradientResourceId());
		
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores it under the same tag.
		if (savedInstanceState == null) {
			 getSupportFragmentManager().beginTransaction()
	                   .add(R.id.scoresContainer, FragmentNativeScores.newInstance(currentModule), FRAG_NAME)
	                   .commit();
		}
	}
	
	@Override
	public ActivityUpBehavior getActivityNavType() {
		return ActivityUpBehavior.MAIN_NAV;
	}
	
	@Override
	protected boolean onBackPressedAndHandled() {
		boolean retValue = false;
		// The tag lookup can return null, in which case back handling falls through to the base
		// class.
		FragmentNativeScores frag = (FragmentNativeScores) getSupportFragmentManager().findFragmentByTag(FRAG_NAME);
		
		if (frag != null) {
			if (frag.consumeBackPressed()) {
				retValue = true;
			} else {
				retValue = super.onBackPressedAndHandled();
			}
		} else {
			retValue = super.onBackPressedAndHandled();
		}
		
		return retValue;
	}
	
}
