/*
 * Hosts a FragmentCoachesPoll for currentModule and tints the section bar with the gradient of
 * that module's parent section. The fragment is added only on first creation, so after recreation
 * the one restored by the fragment manager is the only copy.
 */
package com.alravik.android.news.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.SectionEnum;
import com.alravik.android.news.ui.fragment.FragmentCoachesPoll;

/**
 * Activity to display the Coaches Poll data
 */

public class ActivityCoachesPoll extends NavigationActivity {

    private FragmentCoachesPoll fragmentCoachesPoll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coaches_poll);


        // The gradient is chosen from the parent section's name, which requires currentModule and
        // its parent to be non-null here.
        findViewById(R.id.sectionIndicatorBar).setBackgroundResource(SectionEnum.toUpperCaseValueOf(currentModule.getParent().getName(),getApplicationContext()).getGradientResourceId());

        // Skipping the add on restore stops a second fragment being stacked on top of the restored
        // one.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.coachesPollContainer, FragmentCoachesPoll.newInstance(currentModule)).commit();
        }

    }

    @Override
    public ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.MAIN_NAV;
    }

}
