package com.alravik.android.news.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.Settings;
import com.alravik.android.ads.GravityWell;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.analytics.OmnitureTracker;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.utils.NavigationUtils;
import com.alravik.android.location.LocationUtility;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.SectionEnum;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.staticvalues.Themes;
import com.alravik.android.news.ui.fragment.FragmentDialogError;
import com.alravik.android.news.ui.fragment.FragmentSettings;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.CompatabilityUtility;
import com.alravik.android.news.utils.ContentAccessUtility;
import com.alravik.android.news.utils.ErrorMessageUtility;
import com.alravik.android.news.utils.NavigationTransformer;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UrlProducer;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.urbanairship.UAirship;
import com.urbanairship.analytics.Analytics;

/**
 * Base activity for handling common functionality
 * Provides common error-dialog behavior.
 */
public abstract class BaseActivity extends FragmentActivity implements FragmentDialogError.ErrorDialogFragmentListener {
    private final static String LOG_TAG = BaseActivity.class.getSimpleName();

    //Handle google play errors
    private static final int SERVICE_MISSING = 1000;
    /**
     * Request codes handed to the Play services error dialogs; onActivityResult treats every
     * result the same whatever the code.
     */
    private static final int SERVICE_VERSION_UPDATE_REQUIRED = 1010;
    private static final int SERVICE_DISABLED = 1020;

    private Menu menu = null;

    /**
     * True only while onBackTriggeredButNotPressed runs, so onBackPressed can tell a back from
     * code apart from the hardware button.
     */
    private boolean backTriggeredButNotPressed = false;

    protected NavModule currentSection;
    protected NavModule currentModule;
    protected Navigation mainNavStructure;
    protected AdConfiguration adConfig;
    private LocationUtility locationUtility;
    private GoogleApiClient googleApiClient; // Client used to interact with Google APIs
    protected boolean fromDeepLink;
    protected String deepLinkTitle; // Title retrieved from intent of article being viewed.
    protected Uri deepLink;
    protected Uri deepAppLink;
    protected double latitude, longitude;
    protected DialogFragment errorDialogFragment;

    /**
     * The onscreen section indicator bar
     */
    protected ImageView sectionIndicatorBar;

    /**
     * Returns how this activity handles up navigation
     */
    protected abstract ActivityUpBehavior getActivityNavType();

    @Override
    protected void onResume(){
        Log.d(LOG_TAG, "onResume()");
        super.onResume();
        // Runs on every resume, not only the first one.
        Settings.publishInstallAsync(getApplicationContext(), getString(R.string.app_id));
    }

    @Override
    protected void onPause(){
        Log.d(LOG_TAG, "onPause()");
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle b){
        super.onCreate(b);
        Log.d(LOG_TAG, "onCreate()");

        Log.d("DEVICE INFO", "screenSize: " + getResources().getString(R.string.deviceScreenSize) + ", dpiBucket: " + getResources().getString(R.string.dpiBucket));

        // if the activity has been forced to portrait by BaseActivity, we disallow sensor
        boolean forcedBackToPortrait = false;
        if(b != null){
            if(b.getBoolean(StringTags.FORCED_TO_PORTRAIT, false)){
                forcedBackToPortrait = true;
            }
        }

        // if this is a small or normal phone, only porrait orientation is allowed
        if(getSmallNormalPortraitOnly() || forcedBackToPortrait){
            // A portrait lock saved in the instance state wins even when a subclass allows
            // rotation.
            CompatabilityUtility.forcePortraitOrientationOnSmallAndNormal(this);
        }
        else{
            CompatabilityUtility.allowSensorOrientation(this);
        }

        // load and parse the nav structure
        this.mainNavStructure = NewsContent.getNavigation(
                this,
                R.raw.nav_config,
                new NavigationTransformer()); // todo: optimize, don't load here. Load in a background thread.

        //set the current section and module
        String currentSectionName = null;
        String currentModuleName = null;

        /*
          look for the section and module name in the bundle
         */
        if(b != null){
            currentSectionName = b.getString(StringTags.SECTION);
            currentModuleName = b.getString(StringTags.MODULE);
        }

        /*
          if section and module weren't set in the bundle, find out what they are
         */
        if(currentSectionName == null || currentModuleName == null){
            // Saved state is used only when it holds both names; if either is missing, both are
            // read from the intent instead.
            currentSectionName = getIntent().getStringExtra(StringTags.SECTION);
            currentModuleName = getIntent().getStringExtra(StringTags.MODULE);
        }

        // set current section and module
        setSectionAndModule(currentSectionName, currentModuleName);

        // if we still don't have a section and module, set it to the first section in the nav config
        if(currentSection == null){
            //this module (currentModule) is not at the second level in the nav file,
            // i.e. it is not a section, it is at a lower level
            currentModule = NavigationUtils.getFirstNavSectionHeadlines(getApplicationContext(), R.raw.nav_config, null);
            // If the first headlines module has no parent, it also serves as the current section.
            currentSection = getSectionFromModule(currentModule);
        }

        // todo: use styles and apply them here for the actionbar display settings.
        ActionBar bar = getActionBar();
        if(bar != null){
            bar.setDisplayHomeAsUpEnabled(true); // enables the logo button
            bar.setTitle(""); // hide the default title text in case it loads before time

        }

        AnalyticsUtility.configOmniture(getApplicationContext());
        // track the launch of this activity if it was opened from the widget
        if(getIntent().getBooleanExtra(StringTags.FROM_WIDGET_STORY, false)){
            // track launch of the app from the widget
            OmnitureTracker.trackAction("androidwidget4x1|open", null, getApplicationContext());
            AnalyticsUtility.configLocalytics(getApplication(), ApplicationConfiguration.getAppConfig(getApplicationContext()).isLocalyticsEnabled());
            // The flag passed is true while the push notification dialog has not yet been shown.
            AnalyticsUtility.trackWidgetLaunch(!PreferencesManager.hasShownPushNotificationDialog(getApplicationContext()));
        }

        ApplicationConfiguration appConfig = ApplicationConfiguration.getAppConfig(getApplicationContext());

        adConfig = appConfig.getAdConfiguration();

        // The info ad call in onStart reads this configuration, so it is set here first.
        GravityWell.setAdConfiguration(adConfig);

        // Check for deep links and initialize google api client
        String link = getIntent().getStringExtra(StringTags.DEEP_LINK);
        // Any deep link extra marks the activity as deep-linked, even without a title, but
        // indexing below needs both.
        fromDeepLink = link == null ? false : true;
        deepLinkTitle = getIntent().getStringExtra(StringTags.DEEP_LINK_TITLE);
        if (link != null && deepLinkTitle != null)
        {
            deepLink = Uri.parse(getIntent().getStringExtra(StringTags.DEEP_LINK));
            deepAppLink = Uri.parse(UrlProducer.produceAppSchemeUrl(this,
                    getIntent().getStringExtra(StringTags.DEEP_LINK)));

            // The client is built only when both link and title are present; later uses are
            // guarded by deepLink being non-null.
            googleApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        }
    }

    /**
     * Loads the remote configuration only while it is not yet loaded; once it reports loaded, this
     * does nothing.
     */
    protected void ensureRemoteConfigLoaded(){
        // the local config loads first, but we want to load the remote config as soon as possible
        if(!ApplicationConfiguration.isRemoteConfigLoaded()) {
            ApplicationConfiguration.loadAppConfig(
                    getApplicationContext(),
                    UrlProducer.produceDynamicConfigUrl(getApplicationContext()),
                    null);

            // configure localytics based on data that was just set in the AppConfig
            AnalyticsUtility.configLocalytics(getApplication(), ApplicationConfiguration.getAppConfig(getApplicationContext()).isLocalyticsEnabled());

            ContentAccessUtility.queryForUpdates(this);
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        Log.d(LOG_TAG, "onStart()");

        //check code from Google Play Services
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        // Only user-recoverable errors get a dialog; any failure code also skips the indexing
        // below.
        if(code != ConnectionResult.SUCCESS && GooglePlayServicesUtil.isUserRecoverableError(code)){
            handleGooglePlayServicesError(this, code);
        }

        // Connect api client for deep links if applicable
        if (code == ConnectionResult.SUCCESS && deepLink != null && deepLinkTitle != null)
        {
            googleApiClient.connect();
            try {
                AppIndex.AppIndexApi.start(googleApiClient, Action.newAction(Action.TYPE_VIEW, deepLinkTitle,
                        deepLink, deepAppLink));
            }
            catch(IllegalArgumentException e)
            {
                // Clearing deepLink makes onStop skip the matching end call and the disconnect.
                deepLink = null;
            }
        }
        else {
            // Without Play services or a complete link, deepLink is cleared so onStop leaves the
            // client alone, since it may never have been built.
            deepLink = null;
        }

        // Add urban airship analytics
        UAirship.shared().getAnalytics();
        Analytics.activityStarted(this);

        // Looked up here rather than in onCreate so a subclass's content view exists; it stays
        // null when a layout has no bar.
        sectionIndicatorBar = (ImageView) findViewById(R.id.sectionIndicatorBar);
        updateSectionIndicators(currentSection);

        locationUtility = LocationUtility.getInstance(getApplicationContext());
        // Matched by dispose in onStop.
        locationUtility.updateLocation();
        invalidateOptionsMenu(); // Force options menu onCreate call to update it.

        // clean up the gravity ad cache if the ad config asks for it
        if(adConfig.getGravityAdConfig() != null && adConfig.getGravityAdConfig().shouldClearCache()){
            GravityWell.cleanUp(getApplicationContext(), true);
        }

        // INFO ADS
        // every activity other than ActivityNews makes the info ad call here
        if(!(this instanceof ActivityNews)) {
            GravityWell.makeGravityInfoAdCall(this, adConfig, null);
        }
    }

    @Override
    protected void onStop(){
        // Disconnect deep links and api client if applicable
        if (deepLink != null)
        {
            try {
                // Ends indexing with the same action values that started it in onStart, before the
                // client disconnects.
                AppIndex.AppIndexApi.end(googleApiClient, Action.newAction(Action.TYPE_VIEW, deepLinkTitle, deepLink, deepAppLink));
            }
            catch(IllegalArgumentException e)
            {
                deepLink = null;
            }
            googleApiClient.disconnect();
        }

        // locationUtility is assigned in onStart, so this assumes onStart ran first.
        locationUtility.dispose();

        super.onStop();
        Log.d(LOG_TAG, "onStop()");

        // Remove airship analytics
        UAirship.shared().getAnalytics();
        Analytics.activityStopped(this);
        GravityWell.pushActiveCreativeSelfDestructButton();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState){
        //save information about section and module so we can restore later.
        // data is in memory, not in preferences, so it should be gone after the user kills the activity
        super.onSaveInstanceState(outState);
        // currentSection and currentModule must be non-null here; onCreate reads both names back
        // from this bundle.
        outState.putString(StringTags.SECTION, currentSection.getName());
        outState.putString(StringTags.MODULE, currentModule.getName());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK finishes the activity, whatever the request code.
        switch(resultCode) {
            case Activity.RESULT_OK:
                // The problem was fixed. You can continue to use Google Play services.
                break;

            default:
                // The problem wasn't fixed. Finish the app.
                Toast.makeText(this, "Google Play Services error", Toast.LENGTH_LONG).show();
                finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent){
        // The new intent replaces the old one so later getIntent calls see its extras.
        setIntent(intent);
        setSectionAndModule(getIntent().getStringExtra(StringTags.SECTION), getIntent().getStringExtra(StringTags.MODULE));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home: {
                onUp();
                break;
            }
            case R.id.menuButtonUnlockContent:{
                // open the sam standalone access activity
                AnalyticsUtility.trackLoginMenu();
                AnalyticsUtility.trackLoginScreen();
                startActivity(ActivitySam.getStandaloneAccessIntent(this));
                break;
            }
            case R.id.menuButtonManageAccount:{
                // open the account management settings
                AnalyticsUtility.trackLoginMenu();
                Intent intentAccount = new Intent(getApplicationContext(), ActivityPreferences.class);
                Bundle args = new Bundle();
                // The preferences activity opens straight on FragmentSettings with the account
                // management header selected.
                args.putString("headerId", FragmentSettings.PrefHeadersEnum.ACCOUNT_MANAGEMENT.getHeaderTag());
                intentAccount.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, FragmentSettings.class.getName());
                intentAccount.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, args);
                startActivity(intentAccount);
                break;
            }
            case R.id.buttonSettings:{
                Intent intentSettings = new Intent(getApplicationContext(), ActivityPreferences.class);
                startActivity(intentSettings);
                break;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    protected void onUp(){
        // handle up presses here
        OmnitureTracker.trackAction("logoicontap", null, getApplicationContext());

        // If we came from deep link, navigate to headlines activity rather than back
        if (fromDeepLink)
        {
            // A deep-linked activity always goes to headlines on up, whatever getActivityNavType
            // returns.
            navigateToHeadlinesActivity();
        }
        else
        {
            switch(getActivityNavType()){
                case BACK: {
                    // Goes through onBackPressed without logging a back button tap.
                    onBackTriggeredButNotPressed();
                    break;
                }
                case SETTINGS: {
                    launchSettingsActivity();
                    // This activity closes after opening settings, so back from settings does not
                    // return here.
                    finish();
                    break;
                }
                case CUSTOM: {
                    onUpCustom();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Final so every back press is tracked in one place; subclasses customize through
     * onBackPressedAndHandled.
     */
    @Override
    public final void onBackPressed(){
        // only track when the back button itself was pressed
        if(!backTriggeredButNotPressed) {
            // back button pressed - track as such
            OmnitureTracker.trackAction("backbutton", null, getApplicationContext());
        }

        // first see if the subclass decided to do anything special with the back press
        if(!onBackPressedAndHandled()){
            // if not, allow the default action
            super.onBackPressed();
        }
    }

    public void onBackTriggeredButNotPressed(){
        // The flag is reset right after, so only this one call skips the back button tracking.
        backTriggeredButNotPressed = true;
        onBackPressed();
        backTriggeredButNotPressed = false;
    }

    /**
     * Subclasses return true to consume the back press and skip the default behavior.
     */
    protected boolean onBackPressedAndHandled(){
        // returns true if the back press was handled, false if not handled
        return false;
    }

    protected void navigateToHeadlinesActivity(){
        // go back to the home screen (headlines activity)
        Intent intent = new Intent();
        // CLEAR_TOP removes the activities above an existing ActivityNews instead of stacking
        // another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(getApplicationContext(), ActivityNews.class);
        startActivity(intent);
        finish();
    }

    private void launchSettingsActivity(){
        Intent intentSettings = new Intent(getApplicationContext(), ActivityPreferences.class);
        startActivity(intentSettings);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // When a subclass opts out, nothing is inflated, but the menu is still stored and shown.
        if (this.includeSettingsInOptionsMenu() == true){
            inflater.inflate(R.menu.activity_base, menu);
        }
        // Stored for setProgressBarIndeterminateVisibility2, which does nothing until the menu
        // exists.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean retval = super.onPrepareOptionsMenu(menu);

        boolean hasAccess = ContentAccessUtility.hasAccess(this);
        boolean isEnabled = ContentAccessUtility.isEnabled(this);
        /*
          menuButtonUnlockContent will be visible if samMeteringEnabled == true && hasAccess == false
         */
        MenuItem itemUnlock = menu.findItem(R.id.menuButtonUnlockContent);
        // Either item may be absent when the base menu was not inflated.
        if(itemUnlock != null){
            // At most one of the two account items is visible; with access control disabled both
            // are hidden.
            itemUnlock.setVisible(isEnabled && !hasAccess);
        }

        /*
          menuButtonManageAccount will be visible if samMeteringEnabled == true && hasAccess == true
         */
        MenuItem itemManageAccount = menu.findItem(R.id.menuButtonManageAccount);
        if(itemManageAccount != null){
            itemManageAccount.setVisible(isEnabled && hasAccess);
        }

        return retval;
    }


    /* INTERFACE IMPLEMENTATIONS */

    @Override
    public void errorDialogFragmentButtonClicked(ErrorMessageUtility.ButtonType buttonType) {
        dismissErrorDialog();
    }

    @Override
    public void dismissErrorDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(StringTags.DIALOG_FRAGMENT);
        if(prev != null){
            ft.remove(prev);
        }
        // Committed even when there is nothing to remove.
        ft.commit();
    }

    // OVERRIDDEN METHODS BY CHILDREN
    /**
     * This method should be overridden if the child activity does NOT want to be locked to
     * Portrait mode on small and normal sized devices.
     */
    protected boolean getSmallNormalPortraitOnly(){
        return true;
    }

    protected void onUpCustom(){
        // override this method to bring in custom behavior
    }

    /**
     *
     * Returns an Enum representing the currently selected theme
     *
     *
     */
    protected Themes getThemeEnum() {
        String themeString = PreferencesManager.getThemeString(getApplicationContext());
        if(themeString != null) {
            // valueOf throws IllegalArgumentException if the stored string is not the name of a
            // Themes constant.
            return Themes.valueOf(PreferencesManager.getThemeString(getApplicationContext()));
        }

        return Themes.getDefaultTheme();
    }

    protected float getArticleTextSize(){
        return getThemeEnum().getArticleTextSize(getApplicationContext());
    }

    /**
     *
     * Sets the currently selected theme enum name.
     *
     *
     */
    protected void setThemeEnum(Themes newTheme) {
        // Read back with Themes.valueOf, so the stored string has to be the constant's name.
        PreferencesManager.setThemeString(getApplicationContext(), newTheme.toString());
    }


    /**
     * Controls whether the base options menu is inflated. Override in a subclass to leave it out.
     */
    public boolean includeSettingsInOptionsMenu(){
        return true;
    }

    /**
     * Creates and shows a new error dialog with a message based off of the passed in exception.
     */
    @Override
    public void showErrorDialogWithException(Exception ex) {
        showErrorDialogWithException(ex, true, false, false, false);
    }

    /**
     * Creates and shows a new error dialog with a message based off of the passed in exception,
     * with the chosen buttons.
     */
    @Override
    public void showErrorDialogWithException(Exception ex, boolean showOk, boolean showCancel, boolean showRetry, boolean showWirelessSettings) {
        // Any earlier dialog is removed first so the new one does not stack on top of it.
        dismissErrorDialog();
        errorDialogFragment = ErrorMessageUtility.createErrorDialogWithException(this, ex, showOk, showCancel, showRetry, showWirelessSettings);
        errorDialogFragment.show(getFragmentManager(), StringTags.DIALOG_FRAGMENT);
    }

    /*
     * Shows or hides a progress indicator in place of the refresh menu item.
     */
    public void setProgressBarIndeterminateVisibility2(boolean refreshing){
        // menu is null before onCreateOptionsMenu, so calls made earlier do nothing.
        if(menu != null){
            MenuItem menuButtonRefresh = menu.findItem(R.id.buttonMenuRefresh);
            if(menuButtonRefresh != null){
                if(refreshing){
                    menuButtonRefresh.setActionView(R.layout.progress_indeterminate_small);
                }
                else{
                    menuButtonRefresh.setActionView(null);
                }
            }
        }
    }

    /**
     *
     * Starts the activity, making sure the current section and module are passed along.
     *
     */
    @Override
    public void startActivity(Intent intent) {
        intent = makeSureSectionAndModuleAreSetInIntent(intent);
        // Every activity started through here gets REORDER_TO_FRONT, which brings an existing
        // instance forward instead of creating another.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        super.startActivity(intent);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode){
        // Unlike startActivity, no REORDER_TO_FRONT flag is added here.
        return super.startActivityIfNeeded(makeSureSectionAndModuleAreSetInIntent(intent), requestCode);
    }

    /**
     * Extras the caller already set are kept; only missing ones are filled from the current
     * values, which must be non-null. The given intent is changed and returned.
     */
    private Intent makeSureSectionAndModuleAreSetInIntent(Intent intent){
        if(intent.getStringExtra(StringTags.SECTION) == null){
            intent.putExtra(StringTags.SECTION, currentSection.getName());
        }

        if(intent.getStringExtra(StringTags.MODULE) == null){
            intent.putExtra(StringTags.MODULE, currentModule.getName());
        }
        return intent;
    }

    public void onNavigateWithinActivity(Intent data,  boolean resetDestinationActivity){
        this.setSectionAndModule(data.getStringExtra(StringTags.SECTION), data.getStringExtra(StringTags.MODULE));
        // Unlike onNewIntent, this also refreshes the section bar and logo.
        updateSectionIndicators(currentSection);
    }

    protected void updateSectionIndicators(NavModule section){
        // update action bar logo
        updateActionBarLogo(section);
        if (sectionIndicatorBar != null) {
            // section must be non-null; its name picks the gradient through SectionEnum.
            sectionIndicatorBar.setImageDrawable(getResources().getDrawable(
                    SectionEnum.toUpperCaseValueOf(section.getName(), getApplicationContext()).getGradientResourceId()));
        }
    }

    protected void updateActionBarLogo(NavModule navModule){
        ActionBar bar = getActionBar();
        if(bar != null){
            SectionEnum sectionEnum = SectionEnum.toUpperCaseValueOf(navModule.getName(), getApplicationContext());
            bar.setLogo(sectionEnum.getAbLogoResourceId());
        }
    }

    public void setSectionAndModule(String sectionName, String moduleName){
        // A null or unknown section name keeps the current section and module, which are null
        // only before onCreate picks the first section.
        if(mainNavStructure.getModuleByName(sectionName) == null){
            return;
        }
        currentSection = mainNavStructure.getModuleByName(sectionName);

        // do we have a valid module?
        if(currentSection != null && currentSection.getModuleByName(moduleName) != null){
            // A module name not found under the section falls back to the section itself, so the
            // module always belongs to the current section.
            currentModule = currentSection.getModuleByName(moduleName);
        }
        else{
            // set module to section
            currentModule = currentSection;
        }
    }

    public NavModule getSectionFromModule(NavModule module){
        // A module with a parent yields that parent; a top-level module is returned as is, and
        // null gives null.
        if(module != null && module.getParent() != null) {
            return module.getParent();
        }
        else{
            return module;
        }
    }

    private void handleGooglePlayServicesError(Activity activity, int code){
        // only missing, update-required and disabled services get an error dialog
        switch(code){
            case ConnectionResult.SERVICE_MISSING:{
                // The request code comes back through onActivityResult once the dialog's
                // resolution finishes.
                GooglePlayServicesUtil.getErrorDialog(code, activity, SERVICE_MISSING).show();
                break;
            }
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:{
                GooglePlayServicesUtil.getErrorDialog(code, activity, SERVICE_VERSION_UPDATE_REQUIRED).show();
                break;
            }
            case ConnectionResult.SERVICE_DISABLED:{
                GooglePlayServicesUtil.getErrorDialog(code, activity, SERVICE_DISABLED).show();
                break;
            }
            default: {
                break;
            }
        }
    }

    public NavModule getCurrentSection(){
        return currentSection;
    }

    public NavModule getCurrentModule(){
        return currentModule;
    }

    public boolean isFromDeepLink()
    {
        return fromDeepLink;
    }
}
