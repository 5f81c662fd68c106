/*
 * Shows snapshot items for one snapshot navigation module at a time in a ViewPager, with a spinner
 * to switch among every child module of type SNAPSHOTS. Loading is gated: getSnapshots does
 * nothing until onStart sets activityStarted, and setModule clears the data and reloads only when
 * the module name changes. Results arrive through snapshotsRestClientResponseListener, which
 * stores them and rebuilds the pager. A vote slides a quick-question fragment up over the content
 * and disables the spinner; onCloseButtonClicked slides it back down, removes it and re-enables
 * the spinner. onStop cancels any pending request and hides the overlay without animation, and the
 * pager position survives recreation through the saved instance state.
 */
package com.alravik.android.news.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alravik.android.analytics.OmnitureTracker;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.news.UsatContent;
import com.alravik.android.content.news.snapshots.entities.SnapShotQuestion;
import com.alravik.android.content.news.snapshots.entities.Snapshot;
import com.alravik.android.content.news.snapshots.entities.Snapshots;
import com.alravik.android.exceptions.EmptyFeedException;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.FeatureHeaderSpinnerAdapter;
import com.alravik.android.news.adapter.PagerAdapterSnapshots;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.ModuleTypeEnum;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.fragment.FragmentDialogError;
import com.alravik.android.news.ui.fragment.FragmentSnapshot;
import com.alravik.android.news.ui.view.ViewPagerIndexDisplay;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ErrorMessageUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UrlProducer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Android activity that displays Snapshots.
 */
public class ActivitySnapshots extends NavigationActivity implements
        FragmentDialogError.ErrorDialogFragmentButtonListener, FragmentSnapshot.FragmentSnapshotsListener {

    private static final String LOG_TAG = ActivitySnapshots.class.getSimpleName();

    private enum DataLoadingState {
        INIT, FROM_STORAGE_NULL, FROM_STORAGE_OUT_OF_DATE, DONE,
    }

    /**
     * Each state maps to the visibility of the progress bar and the content container in
     * setDisplayState.
     */
    private enum DisplayState {
        LOADING, SNAPSHOTS, ERROR
    }

    /** Animation duration (in milliseconds). */
    private static final int ANIMATION_DURATION = 500;

    private DataLoadingState dataLoadingState = DataLoadingState.INIT;

    /** Whether the activity is started. */
    boolean activityStarted = false;

    /** Snapshots page pager adapter. */
    private PagerAdapterSnapshots snapShotsViewPageAdapter;

    /** Feature header spinner adapter. */
    private FeatureHeaderSpinnerAdapter spinnerAdapter;

    /** Snapshots feature -- displays the Snapshots. */
    private ViewPager viewPagerSnapShots;

    /** Spinner for choosing subnav selections. */
    private Spinner spinnerSnapshots;

    /** Text view to display current sub-section name. */
    private TextView textViewCurrentSubSection;

    /** Snapshots (for specified module). */
    private Snapshots snapshots;

    /** Module prior to the current one... */
    private NavModule oldModule;

    /** Container for the fragment. */
    private ViewGroup fragmentFrame;

    /** Full content container. */
    private ViewGroup fullContentContainer;

    /** Content container. */
    private View contentContainer;

    /** Progress wheel */
    private View progressBar;

    /** Current index of the snapshot item being shown. */
    private int currentSelectedIndex = 0;

    /** Display index of selected item. */
    private ViewPagerIndexDisplay viewPagerIndexDisplay;

    /** Navigation modules that are Snapshot modules. */
    private List<NavModule> snapshotModules;

    /** Request for Snapshots. */
    private CancelableRequest snapshotsRequest;

    /** Current display state of the activity. */
    private DisplayState currentDisplayState;

    /** Listener used to dismiss the error dialog. */
    private FragmentDialogError.ErrorDialogFragmentListener errorDialogFragmentListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore old saved instance state, if any.
        if (savedInstanceState != null) {
            // The restored index is applied later, when displaySnapshotsData sets the pager's
            // current item.
            currentSelectedIndex = savedInstanceState.getInt(StringTags.POSITION_INDEX);
        }

        setContentView(R.layout.activity_snapshots);

        textViewCurrentSubSection = (TextView) findViewById(R.id.textViewCurrentSubSection);

        spinnerSnapshots = (Spinner) findViewById(R.id.spinner1);

        // mainNavStructure and currentModule come from the base class; spinner positions line up
        // one-to-one with indexes in this list.
        snapshotModules = getSnapshotModulesFromMainNavStructure(mainNavStructure);

        List<String> moduleNames = getModuleAltDisplayNames(snapshotModules);
        spinnerAdapter = new FeatureHeaderSpinnerAdapter(this, moduleNames);
        spinnerSnapshots.setAdapter(spinnerAdapter);
        spinnerSnapshots.setSelection(snapshotModules.indexOf(currentModule));

        fragmentFrame = (ViewGroup) findViewById(R.id.fragmentFrame);
        fullContentContainer = (ViewGroup) findViewById(R.id.outermostContainer);
        progressBar = findViewById(R.id.progressBar);
        viewPagerSnapShots = (ViewPager) findViewById(R.id.viewPagerSnapShots);
        contentContainer = findViewById(R.id.contentContainer);
        viewPagerIndexDisplay = (ViewPagerIndexDisplay) findViewById(R.id.viewPagerIndexDisplay);

        // The listener is built here, but the field it is stored in is declared near the end of
        // the class.
        snapshotsRestClientResponseListener = new ContentRetrievalListener<Snapshots>() {

            @Override
            public void onResponse(Snapshots snapshotsResult) {
                snapshots = snapshotsResult;
                // An empty feed raises the error dialog, yet the pager is still rebuilt below with
                // zero pages.
                if (snapshots.getSnapshots(ActivitySnapshots.this).isEmpty()) {
                    showErrorDialogWithException(new EmptyFeedException());
                }
                displaySnapshotsData();
            }

            @Override
            public void onError(Exception exception) {
                showErrorDialogWithException(exception);
            }
        };

        viewPagerSnapShots.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                // Do nothing
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Do nothing
            }

            @Override
            public void onPageSelected(int position) {
                // Tracked so onSaveInstanceState and later pager rebuilds return to the page the
                // user last viewed.
                currentSelectedIndex = position;
                viewPagerIndexDisplay.setSelected(position);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // The listener below ignores a selection equal to currentModule, so re-selecting the
        // current position does not trigger a reload.
        spinnerSnapshots.setSelection(snapshotModules.indexOf(currentModule));
        spinnerSnapshots.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                NavModule newCurrentModule = snapshotModules.get(position);
                // Compares by reference, so only picking a different module object from
                // snapshotModules counts as a change.
                if (newCurrentModule != currentModule) {
                    OmnitureTracker.trackAction("snapshots|subnav", null,
                            getApplicationContext());
                    oldModule = currentModule;
                    currentModule = newCurrentModule;
                    // Must be updated before updateDisplayWithModule, because getSnapshots builds
                    // its URL from currentSection's name, not from the module's.
                    currentSection = currentModule.getParent();

                    // Closes an open quick-question overlay so it does not stay over content from
                    // a different module.
                    if (fragmentFrame.getVisibility() == View.VISIBLE)
                        onCloseButtonClicked();

                    updateDisplayWithModule(currentModule);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // No-op
            }
        });

        // On the first start oldModule is null, so setModule clears snapshots, but its
        // getSnapshots call does nothing because activityStarted is still false; the request is
        // made just below instead. On a later start with the same module name, setModule skips the
        // reload and any loaded snapshots are kept.
        setModule(currentModule);
        textViewCurrentSubSection.setText(getString(R.string.snapshots_feature_name));

        // Must be set before getSnapshots, which returns without loading anything while this is
        // false.
        activityStarted = true;

        if (snapshots == null) {
            setDisplayState(DisplayState.LOADING);
            getSnapshots();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancel rest request.
        if (snapshotsRequest != null) {
            // Cancels the pending request so it is not left running while the activity is stopped.
            snapshotsRequest.cancel();
        }

        ViewGroup container = (ViewGroup) findViewById(R.id.fragmentFrame);
        // Hidden directly, without the close animation. The quick-question fragment is removed
        // here and the spinner re-enabled.
        Fragment frag = getSupportFragmentManager().findFragmentByTag(StringTags.QUICKQUESTION);
        if (frag != null) {
            // commitAllowingStateLoss is used because onStop can run after the state has been
            // saved, when a plain commit would throw IllegalStateException.
            getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
        }
        container.setVisibility(View.GONE);
        spinnerSnapshots.setEnabled(true);

        activityStarted = false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        spinnerSnapshots.setSelection(snapshotModules.indexOf(currentModule));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save position on swipe.
        outState.putInt(StringTags.POSITION_INDEX, currentSelectedIndex);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onBackPressedAndHandled() {
        // The base class gets the first chance; only an unhandled back press with the overlay
        // visible is used to close the overlay.
        boolean isBackPressHandled = super.onBackPressedAndHandled();
        if (!isBackPressHandled && fragmentFrame != null
                && fragmentFrame.getVisibility() == View.VISIBLE) {
            onCloseButtonClicked();
            isBackPressHandled = true;
        }

        return isBackPressHandled;
    }

    /**
     * Sets new module to be shown in the UI components.
     * 
     * @param module New module to be shown in the UI components.
     */
    public void setModule(NavModule module) {
        // Reloads only when there is no previous module or the name differs. The index resets to 0
        // only when a previous module existed, so the first load keeps an index restored from
        // saved state.
        if (oldModule == null || !oldModule.getName().equals(module.getName())) {
            snapshots = null;
            if (oldModule != null) {
                currentSelectedIndex = 0;
            }

            // From the spinner path currentModule already equals module, so both fields end up
            // naming the new module, and a repeat call with the same name is skipped.
            oldModule = currentModule;
            currentModule = module;

            // Request Snapshots via REST client.
            getSnapshots();
        }
    }

    /**
     * Get Snapshots.
     */
    private void getSnapshots() {
        // Does nothing unless the activity is started and a module is set.
        if (activityStarted && currentModule != null) {
            setDisplayState(DisplayState.LOADING);

            // Any earlier request is cancelled so a slower, stale response cannot overwrite the
            // new module's data.
            if (snapshotsRequest != null) {
                snapshotsRequest.cancel();
            }

            // The URL is built from the section's name and fetched uncached, so every load goes to
            // the network.
            String url = UrlProducer.getSnapshotsUrl(currentSection.getName());
            snapshotsRequest = UsatContent.loadSnapShots(url,
                    ContentRetriever.CachePolicy.UNCACHED,
                    snapshotsRestClientResponseListener);
        }
    }

    /**
     * Display Snapshots data.
     */
    private void displaySnapshotsData() {
        // A new adapter is built on every call, including after a vote, and the analytics event
        // below is sent each time.
        snapShotsViewPageAdapter = new PagerAdapterSnapshots(
                getSupportFragmentManager(), getApplicationContext(), snapshots,
                currentModule.getParent());

        AnalyticsUtility.trackSnapshot(currentModule.getParent()
                .getAnalyticsTrackingName(), getApplicationContext());

        viewPagerSnapShots.setAdapter(snapShotsViewPageAdapter);
        // Restores the tracked page, for example page 3 after a rotation or 0 after switching
        // modules.
        viewPagerSnapShots.setCurrentItem(currentSelectedIndex);
        viewPagerIndexDisplay.setNumberOfViews(snapshots.getSnapshots(
                getApplicationContext()).size());
        viewPagerIndexDisplay.setSelected(currentSelectedIndex);

        setDisplayState(DisplayState.SNAPSHOTS);
    }

    /**
     * Set display state.
     * 
     * @param displayState Display state to set.
     */
    private void setDisplayState(DisplayState displayState) {
        // ERROR hides both the progress bar and the content and leaves the screen to the error
        // dialog, which is shown separately.
        if (displayState != currentDisplayState) {
            switch (displayState) {
                case ERROR:
                    progressBar.setVisibility(View.GONE);
                    contentContainer.setVisibility(View.GONE);
                    break;
                case LOADING:
                    progressBar.setVisibility(View.VISIBLE);
                    contentContainer.setVisibility(View.GONE);
                    break;
                case SNAPSHOTS:
                    progressBar.setVisibility(View.GONE);
                    contentContainer.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void errorDialogFragmentButtonClicked(ErrorMessageUtility.ButtonType buttonType) {
        // Any button on the error dialog triggers a retry of the current module's load before the
        // dialog is dismissed.
        setDisplayState(DisplayState.LOADING);
        getSnapshots();
        if (errorDialogFragmentListener != null) {
            errorDialogFragmentListener.dismissErrorDialog();
        }
    }

    /**
     * Get all the child NavModules of the passed navigation structure's modules
     * that have the "SNAPSHOTS" navigation type.
     * 
     * @param mainNavStructure The navigation structure from which to get all the
     *            NavModules that have the "SNAPSHOTS" navigation type.
     * 
     * @return A List of NavModules.
     */
    public List<NavModule> getSnapshotModulesFromMainNavStructure(
            Navigation mainNavStructure) {
        // Searches only two levels, sections and their direct children, and compares navigation
        // types case-insensitively by string form. Sections with null children are skipped, and
        // the result keeps navigation order, which fixes the spinner order.
        List<NavModule> returnValue = new ArrayList<>();

        for (NavModule section : mainNavStructure.getAllModules()) {
            if (section.getChildren() != null) {
                for (NavModule module : section.getChildren()) {
                    if (module.getNavigationType().toString()
                            .equalsIgnoreCase(ModuleTypeEnum.SNAPSHOTS.toString())) {
                        returnValue.add(module);
                    }
                }
            }
        }

        return returnValue;
    }

    /**
     * Get all the Strings contained in the AltDisplayName member for each of the
     * NavModules passed in the parameter.
     * 
     * @param modules The list of NavModules passed as input parameter.
     * 
     * @return A List of Strings.
     */
    private List<String> getModuleAltDisplayNames(List<NavModule> modules) {
        // Names come out in the same order as the modules, so spinner position i shows the name of
        // snapshotModules[i].
        List<String> names = new ArrayList<>(modules.size());
        for (NavModule module : modules) {
            names.add(module.getAltDisplayName());
        }

        return names;
    }

    @Override
    public void onNavigateWithinActivity(Intent data, boolean newRoot) {
        super.onNavigateWithinActivity(data, newRoot);

        // Re-syncs the spinner with currentModule after the base class has handled the navigation.
        spinnerSnapshots.setSelection(snapshotModules.indexOf(currentModule));

        if (fragmentFrame.getVisibility() == View.VISIBLE) {
            onCloseButtonClicked();
        }
        updateDisplayWithModule(currentModule);
    }

    /**
     * Update activity's display according to the passed module.
     * 
     * @param module Module whose name indicates the display that needs to be
     *            shown.
     */
    private void updateDisplayWithModule(NavModule module) {
        // Updates the base class's section indicators for the module's parent, then loads the
        // module if its name changed.
        updateSectionIndicators(module.getParent());
        setModule(module);
    }

    @Override
    public ActivityUpBehavior getActivityNavType() {
        // Calling this has a side effect: it also starts the close animation of the quick-question
        // overlay.
        onCloseButtonClicked();
        return ActivityUpBehavior.MAIN_NAV;
    }

    @Override
    public void onVoteButtonClicked(NavModule section, Snapshot snapshot,
            SnapShotQuestion votingResponse, boolean qqOnlyMode) {
        // The spinner is disabled while the overlay is up so the module cannot change under the
        // open fragment.
        spinnerSnapshots.setEnabled(false);
        FragmentSnapshot frag = FragmentSnapshot
                .newInstance(section, snapshot, votingResponse, true);

        // Add the fragment to the frame and show it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The QUICKQUESTION tag is how onCloseButtonClicked and onStop find this fragment to
        // remove it.
        ft.add(R.id.fragmentFrame, frag, StringTags.QUICKQUESTION);
        ft.commit();
        fragmentFrame.setVisibility(View.VISIBLE);

        // Slide the frame up from the bottom.
        TranslateAnimation slide = new TranslateAnimation(0, 0,
                fullContentContainer.getHeight(), 0);
        slide.setDuration(ANIMATION_DURATION);
        // The animation runs from the container's height to 0, for example from 1200 px below to
        // its resting place over 500 ms, and fillAfter keeps the frame at that end position.
        slide.setFillAfter(true);
        fragmentFrame.startAnimation(slide);
    }

    @Override
    public void onCloseButtonClicked() {
        // Mirrors the opening slide, moving the frame down by the container's height; fillAfter is
        // false because the frame is hidden when the animation ends.
        TranslateAnimation slide = new TranslateAnimation(0, 0, 0,
                fullContentContainer.getHeight());
        slide.setDuration(ANIMATION_DURATION);
        slide.setFillAfter(false);
        slide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Fragment frag;
                // Removing the fragment and hiding the frame wait for the animation to finish; if
                // no fragment is found, only the frame is hidden.
                if ((frag = getSupportFragmentManager().findFragmentByTag(
                        StringTags.QUICKQUESTION)) != null) {
                    FragmentTransaction ft = getSupportFragmentManager()
                            .beginTransaction();
                    ft.remove(frag);
                    ft.commit();
                }
                fragmentFrame.setVisibility(View.GONE);
            }
        });
        fragmentFrame.startAnimation(slide);
        // The spinner is re-enabled at once, before the slide-down animation has finished.
        spinnerSnapshots.setEnabled(true);
    }

    /** Snapshots request listener. */
    private ContentRetrievalListener<Snapshots> snapshotsRestClientResponseListener;

    @Override
    public void onVoted(Snapshot snapshot, SnapShotQuestion votingResponse,
            boolean outOfQQMode) {

        // The question id is added to the stored voted set for the snapshot's section, and the set
        // is written back so votes persist per section.
        Set<String> votedSnapShots = PreferencesManager.getVotedSnapshots(getApplicationContext(), snapshot.getSection());
        votedSnapShots.add(votingResponse.getQuestionId());
        PreferencesManager.setVotedSnapshots(getApplicationContext(), snapshot.getSection(), votedSnapShots);

        // Outside quick-question mode the pager is rebuilt so the current page reflects the new
        // vote.
        if (outOfQQMode) {
            displaySnapshotsData();
        }
    }
}
