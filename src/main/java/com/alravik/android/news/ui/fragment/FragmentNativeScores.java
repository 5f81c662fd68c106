/*
 * Shows sports scores for a chosen league and optional conference as a strip of date links over a
 * ViewPager that holds one NativeScoresPage per date, with box score and preview links opening in
 * an embedded WebView. onStart loads the league list; its listener restores the saved league and
 * conference, fills the spinners and fetches scores. The scores listener records the conference
 * root URL and default conference, rebuilds the conference spinner, date strip and pager pages,
 * then selects a date. The page listener, date links and response handling share oldIndex, the
 * selected page, and pageChangeType, which tells onPageSelected whether a selection came from a
 * tap, from code or from a swipe. Helper methods switch the views between loading, empty, scores
 * and web view states.
 */
package com.alravik.android.news.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravik.android.analytics.OmnitureTracker;
import com.alravik.android.common.ui.view.CustomFontTextView;
import com.alravik.android.common.ui.view.CustomFontTypefaceManager;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.UsatContent;
import com.alravik.android.content.news.nativescores.entities.Leagues;
import com.alravik.android.content.news.nativescores.entities.NativeDate;
import com.alravik.android.content.news.nativescores.entities.NativeFilter;
import com.alravik.android.content.news.nativescores.entities.NativeFilters;
import com.alravik.android.content.news.nativescores.entities.NativeScores;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.FeatureHeaderSpinnerAdapter;
import com.alravik.android.news.adapter.NativeScoresAdapter;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.view.CustomSpinner;
import com.alravik.android.news.ui.view.NativeScoresPage;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UrlProducer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FragmentNativeScores extends BaseFragment
{
   /**
    * Marks that no page is selected yet; oldIndex is set to it at creation and whenever the league
    * or conference changes, so the next response selects its own display date.
    */
   private static final int INVALID_INDEX = -1;
   
   private static final String TRACKING_REFRESH_CONTENT = "refreshcontent";
   private static final String TRACKING_TAP_PREV = "scores|tap|previous";
   private static final String TRACKING_TAP_NEXT = "scores|tap|next";
   private static final String TRACKING_SWIPE_PREV = "scores|swipe|previous";
   private static final String TRACKING_SWIPE_NEXT = "scores|swipe|next";
   private static final String TRACKING_BOXSCORE = "|boxscore";
   private static final String TRACKING_PREVIEW = "|preview";
   private static final String TRACKING_SUBNAV = "scores|subnav";
   
   /**
    * Set just before pager.setCurrentItem so onPageSelected knows which analytics action to send:
    * Click comes from a date link, Code from response handling and is not tracked, and Unknown is
    * the default, treated as a swipe.
    */
   private enum PageChange {Click, Code, Unknown};
   private NavModule module = null;
   private Leagues leagues = null;

   /**
    * Created once in onCreate and kept across view recreation by setRetainInstance, so its date
    * list and pages survive and onCreateView rebuilds the date strip from them.
    */
   private CachedPagerAdapter newScoresAdapter;
   private ViewPager pager;
   /**
    * Conference filters from the latest scores response, or null when it had none; conference
    * spinner positions index straight into this list.
    */
   private List <? extends NativeFilter> filters;
   /**
    * Path last passed to fetchNativeScores; handed to the display date's page as its content URL
    * when the response arrives.
    */
   private String leagueAndConfUrl;
   private String currentLeague;
   private String currentConferenceId;
   // Base URL of the current filter; a conference id is appended to it to load that conference
   private String conferenceRootUrl;
   private PageChange pageChangeType;
   private int oldIndex;

   /**
    * URL of the box score or preview being shown; while non-null, onCreateView reloads it into the
    * new web view. Cleared on back and on any league or conference change.
    */
   private String webviewUrl;

   private NativeScoresAdapter.BoxScoreListener boxScoreListener;
   private CancelableRequest activeScoresRequest;
   private CancelableRequest activeLeaguesRequest;
   private ContentRetrievalListener<NativeScores> contentRetrieverListener;
   private ContentRetrievalListener<Leagues> leaguesListener;
   private ViewPager.OnPageChangeListener pageListener;
   private int spinnerButtonWideMinWidth;
   private int spinnerButtonNarrowMinWidth;
   private float smallFontSize;
   private View viewLoadingProgress;
   private View textViewNoScores;
   private TextView textViewCurrentSubSection;
   private CustomSpinner spinnerConference;
   private CustomSpinner spinnerLeague;
   private HorizontalScrollView datesScroller;
   private LinearLayout eventDates;
   private FeatureHeaderSpinnerAdapter leagueSpinnerAdapter;
   private int datesPadding;
   private WebView webview;
   /**
    * Keeps updateUiAfterNewLeagueOrConference from touching views before onCreateView has found
    * them; moduleSet likewise gates the section title until a module exists.
    */
   private boolean viewCreated = false;
   private boolean moduleSet = false;

   // Spinner state saved in onStop, used to reopen an expanded spinner once the leagues reload.
   private boolean conferenceSpinnerWasExpanded = false;
   private boolean leagueSpinnerWasExpanded = false;
   private int [] leagueSpinnerScrollPosition = null;
   private int [] conferenceSpinnerScrollPosition = null;
   
   /**
    * True from the web view's onPageStarted until onPageFinished; showWebViewState only reveals
    * the web view while it is set, and a back press clears it so a load that finishes afterwards
    * stays hidden.
    */
   private boolean loadingBoxScore;
   
   /**
    * The module travels in the arguments bundle; the leagues listener reads it back and passes it
    * to setModule.
    */
   public static FragmentNativeScores newInstance (NavModule module) 
   {
      Bundle args = new Bundle();
      args.putSerializable (StringTags.MODULE, module);
      FragmentNativeScores f = new FragmentNativeScores();
      f.setArguments (args);
      return f;
   }

   @Override
   public void onCreate (Bundle savedInstanceState)
   {
	   super.onCreate (savedInstanceState);
	   
	   setHasOptionsMenu (true);
	   
	   // Keeps every field, including the adapter, leagues, selections and webviewUrl, across
	   // configuration changes, so onCreate runs once while onCreateView runs for each new view.
	   setRetainInstance (true);

	   Context context = getActivity().getApplicationContext();
	   this.oldIndex = INVALID_INDEX;

	   this.spinnerButtonWideMinWidth = Math.round (context.getResources().getDimension(R.dimen.wide_spinner_min_width));
	   this.spinnerButtonNarrowMinWidth = Math.round (context.getResources().getDimension(R.dimen.narrow_spinner_min_width));
	   this.smallFontSize = context.getResources().getDimension(R.dimen.ns_font_small);

	   contentRetrieverListener = getFeedListener();
	   leaguesListener = getLeaguesListener();

	   // Shared by every page the adapter creates: tracks the league plus a box score or preview
	   // suffix, stores the URL so it survives view recreation, and loads it; the web view client
	   // then switches the visible state.
	   boxScoreListener = new NativeScoresAdapter.BoxScoreListener(){
		@Override
		public void onBoxScoreClicked (String url, boolean isBoxScore) 
      {
		   if (isBoxScore) {
		   	AnalyticsUtility.trackScores (currentLeague + TRACKING_BOXSCORE, getActivity().getApplicationContext());
		   }
		   else {
		   	AnalyticsUtility.trackScores (currentLeague + TRACKING_PREVIEW, getActivity().getApplicationContext());
		   }
			webviewUrl = url;
			webview.loadUrl (url);
		}
	   };

	   newScoresAdapter = new CachedPagerAdapter();

	   // Adding 0.5 before the truncating cast rounds to the nearest pixel, e.g. 7.6 becomes 8.1
	   // and then 8.
	   this.datesPadding = (int)(getResources().getDimension(R.dimen.ns_dates_padding) + 0.5f);
	   setPageListener();
	   
   }
   
   @Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
   {
    	// Each call finds fresh views and binds the retained adapter and page listener to them.
    	View v = inflater.inflate (R.layout.fragment_nativescores, container, false);
		
		pager = (ViewPager) v.findViewById (R.id.viewPager);
      textViewCurrentSubSection = (TextView) v.findViewById (R.id.textViewCurrentSubSection);
		textViewNoScores = v.findViewById (R.id.textViewNoScoresData);
		viewLoadingProgress = v.findViewById (R.id.progressBar);
		spinnerConference = (CustomSpinner) v.findViewById (R.id.spinner2);
		spinnerLeague = (CustomSpinner) v.findViewById (R.id.spinner1);
		eventDates = (LinearLayout) v.findViewById (R.id.eventDates);
		datesScroller = (HorizontalScrollView) v.findViewById (R.id.ns_scrollbar);
		webview = (WebView) v.findViewById (R.id.ns_webview);
		
		webview.setWebViewClient (getWebViewListener());
		webview.getSettings().setJavaScriptEnabled (true);
		webview.getSettings().setAllowFileAccess (false);
		
		// Must run before the pager is bound; rebuilds the links from the retained date list, all
		// unhighlighted, so they line up with the adapter's pages.
		restoreDateList (newScoresAdapter._list);
		
		pager.setAdapter (newScoresAdapter);
		pager.setOnPageChangeListener (pageListener);
		// Keeps up to three pages on each side attached; pages still fetch their content only when
		// loadPage is called on them.
		pager.setOffscreenPageLimit(3);

		this.viewCreated = true;
		// Reopens a box score that was showing before the view was recreated, in the loading state
		// so the pager stays hidden until the page finishes.
		if (this.webviewUrl != null) {
			showLoadingState();
			webview.loadUrl (this.webviewUrl);
		}
		
		return v;
  }
     
  /**
   * Nothing is highlighted here; the spacer gets no fallback view, so scrolling targets only the
   * link at oldIndex when that is set. Empty or null lists leave the strip empty.
   */
  private void restoreDateList (List <String> dates)
  {
  	eventDates.removeAllViews();
  	if (dates != null && dates.size () != 0) {	
		for (int i = 0; i < dates.size(); i++) {
			addDateLink (dates.get (i), i, false);
		}
		addScrollSpacing (null);
  	}
  }
     
  @Override
	public void onStart() 
  {
		super.onStart();
		
		// The league list is reloaded on every start, bypassing stale cache; its response drives
		// the whole chain that fetches scores. The request is kept so onStop can cancel it.
		activeLeaguesRequest = UsatContent.loadLeagues (UrlProducer.getScoresLeagueUrl (getActivity().getApplicationContext()), ContentRetriever.CachePolicy.STRICT_FRESHNESS, leaguesListener);		
  }
  
  @Override
	public void onStop() 
  {
		super.onStop();
		
		// Spinner expansion and scroll position are read before cancelDialog closes the dialogs;
		// the leagues listener reopens the spinner from these values.
		leagueSpinnerWasExpanded = spinnerLeague.isExpanded();
		conferenceSpinnerWasExpanded = spinnerConference.isExpanded();
		leagueSpinnerScrollPosition = spinnerLeague.expandedScrollPosition();
		conferenceSpinnerScrollPosition = spinnerConference.expandedScrollPosition();

		if (spinnerConference != null) {
		   spinnerConference.cancelDialog();
		}
		if (spinnerLeague != null) {
		   spinnerLeague.cancelDialog();
		}
		// Pending requests are cancelled so their listeners do not update views after the stop.
		if (activeScoresRequest != null) {
			activeScoresRequest.cancel();
			activeScoresRequest = null;
		}
		if (activeLeaguesRequest != null) {
			activeLeaguesRequest.cancel();
			activeLeaguesRequest = null;
		}
  }
  
  @Override
  public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) 
  {
	  inflater.inflate (R.menu.fragment_scores, menu);
  }

  /**
   * Returns true, after leaving the web view and forgetting its URL, when a box score is visible
   * or still loading; otherwise returns false and changes nothing.
   */
  public boolean consumeBackPressed ()
  {
  	boolean consumed = false;
	  
  	if ((webview.getVisibility() == View.VISIBLE) || this.loadingBoxScore) {
  		this.loadingBoxScore = false;
  		this.webviewUrl = null;
  		hideWebViewState();
  		consumed = true;
  	}
  	
  	return consumed;
  }

  @Override
  public boolean onOptionsItemSelected (MenuItem item) 
  {
	   final int itemId = item.getItemId();
		boolean retVal = false;

		switch (itemId) {
	      // Refresh reloads only the web view or the current page; the leagues and the date list
	      // are not fetched again.
	      case R.id.buttonMenuRefresh:
         	OmnitureTracker.trackAction (TRACKING_REFRESH_CONTENT, null, getActivity().getApplicationContext());
				refreshScores ();
	         retVal = true;
	         break;
		    
	    default:
	    	retVal = super.onOptionsItemSelected (item);
        	break;
		}

	   return retVal;
  }
  
	/**
	 * Called from the leagues response with the module from the arguments; updates the section
	 * title and spinners when the view exists.
	 */
	public void setModule (NavModule module) 
	{
		this.module = module;
		this.moduleSet = true;
		updateUiAfterNewLeagueOrConference ();
	}
  
	private void setPageListener ()
	{
		this.pageListener = new ViewPager.SimpleOnPageChangeListener () {

			// Loads the page at position and, while a drag is in progress (offset not zero), the
			// next one too. Dragging from page 2 toward page 3 reports position 2 with a
			// fractional offset, so pages 2 and 3 both load.
			@Override
			public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) 
			{
				if (newScoresAdapter != null) {

					newScoresAdapter.loadPage (position);
					if (positionOffset != 0) {
						newScoresAdapter.loadPage (position + 1);
					}
				}
			}

			@Override
			public void onPageSelected (int newIndex) 
			{
				if (newScoresAdapter != null) {

					switch (pageChangeType)
					{
					case Click:
						// A tap counts as next or previous in any direction by any distance;
						// tapping the current date sends nothing.
						if (FragmentNativeScores.this.oldIndex < newIndex) {
					   	OmnitureTracker.trackAction (TRACKING_TAP_NEXT, null, getActivity());
						}
						else if (FragmentNativeScores.this.oldIndex > newIndex) {
					   	OmnitureTracker.trackAction (TRACKING_TAP_PREV, null, getActivity());
						}
						break;
						
					case Unknown:
						// Only a one-step move is counted as a swipe; any larger jump without a
						// known cause is not tracked.
						if (FragmentNativeScores.this.oldIndex + 1 == newIndex) {
						   OmnitureTracker.trackAction (TRACKING_SWIPE_NEXT, null, getActivity());
						}
						else if (FragmentNativeScores.this.oldIndex - 1 == newIndex) {
						   OmnitureTracker.trackAction (TRACKING_SWIPE_PREV, null, getActivity());
						}
						break;
					
					case Code:
						break;
					}
		   
					// Reset so the next unannounced selection counts as a swipe. updateActiveLinks
					// needs the previous index, so oldIndex is only overwritten afterwards.
					pageChangeType = PageChange.Unknown;
					newScoresAdapter.loadPage (pager.getCurrentItem());
					updateActiveLinks (FragmentNativeScores.this.oldIndex, newIndex);
					FragmentNativeScores.this.oldIndex = newIndex;
				}
			}
		};
	}
	
	   /**
	    * The loading flag is set when a page starts. On finish the web view is revealed before the
	    * flag is cleared, because showWebViewState acts only while the flag is still set.
	    */
	   private WebViewClient getWebViewListener () 
	{
		return new WebViewClient () {
						
			@Override
			public void onPageFinished (WebView view, String url)
			{
				super.onPageFinished (view, url);
				FragmentNativeScores.this.showWebViewState();
				loadingBoxScore = false;
			}
			
			@Override
			public void onPageStarted (WebView view, String url, Bitmap favicon)
			{
				loadingBoxScore = true;
				FragmentNativeScores.this.showLoadingState();
				super.onPageStarted (view, url, favicon);
			}
			
		};
	}
	
	/**
	 * Scans from the end, so the last filter whose id matches wins; returns -1 when nothing
	 * matches or filters or the id are null.
	 */
	private int getConferenceIndex ()
	{
		if ((FragmentNativeScores.this.filters == null) || (FragmentNativeScores.this.currentConferenceId == null)) {
			return -1;
		}

		for (int i = FragmentNativeScores.this.filters.size() - 1; i >= 0; i--) {
			if (FragmentNativeScores.this.currentConferenceId.equals (FragmentNativeScores.this.filters.get (i).getId())) {
				return i;
			}
		}
		return -1;
	}

	private AdapterView.OnItemSelectedListener getSpinnerLeagueListener () 
	{
		return new AdapterView.OnItemSelectedListener ()
		{
			
			@Override
			public void onItemSelected (AdapterView<?> parent, View v,
					int pos, long id)
			{
				// Choosing the league that is already current does nothing, so setting the
				// selection programmatically does not refetch.
				String newCurrentLeague = FragmentNativeScores.this.leagues.getLeagues().get (pos);

				if (!newCurrentLeague.equals (FragmentNativeScores.this.currentLeague)) {

					// Forget any open box score page
					webviewUrl = null;

					final Context context = getActivity().getApplicationContext();

					OmnitureTracker.trackAction (TRACKING_SUBNAV, null, context);
					FragmentNativeScores.this.currentLeague = newCurrentLeague;
               // The conference is cleared in preferences and in the field so the next scores
               // response picks the feed's default conference.
               PreferencesManager.setScoreConferenceCurrentlySelected (context, null);
               FragmentNativeScores.this.currentConferenceId = null;
               PreferencesManager.setScoreLeagueCurrentlySelected (context, FragmentNativeScores.this.currentLeague);

               // Pages, links and oldIndex are reset before the fetch, so getDate(-1) returns null
               // in the response handler and the response's display date becomes selected.
               newScoresAdapter.clearList();
               eventDates.removeAllViews();
               FragmentNativeScores.this.oldIndex = INVALID_INDEX;
               
					fetchNewLeague();
				}
			}

			@Override
			public void onNothingSelected (AdapterView<?> parent) 
			{
			}
		};
	}

	private AdapterView.OnItemSelectedListener getSpinnerConferenceListener () 
	{
		return new AdapterView.OnItemSelectedListener ()
		{
			@Override
			public void onItemSelected (AdapterView<?> parent, View v,
					int pos, long id)
			{
				NativeFilter newCurrentConference = FragmentNativeScores.this.filters.get (pos);
				
				// With no conference chosen yet, any selection fetches; otherwise only a different
				// id does.
				if ((FragmentNativeScores.this.currentConferenceId == null) || !currentConferenceId.equals (newCurrentConference.getId())) {

					// Forget any open box score page
					webviewUrl = null;

					final Context context = getActivity().getApplicationContext();

					OmnitureTracker.trackAction (TRACKING_SUBNAV, null, context);
					FragmentNativeScores.this.currentConferenceId = newCurrentConference.getId();
					PreferencesManager.setScoreConferenceCurrentlySelected (context, FragmentNativeScores.this.currentConferenceId);

					newScoresAdapter.clearList();
					eventDates.removeAllViews();
					FragmentNativeScores.this.oldIndex = INVALID_INDEX;

					fetchNewConference();
				}
			}
			
			@Override
			public void onNothingSelected (AdapterView<?> parent) 
			{
			}
		};
	}

   /**
    * Keeps the saved league only if it is still offered, and only then restores the saved
    * conference; otherwise falls back to the first league, when there is one, with no conference.
    */
   private void loadLeagueFromPreferences (final Context context) 
     {
   	  this.currentLeague = PreferencesManager.getScoreLeagueCurrentlySelected(context);
   	  if (this.currentLeague != null && this.leagues.getLeagues().contains (this.currentLeague)) {
   	     this.currentConferenceId = PreferencesManager.getScoreConferenceCurrentlySelected(context);
   	  }
   	  else {
   	     if (this.leagues != null && this.leagues.getLeagues().size() > 0) {
   	     	this.currentLeague = leagues.getLeagues().get(0);
   	     }
   	     this.currentConferenceId = null;
   	  }
     }
   
	/**
	 * A response without filters clears the list, which hides the conference spinner on the UI
	 * update.
	 */
	private void updateConferenceList (NativeScores scores)
	{
		NativeFilters conferences = scores.getFilters();

		if (conferences != null) {
			FragmentNativeScores.this.filters = conferences.getFilters();
		 }
		 else {
			 FragmentNativeScores.this.filters = null;
		 }
		 
		 updateUiAfterNewLeagueOrConference ();
	}
	
	private ContentRetrievalListener <Leagues> getLeaguesListener ()
	{
		return new ContentRetrievalListener <Leagues> () {

			@Override
			public void onResponse (Leagues data)
			{					
				// Order matters: the selection is restored and the module set before the spinner
				// is filled and selected, and both item listeners are attached only afterwards.
				leagues = data;
				leagueSpinnerAdapter = new FeatureHeaderSpinnerAdapter (getActivity(), leagues.getLeagues(), true);
									
                loadLeagueFromPreferences (getActivity().getApplicationContext());
                setModule ((NavModule) getArguments().getSerializable (StringTags.MODULE));
                pageChangeType = PageChange.Unknown;
                updateUiAfterNewLeagueOrConference ();
				spinnerLeague.setAdapter (FragmentNativeScores.this.leagueSpinnerAdapter);
				spinnerLeague.setSelection (FragmentNativeScores.this.leagues.getLeagues().indexOf (currentLeague));
				
				spinnerLeague.setOnItemSelectedListener (getSpinnerLeagueListener());
				spinnerConference.setOnItemSelectedListener (getSpinnerConferenceListener());

				// conferenceRootUrl only comes from an earlier scores response, so on a new
				// fragment the league URL is fetched even when a conference id was restored.
				if ((currentConferenceId != null) && (conferenceRootUrl != null)) {
					fetchNewConference();
				}
				else {
					fetchNewLeague();
				}

				// Reopen whichever spinner was expanded before the stop
				if (FragmentNativeScores.this.conferenceSpinnerWasExpanded) {
				   spinnerConference.performClick();
				   spinnerConference.setExpandedScrollPosition (conferenceSpinnerScrollPosition);
				}
				else if (leagueSpinnerWasExpanded) {
					spinnerLeague.performClick();
					spinnerLeague.setExpandedScrollPosition (leagueSpinnerScrollPosition);
				}
			}

         @Override
         public void onError (Exception error)
         {
            showEmptyState();
         }
			};
    }
	
	private ContentRetrievalListener <NativeScores> getFeedListener ()
	{
		return new ContentRetrievalListener <NativeScores> () {

			@Override
			public void onResponse (NativeScores data)
			{
				NativeFilters conferences = data.getFilters();
				
				if (conferences != null) {
				    // The root URL gets a trailing slash so an id can be appended as a path
				    // segment, e.g. "scores/ncaaf" becomes "scores/ncaaf/" and id "12" gives
				    // "scores/ncaaf/12".
				    conferenceRootUrl = conferences.getCurrent();
				    if ((conferenceRootUrl != null) && !conferenceRootUrl.endsWith ("/")) {
				       conferenceRootUrl = conferenceRootUrl + "/";
				    }
				    // The feed's default applies only when no conference was chosen or restored.
				    if (currentConferenceId == null) {
                  currentConferenceId = conferences.getDefault();
               }
				}
								
				updateConferenceList (data);
				// The date at oldIndex from before the rebuild stays selected when it still
				// exists, e.g. after the leagues reload on a restart; after a league or conference
				// change oldIndex is invalid and the response's display date is used.
				String selectedDate = FragmentNativeScores.this.newScoresAdapter.getDate (FragmentNativeScores.this.oldIndex);
				if (selectedDate == null) {
				   selectedDate = data.getDisplay();
				}
				// The strip is rebuilt before the pager moves so onPageSelected highlights links
				// that belong to this response.
				updateAvailableDates (data, selectedDate);
				updatePagerFromResponse (data, selectedDate);
				showScoresState();
			}
			
			@Override
			public void onError (Exception error)
			{
				showEmptyState();
			}
		
		};
	}
	
	/**
	 * getIndex returns -1 when the selected date is gone, which is clamped to the first page; Code
	 * keeps this move out of the tap and swipe tracking.
	 */
	private void updatePagerFromResponse (NativeScores data, String selectedDate)
	{
		newScoresAdapter.updateAvailableDates (data, leagueAndConfUrl);
		int newSelectedIndex = newScoresAdapter.getIndex (selectedDate);
		
		pageChangeType = PageChange.Code;
		pager.setCurrentItem (Math.max (0, newSelectedIndex));
	}
	
	private void fetchNewLeague ()
	{
		showLoadingState();
		AnalyticsUtility.trackScores (currentLeague, getActivity().getApplicationContext());
		// The league name is lowercased into the scores URL.
		fetchNativeScores (UrlProducer.getNativeScoresUrl (getActivity().getApplicationContext(), currentLeague.toLowerCase()), false);
	}
	
	private void fetchNewConference ()
	{
		showLoadingState();
		String tracking = currentLeague + "|" + currentConferenceId;
		AnalyticsUtility.trackScores (tracking, getActivity().getApplicationContext());
		// The conference URL is the root URL from the last response followed by the conference id.
		fetchNativeScores (conferenceRootUrl + currentConferenceId, false);
	}
	
	/**
	 * Any request in flight is cancelled so only the latest fetch can update the views; both
	 * callers in this class pass false and so use the strict freshness policy.
	 */
	private void fetchNativeScores (String s, boolean refresh)
	{
		if (activeScoresRequest != null) {
			activeScoresRequest.cancel();
		}
		
		leagueAndConfUrl = s;
		
		activeScoresRequest = UsatContent.loadNativeScores (
				UrlProducer.getNativeProdUrl (getActivity().getApplicationContext(), s),
				refresh ? ContentRetriever.CachePolicy.REFRESH : ContentRetriever.CachePolicy.STRICT_FRESHNESS,
				contentRetrieverListener);		
	}
	
	/**
	 * The web view, when shown, takes priority over the pager; if neither is visible nothing
	 * happens.
	 */
	private void refreshScores ()
	{
		if (webview.getVisibility() == View.VISIBLE) {
			webview.reload();
		}
		else if (pager.getVisibility() == View.VISIBLE) {
			newScoresAdapter.refreshPage (pager.getCurrentItem());
		}
	}
	
	/**
	 * Leaves the web view and shows the pager and dates again; the empty-state text is left as it
	 * was.
	 */
	private void hideWebViewState ()
	{
		pager.setVisibility (View.VISIBLE);
		datesScroller.setVisibility (View.VISIBLE);
		fadeAndHideProgress ();
		webview.setVisibility (View.GONE);
	}
	
	private void showWebViewState ()
	{
		// Only switch to the web view while a box score is loading
		if (this.loadingBoxScore) {
		   // INVISIBLE rather than GONE keeps the pager and strip laid out while the web view
		   // covers them.
		   pager.setVisibility (View.INVISIBLE);
   		datesScroller.setVisibility (View.INVISIBLE);
   		textViewNoScores.setVisibility (View.GONE);
   		fadeAndHideProgress ();
   		webview.setVisibility (View.VISIBLE);
		}
	}
	
	/**
	 * The progress view is shown directly here, while the other states fade it out.
	 */
	private void showLoadingState ()
	{
		pager.setVisibility (View.INVISIBLE);
		datesScroller.setVisibility (View.INVISIBLE);
		textViewNoScores.setVisibility (View.GONE);
		viewLoadingProgress.setVisibility (View.VISIBLE);
		webview.setVisibility (View.GONE);
	}
	
	private void showEmptyState ()
	{
		pager.setVisibility (View.INVISIBLE);
		datesScroller.setVisibility (View.INVISIBLE);
		textViewNoScores.setVisibility (View.VISIBLE);
		fadeAndHideProgress ();
		webview.setVisibility (View.GONE);
	}
	
	private void showScoresState ()
	{
		pager.setVisibility (View.VISIBLE);
		datesScroller.setVisibility (View.VISIBLE);
		textViewNoScores.setVisibility (View.GONE);
		fadeAndHideProgress ();
		webview.setVisibility (View.GONE);
	}
	
	/**
	 * Waits 200 ms, fades the progress view out over 500 ms and only then sets it GONE; it runs
	 * even if the view is already hidden.
	 */
	private void fadeAndHideProgress ()
	{
		Animation fade = new AlphaAnimation (1f, 0f);
		
		fade.setDuration (500);
		fade.setAnimationListener (new Animation.AnimationListener ()
		{
			
			@Override
			public void onAnimationStart (Animation animation)
			{
			}
			
			@Override
			public void onAnimationRepeat (Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd (Animation animation)
			{
				viewLoadingProgress.setVisibility (View.GONE);
			}
		});
		
		viewLoadingProgress.setAnimation (fade);
		fade.setStartOffset (200);
		fade.start();
	}
	
	private void updateUiAfterNewLeagueOrConference ()
	{
 	    // Nothing happens before onCreateView; the leagues and scores responses call this again
 	    // once views exist.
 	    if (viewCreated) {
 	       // Section title
 	       if (this.moduleSet) {
 	          textViewCurrentSubSection.setText (this.module.getDisplayName());
 	       }
 	       
 	       // Spinner section
           if (FragmentNativeScores.this.filters == null || FragmentNativeScores.this.filters.size() <= 0) {
              spinnerLeague.setMinimumWidth (this.spinnerButtonWideMinWidth);
              spinnerConference.setVisibility (View.GONE);
           }
           else {
              spinnerLeague.setMinimumWidth (this.spinnerButtonNarrowMinWidth);
              FeatureHeaderSpinnerAdapter conferenceSpinnerAdapter = new FeatureHeaderSpinnerAdapter (getActivity(), 
                    getFilterNames (filters),
                    true);
              // Unregister the listener and register it at the end, this way we ensure
              // that setting the selection won't prompt a new network call
              AdapterView.OnItemSelectedListener listener = spinnerConference.getOnItemSelectedListener();
              spinnerConference.setOnItemSelectedListener (null);
              spinnerConference.setAdapter (conferenceSpinnerAdapter);
              // An id not in the list falls back to the first conference.
              int conferenceIndex = getConferenceIndex();
              spinnerConference.setSelection (conferenceIndex < 0 ? 0 : conferenceIndex);
              spinnerConference.setOnItemSelectedListener (listener);
        
              spinnerConference.setVisibility (View.VISIBLE);             
           }
        }
	   }
	
	/**
	 * Names keep the filters' order, so spinner position pos maps to filters.get(pos).
	 */
	private List <String> getFilterNames (List <? extends NativeFilter> filters) 
	{
		List <String> retVal = new ArrayList <String> (filters.size());
		
		for( NativeFilter f : filters) {
			retVal.add (f.getDisplayName());
		}
		
		return retVal;
	}
	
	/**
	 * position is the pager index of this date; the click marks the change as Click before moving
	 * the pager, so it is tracked as a tap.
	 */
	private View addDateLink (final String date, final int position, final boolean isCurrentSelection)
	{
		CustomFontTextView newText = new CustomFontTextView (getActivity());
		
		newText.setText (date);
		setLinkActive (newText, isCurrentSelection);
		newText.setGravity (Gravity.CENTER);
		newText.setTextSize (TypedValue.COMPLEX_UNIT_PX, smallFontSize);
		newText.setPadding (datesPadding, 0, datesPadding, 0);
		newText.setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View v)
			{
				pageChangeType = PageChange.Click;
				pager.setCurrentItem (position);
			}
		});
		eventDates.addView (newText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		return newText;
	}
	
	/**
	 * Highlights the link when its label matches the selected date, ignoring case; a null selected
	 * date highlights none.
	 */
	private View addDateLink (final String date, final int position, String selectedDate)
	{
		return this.addDateLink (date, position, (selectedDate != null && selectedDate.equalsIgnoreCase(date)));
	}
	
	private void setLinkActive (TextView tv, boolean active)
	{
		if (active) {
			tv.setTextColor (getResources().getColor (R.color.ns_today_text));
			tv.setTypeface (CustomFontTypefaceManager.obtainTypeface (getActivity(), Typeface.BOLD));
		}
		else {
			tv.setTextColor (getResources().getColor (R.color.ns_dates_text));
			tv.setTypeface (CustomFontTypefaceManager.obtainTypeface (getActivity(), Typeface.NORMAL));
		}
	}
	
	/**
	 * With no previous index the first link is unhighlighted instead; the new link is highlighted
	 * and scrolled to the left edge of the strip.
	 */
	private void updateActiveLinks (int oldIndex, int newIndex)
	{
		if (oldIndex != INVALID_INDEX) {
			View oldSelection = eventDates.getChildAt (oldIndex);
			if (oldSelection != null) {
				setLinkActive ((TextView) oldSelection, false);
			}
		}
		else {
			setLinkActive ((TextView) eventDates.getChildAt (0), false);
		}
		
		if (newIndex != INVALID_INDEX) {
			View currentSelection = eventDates.getChildAt (newIndex);
			setLinkActive ((TextView) currentSelection, true);
			scrollToActive (currentSelection);
		}
	}
	

	/**
	 * The spacer is sized after layout to the scroller width minus the last date's width, so the
	 * last date can still scroll to the left edge; with a 1080 px scroller and a 200 px last link
	 * the spacer is 880 px. The spacer is the last child, so the last date is second from the end.
	 */
	private void addScrollSpacing (final View selectedIfNew)
	{
		final TextView endSpacer = new TextView (getActivity());
		
		eventDates.addView (endSpacer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		eventDates.post (new Runnable ()
		{
			@Override
			public void run () 
			{
				// The dates may have been cleared before this ran
				if (eventDates.getChildCount() != 0) {

				   final View lastDateVisibleElement = eventDates.getChildAt (eventDates.getChildCount() - 2);
				   final int finalWidth = datesScroller.getWidth() - lastDateVisibleElement.getWidth();
				   endSpacer.setWidth (finalWidth);

				   // Scrolls to the link at oldIndex when a page is selected; otherwise to the
				   // fallback view, when one was given.
				   if (oldIndex == INVALID_INDEX) {
					   if (selectedIfNew != null) {
						   scrollToActive (selectedIfNew);
					   }
				   }
				   else {
					   final View active = eventDates.getChildAt (FragmentNativeScores.this.oldIndex);
					   scrollToActive (active);
				   }
				}
			}
		});
	}
	
	/**
	 * Posted so the link's left edge is read after layout; it scrolls the strip so that link sits
	 * at its left edge.
	 */
	private void scrollToActive (final View active)
	{
		eventDates.post (new Runnable ()
		{
			@Override
			public void run ()
			{
				datesScroller.scrollTo (active.getLeft(), 0);
			}
		});
	}
	
	/**
	 * Links are added as previous dates, then the display date, then next dates, the same order
	 * makeDateList gives the adapter, so link index i is also pager index i.
	 */
	private void updateAvailableDates (NativeScores data, String selectedDate)
	{
		eventDates.removeAllViews();
		List <? extends NativeDate> previousDates = data.getPrevious ();
		List <? extends NativeDate> nextDates = data.getNext();
		int i = 0;
		
		if (previousDates != null && previousDates.size() > 0) {
			for (NativeDate date : previousDates) {
				addDateLink (date.getDisplayText(), i, selectedDate);
				i++;
			}
		}
		
		View today = addDateLink (data.getDisplay(), i, selectedDate);
		i++;
		
		if (nextDates != null && nextDates.size() > 0) {
			for (NativeDate date : nextDates) {
				addDateLink (date.getDisplayText(), i, selectedDate);
				i++;
			}
		}
		
		addScrollSpacing (today);
	}
	
	/**
	 * Holds the ordered date labels in _list and one page per label in _pages; a page whose label
	 * is still present after a new response is reused with its loaded content.
	 */
	private class CachedPagerAdapter extends PagerAdapter 
	{
		private List <String> _list;
		private Map <String, NativeScoresPage> _pages;
		private LayoutInflater layoutInfater;

		public CachedPagerAdapter ()
		{
			super();
			this._pages = new HashMap <String, NativeScoresPage> ();
			this._list = new ArrayList <String> ();
			layoutInfater = (LayoutInflater) getActivity().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public Object instantiateItem (ViewGroup container, int position) 
		{
			// Every label in _list has a page in _pages once updateAvailableDates has run. A page
			// still attached to an earlier pager, e.g. after view recreation, is detached before
			// being added.
			View page = _pages.get (this._list.get (position));
			if (page.getParent() != null) {
				((ViewGroup) page.getParent()).removeView (page);
			}
			container.addView (page);
			return page;
		}
		
		@Override
		public void destroyItem (ViewGroup container, int position, Object object) 
		{
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject (View view, Object object) 
		{
			return view == object;
		}

		public String getDate (int index)
		{
			// Returns null for any out-of-range index, including INVALID_INDEX.
			return index >= 0 && index < this._list.size() ? this._list.get (index) : null;
		}
		
		@Override
		public int getCount ()
		{
			return this._list == null ? 0 : this._list.size();
		}
		
		public void clearList ()
		{
			_list.clear();
			_pages.clear();
			notifyDataSetChanged();
		}
		
		/**
		 * POSITION_NONE makes the pager drop and re-instantiate every page on
		 * notifyDataSetChanged, so a replaced list is shown in full.
		 */
		@Override
		public int getItemPosition (Object object) 
		{
			// Makes the pager rebuild every page on notifyDataSetChanged
			return POSITION_NONE;
		}
		
		/**
		 * Prunes pages whose labels left the list and replaces the list, adds pages for previous
		 * dates, hands the display date's page the response data itself, adds pages for next
		 * dates, then notifies the pager.
		 */
		public List <String> updateAvailableDates (NativeScores data, String url)
		{
			List <String> dates;
			List <? extends NativeDate> previous = data.getPrevious();
			List <? extends NativeDate> next = data.getNext();
			
			dates = makeDateList (previous, data.getDisplay(), next);
			removeOldPages (dates);
			addMissingDates (previous);
			updateSelectedDay (data.getDisplay(), data, url);
			addMissingDates (next);
			notifyDataSetChanged();
			
			return dates;
		}

		/**
		 * Matches labels exactly, searching from the end; null or an unknown label gives -1.
		 */
		public int getIndex (String selectedDate)
		{
			if (selectedDate == null) {
			   return -1;
			}

			for (int i = this._list.size() - 1; i >= 0; i--) {
				if (selectedDate.equals (this._list.get(i))) {
					return i;
				}
			}

			return -1;
		}

		private List <String> makeDateList (List <? extends NativeDate> previous, String today, List <? extends NativeDate> next)
		{
			List <String> dates = new ArrayList <String> ();
			
			if (previous != null) {
				for (NativeDate d : previous) {
					dates.add (d.getDisplayText());
				}
			}
			dates.add (today);
			if (next != null) {
				for (NativeDate d : next) {
					dates.add (d.getDisplayText());
				}
			}
			
			return dates;
		}
		
		/**
		 * Drops pages whose labels are not in the new list, then makes that list the adapter's
		 * list.
		 */
		private void removeOldPages (List <String> dates)
		{
			Iterator <Map.Entry <String, NativeScoresPage>> iterator = this._pages.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry <String, NativeScoresPage> item = iterator.next();
				if (!dates.contains (item.getKey())) {
					iterator.remove();
				}
			}
			this._list = dates;
		}
		
		/**
		 * Pages are created only for labels without one; each new page gets the date's endpoint
		 * and fetches it later through loadPage.
		 */
		private void addMissingDates (List <? extends NativeDate> missing) 
		{
			if (missing == null) {
				return;
			}
			for (NativeDate date : missing) {
				
				if (!this._pages.containsKey (date.getDisplayText())) {
					NativeScoresPage page = (NativeScoresPage) layoutInfater.inflate (R.layout.nativescores_page, pager, false);
					page.setActivity (getActivity());
					page.setLeague (currentLeague);
					page.setBoxListener (boxScoreListener);
					page.setContentUrl (date.getEndpoint());
					_pages.put (date.getDisplayText(), page);			
				}
			}
		}

		/**
		 * Reuses an existing page for the day or creates one; setData gives it the response
		 * already loaded, so this date needs no extra fetch.
		 */
		public void updateSelectedDay (String selectedDay, NativeScores data, String contentUrl)
		{
			NativeScoresPage selectedPage = this._pages.get (selectedDay);

			if (selectedPage == null) {
				selectedPage = (NativeScoresPage)layoutInfater.inflate (R.layout.nativescores_page, pager, false);
                		selectedPage.setActivity (getActivity());
                		selectedPage.setBoxListener (boxScoreListener);
                		this._pages.put (selectedDay, selectedPage);
			}
			
			selectedPage.setData (data, currentLeague, contentUrl);
		}
		
		/**
		 * Positions outside the list, or labels without a page, are ignored.
		 */
		public void refreshPage (int position)
		{
			if (position >= 0 && position < this._list.size()) {
				NativeScoresPage page = this._pages.get (this._list.get (position));
				if (page != null) {
					page.refreshContent();
				}
			}
		}
		
		/**
		 * Out-of-range positions are ignored, so asking for position + 1 past the last page is
		 * harmless.
		 */
		public void loadPage (int position)
		{
			if (position >= 0 && position < this._list.size()) {
				NativeScoresPage page = this._pages.get (this._list.get (position));
				if (page != null) {
					page.loadContent();
				}
			}
		}
	}
}
