/*
 * Shows the coaches poll ranking for a league the user picks from a spinner, and keeps that choice
 * in preferences so it survives restarts. onCreate resolves the saved league, onCreateView binds
 * the views, and onStart wires the spinner and then either requests the feed or redisplays data
 * the retained instance already holds. A request goes through UsatContent with a
 * CoachesPollFeedRetriever, whose callback stores the poll and switches among the loading, no-data
 * and data panels. onStop records whether the spinner was open and where it was scrolled, and
 * cancels the pending request, so the next onStart can reopen the spinner at the same place.
 */
package com.alravik.android.news.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alravik.android.analytics.OmnitureTracker;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.UsatContent;
import com.alravik.android.content.news.coachespoll.entities.CoachesPoll;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.CoachesPollAdapter;
import com.alravik.android.news.adapter.FeatureHeaderSpinnerAdapter;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.view.CustomSpinner;
import com.alravik.android.news.ui.view.MultiColumnListView;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.StringUtilities;
import com.alravik.android.news.utils.UrlProducer;

import java.util.List;

public class FragmentCoachesPoll extends BaseFragment {
	
	private static final String LOG_TAG = FragmentCoachesPoll.class.getSimpleName();

	/**
	 * Minimum spinner width in pixels, rounded from the wide_spinner_min_width dimension in
	 * onCreate.
	 */
	private int spinnerButtonWideMinWidth;
	
	private NavModule module;
	private FeatureHeaderSpinnerAdapter leagueSpinnerAdapter;
	
	/**
	 * These two flags guard updateUiAfterNewLeagueOrConference, which can run before onCreateView
	 * has bound the views or before a module has arrived.
	 */
	private boolean viewCreated = false;
	private boolean moduleSet = false;
	
	private View coachesPollDataContainer;
	private MultiColumnListView coachesPollListView;
	private TextView textViewCurrentSubSection;
	private View textViewNoCoachesPoll;
	private View viewLoadingProgress;
	private CustomSpinner spinnerLeague;
	private TextView textViewDate;
	
	private String coachesPollHeaderDateTimeFormat;
	private String coachesPollHeaderLabel;
	
	/**
	 * The last poll received. It survives activity recreation because the instance is retained,
	 * and it is set to null each time a new request starts.
	 */
	private CoachesPoll currentCoachesPollData;
	
	private CoachesPoll.League currentLeague;
	
	/**
	 * At most one request is kept: starting a new request, or reaching onStop, cancels the
	 * previous one.
	 */
	private CancelableRequest activeRequest;
	
	/**
	 * Spinner state saved in onStop and replayed in onStart, so the dropdown reopens at the same
	 * scroll position.
	 */
	private boolean leagueSpinnerWasExpanded = false;
	private int[] leagueSpinnerScrollPosition = null;
	
	/**
	 * Selects which one of three mutually exclusive panels is visible; see updateDisplayState.
	 */
	private enum DisplayState {
		LOADING, 
		NO_DATA, 
		DATA
	};
	
	private class CoachesPollFeedRetriever implements  ContentRetrievalListener<CoachesPoll> {
		
		@Override
		public void onResponse(CoachesPoll data) {
			// A poll equal to the one already held, or one with a null or empty team list, shows
			// the no-data panel instead of being drawn.
			if ((!data.equals(currentCoachesPollData)) && coachesPollDataValid(data)) {
				currentCoachesPollData = data;
				displayCoachesPollData(true);
			} else {
				updateDisplayState(DisplayState.NO_DATA);
			}
		}
		
		/**
		 * Errors go to the host activity, which must implement
		 * FragmentDialogError.ErrorDialogFragmentListener, or the cast throws ClassCastException.
		 */
		@Override
		public void onError(Exception e) {
			((FragmentDialogError.ErrorDialogFragmentListener) getActivity()).showErrorDialogWithException(e);
		}

	}
	
	/**
	 * Stores the league as league.toString() and reads it back with valueOf. The stored string
	 * must therefore match an enum constant name, and any other value falls back to the default.
	 */
	private static class LeagueManager {

		public static CoachesPoll.League getCurrentLeague(Context context) {
			CoachesPoll.League currentLeague;
			
			// Attempt to retrieve the currently selected league from the preferences.
			// We may not be able to get it, if this is the first time the app has been
			// run, and in that case we will fall back to the default league.
			String currentLeagueString = PreferencesManager.getCoachesPollLeagueCurrentlySelected(context);

			// If no league selection exists in preferences, fall back to the default league...
			// There's always a first league, so using the first league should never fail.
			if (currentLeagueString == null) {
				currentLeague = getDefaultCoachesPollLeague();
			} else {
			
				// In this case a league string was retrieved from the preferences.
				// Get the enum value ("league") from the league string. 
				// An unknown league string falls back to the default league.
				try {
					currentLeague = CoachesPoll.League.valueOf(currentLeagueString);
				} catch (IllegalArgumentException e) {
					currentLeague = getDefaultCoachesPollLeague();
				}

			}
			
			return currentLeague;
		}


		/**
		 * These are the display strings for the spinner; onItemSelected maps the chosen string
		 * back to a league with League.fromString.
		 */
		public static List<String> getLeagues() {
			return CoachesPoll.League.getLeagues();
		}


		private static void setCurrentLeague(Context context, CoachesPoll.League league) {
			PreferencesManager.setCoachesPollLeagueCurrentlySelected(context, league.toString());
		}

		/**
		 * The first declared League constant is the default league.
		 */
		private static CoachesPoll.League getDefaultCoachesPollLeague() {
			return CoachesPoll.League.values()[0];
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Because the instance is retained, fields such as currentCoachesPollData and the saved
		// spinner state survive activity recreation, while views and adapters are rebuilt in
		// onCreateView.
		setRetainInstance(true);
		
		coachesPollHeaderDateTimeFormat = getResources().getString(R.string.coachesPollHeaderDateTimeFormat);
		coachesPollHeaderLabel = getResources().getString(R.string.coachesPollHeaderLabel);
		
		spinnerButtonWideMinWidth = Math.round(getActivity().getApplicationContext().getResources().getDimension(R.dimen.wide_spinner_min_width));
		
		currentCoachesPollData = null;
		
		currentLeague = LeagueManager.getCurrentLeague(getActivity().getApplicationContext());
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View fragmentCoachesPollsView = inflater.inflate(R.layout.fragment_coaches_poll, container, false);

	   	coachesPollDataContainer = fragmentCoachesPollsView.findViewById(R.id.coachesPollDataContainer);

		coachesPollListView = (MultiColumnListView) fragmentCoachesPollsView.findViewById(R.id.gridViewScores);
		
		textViewCurrentSubSection = (TextView) fragmentCoachesPollsView.findViewById(R.id.textViewCurrentSubSection);
		
		textViewNoCoachesPoll = fragmentCoachesPollsView.findViewById(R.id.textViewNoScoresData);
		viewLoadingProgress = fragmentCoachesPollsView.findViewById(R.id.progressBar);
		spinnerLeague = (CustomSpinner) fragmentCoachesPollsView.findViewById(R.id.spinner1);
		// Init adapters with each view, as the retained fragment outlives the activity that made the last one
		leagueSpinnerAdapter = new FeatureHeaderSpinnerAdapter(getActivity(), LeagueManager.getLeagues(), true);
	   	textViewDate = (TextView) fragmentCoachesPollsView.findViewById(R.id.textViewDate);
				
		// This is set only after every view is bound, so updateUiAfterNewLeagueOrConference can
		// safely touch them from then on.
		viewCreated = true;
		
		return fragmentCoachesPollsView;
	}
	
    @Override
	public void onStart() {
		super.onStart();
		// The module comes from the arguments set by newInstance. Setting it here also updates the
		// sub-section title, now that the views exist.
		setModule((NavModule) getArguments().getSerializable(StringTags.MODULE));
		
		spinnerLeague.setMinimumWidth(spinnerButtonWideMinWidth);
		spinnerLeague.setAdapter(leagueSpinnerAdapter);
		// The spinner position is the league's ordinal, which relies on getLeagues listing the
		// leagues in declaration order.
		spinnerLeague.setSelection(currentLeague.ordinal()); // TODO Maybe add this logic to LeagueManager?
		
		spinnerLeague.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// This fires for the initial selection as well as for user picks. Only a real change
			// of league saves it, refreshes the title and requests new data.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Retrieve new currentConference/League with the position.
				CoachesPoll.League newCurrentLeague = CoachesPoll.League.fromString((String) spinnerLeague.getAdapter().getItem(position));

				// Check to see if it really changed, we don't want to continually refresh.
				if (newCurrentLeague != currentLeague) {
					// Omniture tracking
					OmnitureTracker.trackAction("scores|subnav", null, getActivity().getApplicationContext());
					
					currentLeague = newCurrentLeague;
					LeagueManager.setCurrentLeague(getActivity().getApplicationContext(), currentLeague);
					
					updateUiAfterNewLeagueOrConference();
					
					requestDataForCurrentLeagueAndConference();
				} 
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}
			});
		
		// A retained instance that already holds a valid poll redisplays it without a network
		// call. showNoScoresOnFail is false because validity was just checked.
		if (!coachesPollDataValid(currentCoachesPollData)) {
			requestDataForCurrentLeagueAndConference();
		} else {
			displayCoachesPollData(false);
		}

		// If the dropdown was open at onStop, it is reopened first and then scrolled back to its
		// saved position.
		if(leagueSpinnerWasExpanded) {
			spinnerLeague.performClick();
			spinnerLeague.setExpandedScrollPosition(leagueSpinnerScrollPosition);
		}
	}

	private void requestDataForCurrentLeagueAndConference() {
		
		// The old poll is cleared before the request starts. If onStop cancels this request, the
		// next onStart therefore finds no valid data and requests again.
		updateDisplayState(DisplayState.LOADING);
		currentCoachesPollData = null;
		
		String omniValue = currentLeague.toString();
		
		
		//Analytics
		AnalyticsUtility.trackCoachesPoll(omniValue, getActivity().getApplicationContext());
		
		Log.d(LOG_TAG, "requestDataForCurrentLeagueAndConference(), currentLeague: " + currentLeague);
		
		if(activeRequest != null) {
			activeRequest.cancel();
		}

		
		// The URL is built from the enum constant name, while analytics and preferences use
		// toString().
		final String url = UrlProducer.produceCoachesPollUrl(currentLeague.name());
		
		activeRequest = UsatContent.loadCoachesPoll(url, new CoachesPollFeedRetriever());
	}

	/**
	 * Exactly one of the three panels is shown. The data container goes INVISIBLE rather than
	 * GONE, so it keeps its space in the layout.
	 */
	private void updateDisplayState(DisplayState displayState) {
		switch(displayState) {
		case LOADING:
			coachesPollDataContainer.setVisibility(View.INVISIBLE);
			textViewNoCoachesPoll.setVisibility(View.GONE);
			viewLoadingProgress.setVisibility(View.VISIBLE);
			break;
			
		case NO_DATA:
			coachesPollDataContainer.setVisibility(View.INVISIBLE);
			textViewNoCoachesPoll.setVisibility(View.VISIBLE);
			viewLoadingProgress.setVisibility(View.GONE);
			break;
			
		case DATA:
			coachesPollDataContainer.setVisibility(View.VISIBLE);
			textViewNoCoachesPoll.setVisibility(View.GONE);
			viewLoadingProgress.setVisibility(View.GONE);
			break;
		};
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		leagueSpinnerWasExpanded = spinnerLeague.isExpanded();
		leagueSpinnerScrollPosition = spinnerLeague.expandedScrollPosition();
				
		//This is a conditional; cancelDialog would throw an NPE, if the spinnerLeague was never instantiated.
		if(spinnerLeague != null) {
			spinnerLeague.cancelDialog();
		}
		
		// This cancels the in-flight request. Since the poll was cleared when that request began,
		// the next onStart fetches the data again.
		if(activeRequest != null) {
			activeRequest.cancel();
		}
		
	}
	
	/**
	 * May be called before the fragment view exists;
	 * {@link #updateUiAfterNewLeagueOrConference()} handles that case.
	 */
	public void setModule(NavModule module) {
		this.module = module;
		moduleSet = true;
		updateUiAfterNewLeagueOrConference();
	}
	

	/**
	 * The title changes only once a module is set, and the minimum spinner width is reapplied on
	 * every call.
	 */
	public void updateUiAfterNewLeagueOrConference() {
		// Careful, this can be called before the view is fully "built".
		if (viewCreated){
			if (moduleSet) {
				textViewCurrentSubSection.setText(module.getDisplayName());
			}
			spinnerLeague.setMinimumWidth(spinnerButtonWideMinWidth);
		}
		
	}

	
	/**
	 * Builds footer rows for the poll adapter, each as {label, text with a trailing period
	 * ensured}, with dropped-out first and then other votes, skipping values that are null or
	 * blank after trimming. For example, dropped-out "Team A 12" with blank other votes gives a
	 * one-row array, and both blank gives null rather than an empty array.
	 */
	private static String[][] compileExtraData(Context context, CoachesPoll coachesPollData) {
		
		if(context == null) 
			throw new IllegalArgumentException("context must be non null");
		
		if(coachesPollData == null) 
			throw new IllegalArgumentException("coachesPollData must be non null");
				
		String droppedOutAndVotes = coachesPollData.getDroppedOut();
		
		String otherReceivingVotes = coachesPollData.getOtherVotes();
			
		String[][] extraData = null;
		
		String[] dropOutData = null;
		
		String[] otherData = null;
		
		int transportSize = 0;
		
		if (droppedOutAndVotes != null)
		{	
			droppedOutAndVotes = droppedOutAndVotes.trim();
			
			if(droppedOutAndVotes.length() != 0)
			{	
				dropOutData = new String[] { 
								context.getResources().getString(R.string.coachesPollExtraDataLabelDroppedOut),
								StringUtilities.addTrailingPeriodIfMissing(droppedOutAndVotes)
				};
		
				transportSize ++;
			}
		}
		
		if (otherReceivingVotes != null)
		{	
			otherReceivingVotes = otherReceivingVotes.trim();
		
			if(otherReceivingVotes.length() != 0)
			{	
				otherData = new String[] { 
									context.getResources().getString(R.string.coachesPollExtraDataLabelOtherReceivingVotes),
									StringUtilities.addTrailingPeriodIfMissing(otherReceivingVotes)
				};
		
				transportSize++;
			}
		}
		
		if (transportSize != 0) {
			// j advances only after the dropped-out row, so when that row is absent the
			// other-votes row lands at index 0.
			extraData = new String[transportSize][];	
			int j = 0;

			if(dropOutData != null) {
				extraData[j++] = dropOutData;
			}

			if(otherData != null) {
				extraData[j] = otherData;
			}
		}
		

		return extraData;
	}
	
	
	/**
	 * When showNoScoresOnFail is false, invalid data leaves whichever panel is currently shown
	 * untouched.
	 */
	private void displayCoachesPollData(boolean showNoScoresOnFail) {
		if (coachesPollDataValid(currentCoachesPollData)) {
			Log.d(LOG_TAG, "displayCoachesPollData, coachesPollData was valid and is displayed");
			
			updateDisplayState(DisplayState.DATA);
			
			// The header is the label, a space, and then the poll date formatted with the resource
			// format string.
			textViewDate.setText(coachesPollHeaderLabel + " " + String.format(coachesPollHeaderDateTimeFormat, currentCoachesPollData.getPollDate()));
			
			final CoachesPollAdapter coachesPollAdapter = new CoachesPollAdapter(getActivity(), currentCoachesPollData.getTeams(), compileExtraData(getActivity(), currentCoachesPollData));
			
			coachesPollListView.setAdapter(coachesPollAdapter);
			
		} else if (showNoScoresOnFail) {
			updateDisplayState(DisplayState.NO_DATA);
		}
	}
	
	/**
	 * Valid means non-null with at least one team; an empty team list counts as no data.
	 */
	private static boolean coachesPollDataValid(CoachesPoll coachesPollData) {
		return coachesPollData != null && coachesPollData.getTeams() != null && coachesPollData.getTeams().size() > 0;
	}
	
	
	/**
	 * The module travels in the arguments, so it is restored together with the fragment, and
	 * onStart reads it back under StringTags.MODULE.
	 */
	public static FragmentCoachesPoll newInstance(NavModule module) {
		final Bundle b = new Bundle();
        b.putSerializable(StringTags.MODULE, module);
 
        final FragmentCoachesPoll f = new FragmentCoachesPoll();
        f.setArguments(b);
		return f;
	}
}
