/*
 * Base class for the app's fragments: on creation it loads the navigation structure from the raw
 * nav_config resource through NewsContent, and it lets subclasses toggle the host activity's
 * progress indicator.
 */
package com.alravik.android.news.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.activity.BaseActivity;
import com.alravik.android.news.utils.NavigationTransformer;

public class BaseFragment extends Fragment {

    protected Navigation mainNavStructure;

	
	public BaseFragment() {
		super();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // This needs the fragment attached, because getActivity() supplies the context, and
        // subclasses that call super.onCreate get mainNavStructure filled before their own setup
        // runs.
        mainNavStructure = NewsContent.getNavigation(
               getActivity().getApplicationContext(), R.raw.nav_config,
               new NavigationTransformer());
	}



	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The host activity must be a BaseActivity, or this cast throws ClassCastException.
     */
    protected void setProgressBarIndeterminateVisibility(boolean showProgressIndicator) {
        ((BaseActivity) getActivity()).setProgressBarIndeterminateVisibility2(showProgressIndicator);
    }
    
}
