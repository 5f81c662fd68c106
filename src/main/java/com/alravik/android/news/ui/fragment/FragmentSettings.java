/*
 * Builds one page of the app's settings screen, picked by a header tag in the fragment arguments,
 * and reacts both to clicks on its rows and to changes in their stored values. onCreate inflates
 * the page's XML, plus extra sections on the notifications page. It then attaches a click listener
 * to each row whose key matches a PreferencesEnum entry. Clicks pass through
 * resolvePreferenceClick for analytics and then resolveRoutineForPreference, which starts the
 * matching activity or account action. While the fragment is resumed it listens to the shared
 * preferences and copies changes into push quiet time, alert tags, the theme and row summaries.
 * The account-management page is rebuilt from a ContentAccessManager supplied through
 * setAccessManager, and CamEventListenerImpl feeds subscription events back through weak
 * references.
 */
package com.alravik.android.news.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.widget.Toast;

import com.alravik.android.analytics.OmnitureTracker;
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.AlertTag;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.services.TopContentService;
import com.alravik.android.news.staticvalues.StoreData;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.staticvalues.Themes;
import com.alravik.android.news.ui.activity.ActivityAbout;
import com.alravik.android.news.ui.activity.ActivityDownloadAllArticles;
import com.alravik.android.news.ui.activity.ActivityLawyerese;
import com.alravik.android.news.ui.activity.ActivitySam;
import com.alravik.android.news.ui.activity.ActivitySavedArticles;
import com.alravik.android.news.ui.activity.ActivityShare;
import com.alravik.android.news.utils.AlertTagsManager;
import com.alravik.android.news.utils.AlertsHelper;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ContentAccessUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.news.local.contentaccess.ContentAccessManager;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;

public class FragmentSettings extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * These hold string resource ids for the default quiet-time bounds, not time values, so
     * callers must resolve them through getString before use.
     */
    public static final int QUIET_FROM_TIME_DEFAULT = R.string.settings_quiet_from_default;
    public static final int QUIET_TO_TIME_DEFAULT = R.string.settings_quiet_to_default;
    /**
     * Page keys handed to AnalyticsUtility.trackSettings when the user-preferences and
     * notifications pages are created.
     */
    private static final String ANALYTICS_USERPREFS = "userprefs";
    private static final String ANALYTICS_NOTIFICATION = "notifications";
    /**
     * Argument key whose string value selects the PrefHeadersEnum page. onCreate reads it from
     * getArguments, so the fragment must be created with an arguments bundle carrying one of the
     * enum's header tags.
     */
    public static final String TARGET_HEADER_TAG = "headerId";
    /**
     * Store returned by PreferencesSynchKeeper. It is the source for current values in summaries,
     * quiet-time toggles, alert switches and wear settings.
     */
    private SharedPreferences sharedPref;
    /**
     * Told about every changed key so the host activity can refresh its header summaries. It is
     * set by setListener and cleared in onDetach.
     */
    private HeaderUpdateListener headerUpdatelistener;
    private ApplicationConfiguration appConfig;
    /**
     * Page shown by this instance. It is assigned once in onCreate and read by
     * isAccountManagementScreen and getSelectedHeaderPosition.
     */
    private PrefHeadersEnum header;
    /**
     * Supplied from outside through setAccessManager. Until then it is null, and
     * updateContentAccessButtonStates leaves the account rows alone.
     */
    private ContentAccessManager contentAccessManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set up custom shared preferences keeper.  We use a custom name and mode to properly save shared preferences
        PreferenceManager prefMgr = this.getPreferenceManager();
        // Points the preference framework at the same named private store that
        // PreferencesSynchKeeper returns, so values written by inflated rows land where sharedPref
        // and onSharedPreferenceChanged read them. This must run before addPreferencesFromResource
        // so the inflated rows bind to this store.
        prefMgr.setSharedPreferencesName(PreferencesSynchKeeper.PREF_KEY);
        prefMgr.setSharedPreferencesMode(Context.MODE_PRIVATE);

        sharedPref = PreferencesSynchKeeper.getSharedPreferences(this.getActivity().getApplicationContext());
        appConfig = ApplicationConfiguration.getAppConfig(this.getActivity().getApplicationContext());
        final Context context = this.getActivity().getApplicationContext();

        // Resolves the page from the argument tag. getArguments must be non-null, and the tag must
        // match a header for header.getXmlResId to work.
        header = PrefHeadersEnum.getPreferenceHeaderByTag(
                getArguments().getString(TARGET_HEADER_TAG));
        // The page's own XML is inflated first. On the notifications page the wear, alert and
        // quiet-time sections are appended after it, in that order.
        this.addPreferencesFromResource(header.getXmlResId());

        if (header == PrefHeadersEnum.NOTIFICATIONS) {

            Map<String, ? extends AlertTag> alertTags = AlertTagsManager.getAllAlertTags(context);
            // The wear section appears only once the wear education prompt has been acknowledged
            // at least once, meaning a stored count above 0.
            boolean wearEdIsAcknowledged = PreferencesManager
                    .getTimesUserEdAcknowledged(this.getActivity().getApplicationContext(),
                            PreferencesManager.UserEdTag.TIMES_WEAR_ED_ACKNOWLEDGED) > 0;

            if (wearEdIsAcknowledged) {
                this.addPreferencesFromResource(PrefHeadersEnum.WEAR.getXmlResId());
            }

            // The category is attached to the screen first and filled afterwards, so each alert
            // switch joins the screen's hierarchy as it is added.
            PreferenceCategory pc = new PreferenceCategory(this.getActivity());
            pc.setTitle(R.string.settings_notifications_summary);
            this.getPreferenceScreen().addPreference(pc);
            // One switch is created per alert tag, in the map's iteration order. Its key is the
            // tag's pref key, so toggling it stores a boolean under that key, which
            // onSharedPreferenceChanged recognises through AlertTagsManager.isAlertPrefKey.
            for (AlertTag alertTag : alertTags.values()) {
                SwitchPreference switchTest = new SwitchPreference(this.getActivity());
                switchTest.setKey(alertTag.getPrefKey());
                switchTest.setTitle(alertTag.getName());
                pc.addPreference(switchTest);
            }

            // Quiet time is appended after the alert switches. setQuietTimeSetTime needs it
            // inflated because it looks up the quiet-time switch by key.
            this.addPreferencesFromResource(PrefHeadersEnum.QUIET_TIME.getXmlResId());
            // Greys out the quiet-time toggle when every alert switch is off.
            setQuietTimeSetTime();
            AnalyticsUtility.trackSettings(ANALYTICS_NOTIFICATION, context);
        }
        else if (header == PrefHeadersEnum.USER_PREFERENCES) {
            AnalyticsUtility.trackSettings(ANALYTICS_USERPREFS, context);

            //ensure that text size setting matches theme as two values mirror each other
            String themeString = PreferencesManager.getThemeString(context);
            // The theme string and the text-size value hold the same choice. If the stored size
            // differs from the theme's string value, the size is overwritten. For example, theme
            // LARGE_TEXT with the medium value stored becomes the large value. commit writes
            // synchronously, so setPreferenceSummary below already sees the new value. The change
            // listener is only registered in onResume, so this write does not reach
            // onSharedPreferenceChanged.
            if (themeString != null) {
                // Themes.valueOf expects the stored string to be exactly a constant name, as
                // written by setThemeString in onSharedPreferenceChanged.
                Themes themeEnum = Themes.valueOf(themeString);
                String textSize = sharedPref.getString(getResources().getString(PreferencesEnum.TEXT_SIZE_PREF_KEY.getPrefKeyResId()), "");
                if(!getResources().getString(themeEnum.getStringValueId()).equals(textSize)) {
                    prefMgr.getSharedPreferences().edit().putString(getResources().getString(PreferencesEnum.TEXT_SIZE_PREF_KEY.getPrefKeyResId()), getResources().getString(themeEnum.getStringValueId())).commit();
                }
            }

            // Replaces the XML summaries with the stored choices, capitalised by formatSummary.
            setPreferenceSummary(PreferencesEnum.TEXT_SIZE_PREF_KEY.getPrefKeyResId());
            setPreferenceSummary(PreferencesEnum.TEMPERATURE_UNIT_PREF_KEY.getPrefKeyResId());

            // Remove savedArticles row
            removePreference(getResources().getString(PreferencesEnum.SAVED_ARTICLES_PREF_KEY.getPrefKeyResId()));
        }
        else if (header == PrefHeadersEnum.TEST_OPTIONS_HEADER){
            // Test-options rows show their stored environment and feed choices as summaries.
            setPreferenceSummary(PreferencesEnum.API_ENVIRONMENT_PREF_KEY.getPrefKeyResId());
            setPreferenceSummary(PreferencesEnum.WHITE_BOX_FEEDS_PREF_KEY.getPrefKeyResId());
        }else if(header == PrefHeadersEnum.ACCOUNT_MANAGEMENT){
            // no analytics on this screen
        }
        else {
            // Pages without their own key, such as support, share and about, are tracked with an
            // empty analytics key.
            AnalyticsUtility.trackSettings("", context);
        }
        
        // Walks every PreferencesEnum entry and skips those with no row on this page. The captured
        // item carries that entry's analytics flags into the click. Account rows added later by
        // addPreference get their listener there instead, because they do not exist yet at this
        // point.
        for (final PreferencesEnum item : PreferencesEnum.values()) {
            Preference itemPref = this.findPreference(
                    this.getResources().getString(item.getPrefKeyResId()));
            if (itemPref != null) {
                itemPref.setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        return resolvePreferenceClick(
                                preference, item, context);
                    }
                });
            }
        }
    }

    /**
     * Fires page analytics and then the tracker action according to the entry's flags, then
     * dispatches the click. For example, TEXT_SIZE_PREF_KEY only calls trackSettings with
     * "changetextsize", while EMAIL_SUPPORT_PREF_KEY only calls trackAction with "emailsupport".
     * Returning true in every case marks the click as handled, which stops the framework from
     * running a row's own default action, such as an attached intent.
     */
    public boolean resolvePreferenceClick(Preference preference,
            PreferencesEnum prefEnum,
            Context context) {
        if (prefEnum.isPageAnalyticsApplied()) {
            AnalyticsUtility.trackSettings(prefEnum.getAnalyticsKey(), context);
        }
        if (prefEnum.isOmnitureApplied()) {
            OmnitureTracker.trackAction(prefEnum.getOmnitureKey(), null, context);
        }
        this.resolveRoutineForPreference(preference);
        return true;
    }

    /**
     * Compares the clicked key with each known key string in turn, and the first match runs. Keys
     * with no branch, such as text size, temperature, quiet time and alert switches, do nothing
     * here. Their effect arrives through onSharedPreferenceChanged when the stored value changes.
     */
    public void resolveRoutineForPreference (Preference preference) {
        Context context = this.getActivity().getApplicationContext();
        String preferenceKey = preference.getKey();

        if (preferenceKey.equals(context.getResources().getString(
                PreferencesEnum.OFFLINE_READING_PREF_KEY.getPrefKeyResId()))) {
            this.startOfflineReading();
        }
        else if (preferenceKey.equals(context.getResources().getString(
                PreferencesEnum.SAVED_ARTICLES_PREF_KEY.getPrefKeyResId()))) {
            this.startSavedArticles();
        }
        else if (preferenceKey.equals(context.getResources().getString(
                PreferencesEnum.EMAIL_SUPPORT_PREF_KEY.getPrefKeyResId()))) {
            this.startEmailSupport(context);
        }
        else if (preferenceKey.equals(context.getResources().getString(
                PreferencesEnum.TWITTER_SUPPORT_PREF_KEY.getPrefKeyResId()))) {
            this.startTwitterSupport(context);
        }
        else if (preferenceKey.equals(context.getResources().getString(
                PreferencesEnum.REVIEW_APP_PREF_KEY.getPrefKeyResId()))) {
            this.startReviewApp(context);
        }
        else if (preferenceKey.equals(context.getResources().getString(
                PreferencesEnum.SHARE_APP_PREF_KEY.getPrefKeyResId()))) {
            this.startShareApp(context);
        }
        else if (preferenceKey.equals(context.getResources().getString(
                PreferencesEnum.ABOUT_PREF_KEY.getPrefKeyResId()))) {
            this.startAbout();
        }
        else if (preferenceKey.equals(context.getResources().getString(
                PreferencesEnum.PRIVACY_NOTICE_PREF_KEY.getPrefKeyResId()))) {
            this.startPrivacyNotice();
        }
        else if (preferenceKey.equals(context.getResources().getString(
                PreferencesEnum.CALIFORNIA_PRIVACY_NOTICE_PREF_KEY.getPrefKeyResId()))) {
            this.startPrivacyNoticeCalifornia();
        }
        else if (preferenceKey.equals(context.getResources().getString(
                PreferencesEnum.AD_CHOICES_PREF_KEY.getPrefKeyResId()))) {
            this.startAdChoices();
        }
        else if (preferenceKey.equals(context.getResources().getString(
                PreferencesEnum.TERMS_OF_SERVICE_PREF_KEY.getPrefKeyResId()))) {
            this.startTermsOfService();
        }
        else if (preferenceKey.equals(context.getResources().getString(
                PreferencesEnum.ACCOUNT_MANAGEMENT_LOGIN.getPrefKeyResId()))) {
            this.startAccountManagementLogin();
        }
        else if (preferenceKey.equals(context.getResources().getString(
                PreferencesEnum.ACCOUNT_MANAGEMENT_LOGOUT.getPrefKeyResId()))) {
            this.startAccountManagementLogout();
        }
        else if (preferenceKey.equals(context.getResources().getString(
                PreferencesEnum.ACCOUNT_MANAGEMENT_SUBSCRIBE.getPrefKeyResId()))) {
            this.startAccountManagementSubscribe();
        }
        else if (preferenceKey.equals(context.getResources().getString(
                PreferencesEnum.ACCOUNT_MANAGEMENT_UNSUBSCRIBE.getPrefKeyResId()))) {
            this.startAccountManagementUnsubscribe();
        }
        else if (preferenceKey.equals(context.getResources().getString(
                PreferencesEnum.ACCOUNT_MANAGEMENT_CREATE_ACCOUNT.getPrefKeyResId()))) {
            this.startAccountManagementCreateAccount();
        }
        else if (preferenceKey.equals(context.getResources().getString(
                PreferencesEnum.ACCOUNT_MANAGEMENT_ACTIVATE_ACCOUNT.getPrefKeyResId()))) {
            this.startAccountManagementActivateAccount();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each time the fragment becomes visible, account rows are rebuilt, but only on the
        // account page and only when content access is enabled.
        if(ContentAccessUtility.isEnabled(FragmentSettings.this.getActivity()) && this.isAccountManagementScreen()){
            this.updateContentAccessButtonStates();
        }
    }

    @Override
    public void onResume() {
        // The store listener is active only between onResume and onPause, so changes made while
        // the page is hidden are not mirrored here.
        this.getPreferenceScreen().getSharedPreferences()
            .registerOnSharedPreferenceChangeListener(this);
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        this.getPreferenceScreen().getSharedPreferences()
            .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * onSharedPreferenceChanged calls this listener without checking it, so one must be set before
     * the fragment resumes.
     */
    public void setListener(HeaderUpdateListener listener) {
        headerUpdatelistener = listener;
    }

    private void unsetListener() {
        headerUpdatelistener = null;
    }

    /**
     * Stores the manager and rebuilds the account rows at once. On any other page the rebuild does
     * nothing.
     */
    public void setAccessManager(ContentAccessManager manager){
        contentAccessManager = manager;
        this.updateContentAccessButtonStates();
    }

    @Override
    public void onDetach() {
        // Drops the activity-side listener before detaching so the fragment no longer points at
        // it.
        unsetListener();
        super.onDetach();
    }

    /**
     * Runs for every key written while the fragment is resumed. The header listener is told first,
     * and then the matching branch below mirrors the change elsewhere.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        //Inform activity that header summary needs changing
        headerUpdatelistener.updateHeaderSummary(key);
        PushManager pushPrefs = UAirship.shared().getPushManager();
        Context context = this.getActivity().getApplicationContext();

        //Update underlying quiet time settings based on change
        if (key.equals(this.getResources()
                .getString(PreferencesEnum.QUIET_SET_TIME_PREF_KEY.getPrefKeyResId()))) {
            // The new switch state is copied to the push manager and tracked as the quiet-time key
            // plus a suffix. "quiettime|on|toggle" is sent when it is turned on and
            // "quiettime|off" when it is turned off.
            boolean isChecked = sharedPref.getBoolean(key, false);
            pushPrefs.setQuietTimeEnabled(isChecked);
            OmnitureTracker.trackAction(PreferencesEnum.QUIET_SET_TIME_PREF_KEY.getOmnitureKey()
                            + "|"
                            + ((isChecked) ? "on|toggle" : "off"),
                    null,
                    context);
        }
        else if (key.equals(this.getResources()
                .getString(PreferencesEnum.QUIET_FROM_TIME_PREF_KEY.getPrefKeyResId()))) {
            // Only the start bound is replaced, and the end bound is kept from the push manager's
            // current interval. The stored value is read as epoch milliseconds, with 0 used when
            // it is missing.
            Date[] quietInterval = pushPrefs.getQuietTimeInterval();
            quietInterval[0] = new Date(sharedPref.getLong(key, 0));
            pushPrefs.setQuietTimeInterval(quietInterval[0], quietInterval[1]);
        }
        else if (key.equals(this.getResources()
                .getString(PreferencesEnum.QUIET_TO_TIME_PREF_KEY.getPrefKeyResId()))) {
            // Mirror of the branch above: only the end bound changes, and the start bound is kept.
            Date[] quietInterval = pushPrefs.getQuietTimeInterval();
            quietInterval[1] = new Date(sharedPref.getLong(key, 0));
            pushPrefs.setQuietTimeInterval(quietInterval[0], quietInterval[1]);
        }
        //Save the text theme change and set summary in UI
        else if (key.equals(this.getResources()
                .getString(PreferencesEnum.TEXT_SIZE_PREF_KEY.getPrefKeyResId()))) {
            setPreferenceSummary(PreferencesEnum.TEXT_SIZE_PREF_KEY.getPrefKeyResId());

            // Maps the new text-size value to a Themes constant and saves its name as the theme
            // string, which keeps the theme in step with the size. This is the reverse of the sync
            // done in onCreate.
            Themes themeEnum = this.getSelectedTheme(sharedPreferences.getString(key, ""));
            PreferencesManager.setThemeString(this.getActivity().getApplicationContext(),
                    themeEnum.toString());
            OmnitureTracker.trackAction(PreferencesEnum.TEXT_SIZE_PREF_KEY.getOmnitureKey(),
                    null,
                    context);
        }
        else if (key.equals(this.getResources()
                .getString(PreferencesEnum.TEMPERATURE_UNIT_PREF_KEY.getPrefKeyResId()))) {
            setPreferenceSummary(PreferencesEnum.TEMPERATURE_UNIT_PREF_KEY.getPrefKeyResId());
            OmnitureTracker.trackAction(PreferencesEnum.TEMPERATURE_UNIT_PREF_KEY.getOmnitureKey(),
                    null,
                    context);
        }
        else if (key.equals(this.getResources()
                .getString(PreferencesEnum.API_ENVIRONMENT_PREF_KEY.getPrefKeyResId()))) {
            setPreferenceSummary(PreferencesEnum.API_ENVIRONMENT_PREF_KEY.getPrefKeyResId());
        }
        else if (key.equals(this.getResources()
                .getString(PreferencesEnum.WHITE_BOX_FEEDS_PREF_KEY.getPrefKeyResId()))) {
            setPreferenceSummary(PreferencesEnum.WHITE_BOX_FEEDS_PREF_KEY.getPrefKeyResId());
        }
        else if (AlertTagsManager.isAlertPrefKey(key, context)) {
            boolean isAtLeastOneNotificationOn = this.isAtLeastOneNotificationOn();
            this.findPreference(this.getResources()
                            .getString(PreferencesEnum.QUIET_SET_TIME_PREF_KEY.getPrefKeyResId()))
                    .setEnabled(isAtLeastOneNotificationOn);
            final AlertTag notificationCategory = AlertTagsManager
                    .getAlertTagByPrefKey(key, context);

            if (notificationCategory != null) {
                boolean isChecked = sharedPref.getBoolean(notificationCategory.getPrefKey(), false);
                AlertsHelper.toggleTag(notificationCategory, isChecked, context);
            }
        }
        else if (key.equals(this.getResources()
                .getString(PreferencesEnum.WEAR_NOTIFICATION_PREF.getPrefKeyResId()))
            || key.equals(this.getResources()
                .getString(PreferencesEnum.WEAR_NOTIFICATION_MORNING_PREF.getPrefKeyResId()))
            || key.equals(this.getResources()
                .getString(PreferencesEnum.WEAR_NOTIFICATION_EVENING_PREF.getPrefKeyResId()))) {

            // Only the master wear switch updates the active flag. A change to the morning or
            // evening time just reschedules the service alarm using the flag as it is already
            // stored.
            if (key.equals(this.getResources()
                    .getString(PreferencesEnum.WEAR_NOTIFICATION_PREF.getPrefKeyResId()))) {
                PreferencesManager.setWearNotificationActivePref(this.getActivity().getApplicationContext(), sharedPref.getBoolean(key, false));
            }
            TopContentService.setServiceAlarm(this.getActivity().getApplicationContext(), PreferencesManager.getWearNotificationActivePref(context));
        }
    }

    /**
     * Returns an empty string when the package cannot be found, so callers still build their text.
     */
    private String getApplicationVersionName(Context context) {
        String versionName = "";
        try {
            versionName = FragmentSettings.this.getActivity()
                    .getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /*********************************************************************************************/
    /* private void startOfflineReading()
     /*********************************************************************************************/
    private void startOfflineReading() {
        Intent downloadArticleIntent = new Intent(this.getActivity(),
                ActivityDownloadAllArticles.class);
        this.startActivity(downloadArticleIntent);
    }

    /*********************************************************************************************/
    /* private void startSavedArticles()
     /*********************************************************************************************/
    private void startSavedArticles() {
        Intent savedArticlesIntent = new Intent(this.getActivity(), ActivitySavedArticles.class);
        this.startActivity(savedArticlesIntent);
    }

    /*********************************************************************************************/
    /* private void startEmailSupport()
     /*  -	Start email intent for support
     /*********************************************************************************************/
    private void startEmailSupport(Context context) {
        String versionName = getApplicationVersionName(context);
        // Prefills the mail body with app version, OS release, manufacturer and model, followed by
        // a prompt for the user's text.
        String message = "App Version: " + versionName +
                "\nOS Version: " + Build.VERSION.RELEASE +
                "\nDevice Model: " + Build.MANUFACTURER + " " + Build.MODEL +
                "\n\nPlease input your feedback here: ";
        // Ampersands in the subject are turned into %26 because a raw & would end the subject
        // parameter early and start a new query parameter.
        String feedBackSubject = this.getActivity().getApplicationContext()
                .getString(R.string.feedback_subject)
                .replace("[APP NAME]", StoreData.getStoreData(context).getAppName(context)).replaceAll("&", "%26");    // 'feedback_subject' contains '[APP NAME]', which has to be replaced to actual app name.

        // Builds a mailto URI carrying subject and body as query parameters. ACTION_SENDTO with a
        // mailto URI offers only apps that handle mailto links.
        String uriText = "mailto:" + this.getActivity().getApplicationContext()
                .getString(R.string.feedback_email) + "?subject=" + feedBackSubject + "&body=" + message;

        Uri uri = Uri.parse(uriText);
        final Intent supportIntent = new Intent(Intent.ACTION_SENDTO);
        supportIntent.setData(uri);
        startActivity(Intent.createChooser(supportIntent, "Send via..."));
    }
    
    /*********************************************************************************************/
    /* private void startTwitterSupport()
     /*  -	Invoke share activity for twitter support
     /*********************************************************************************************/
    private void startTwitterSupport(Context context) {
        String versionName = getApplicationVersionName(context);
        // The share text is the resource text followed directly by the version name and a trailing
        // space.
        String message = this.getActivity().getApplicationContext().getString(R.string.twitter_share_text) + versionName + " ";
        Intent sharingDialogIntent = new Intent();

        sharingDialogIntent.setClass(context, ActivityShare.class);
        // ActivityShare receives the text under a custom extra key together with
        // StringTags.GENERIC_BOOLEAN set to true.
        sharingDialogIntent.putExtra("android.intent.extra.TEXT_TWITTER", message);
        sharingDialogIntent.putExtra(StringTags.GENERIC_BOOLEAN, true);

        this.startActivity(sharingDialogIntent);
    }

    /*********************************************************************************************/
    /* private void startReviewApp()
     /*********************************************************************************************/
    private void startReviewApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the store page URL from StoreData with a plain view intent, started through the
        // host activity.
        intent.setData(Uri.parse(StoreData.getStoreData(context).getAppUrl(context)));
        this.getActivity().startActivity(intent);
    }

    /*********************************************************************************************/
    /* private void startShareApp()
     /*  -	Start share intent for app
     /*********************************************************************************************/
    private void startShareApp(Context context) {
        // Subject and body come from templates whose placeholders are filled in. For example, a
        // body "Get [APP NAME] on [STORE]: [LINK]" becomes the app name, store name and app URL in
        // those spots, and each placeholder is replaced wherever it occurs.
        String appName = StoreData.getStoreData(context).getAppName(context);
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        String subject = context.getString(R.string.share_app_subject)
                .replace("[APP NAME]", appName); // 'share_app_subject' contains '[APP NAME]', which has to be replaced to actual app name
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

        final String APP_LINK_PLACEHOLDER = "[LINK]";
        final String APP_STORE_NAME_PLACEHOLDER = "[STORE]";

        StoreData storeData = StoreData.getStoreData(context);
        String appURL = storeData.getAppUrl(context);
        String appStoreName = storeData.getAppStoreName(context);

        String body = context.getString(R.string.share_app_body)
                .replace("[APP NAME]", appName)
                .replace(APP_STORE_NAME_PLACEHOLDER, appStoreName)
                .replace(APP_LINK_PLACEHOLDER, appURL);

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(emailIntent, "Share via..."));
    }

    /*********************************************************************************************/
    /* private void startAbout()
     /*  -	Invoke about activity
     /*********************************************************************************************/
    private void startAbout() {
        Intent aboutActivityIntent = new Intent(this.getActivity(), ActivityAbout.class);
        this.startActivity(aboutActivityIntent);
    }

    /*********************************************************************************************/
    /* private void startPrivacyNotice()
     /*  -	Invoke privacy page as Lawyerese
     /*********************************************************************************************/
    private void startPrivacyNotice() {
        // Each legal page goes through onLawyereseButtonClick with a title resource and a URL
        // taken from the application configuration.
        this.onLawyereseButtonClick(this.getActivity().getApplicationContext().getString(R.string.privacy_title), appConfig.getPrivacyUrl());
    }

    private void startPrivacyNoticeCalifornia() {
        // The California entry opens the same privacy URL as the general notice and differs only
        // in its title.
        this.onLawyereseButtonClick(this.getActivity().getApplicationContext().getString(R.string.privacy_title_california), appConfig.getPrivacyUrl());
    }

    private void startAdChoices() {
        this.onLawyereseButtonClick(this.getActivity().getApplicationContext().getString(R.string.privacy_title_ad_choices), appConfig.getAdChoicesUrl());
    }

    /*********************************************************************************************/
    /* private void startTermsOfService()
     /*  -	Invoke terms of service page as Lawyerese
     /*********************************************************************************************/
    private void startTermsOfService() {
        this.onLawyereseButtonClick(this.getActivity().getApplicationContext().getString(R.string.terms_title), appConfig.getTosUrl());
    }

    private void startAccountManagementLogin() {
        getActivity().startActivity(ActivitySam.getLoginIntent(getActivity()));
    }

    private void startAccountManagementLogout() {
        // After logging out, the rows are rebuilt at once so Login and Activate replace Logout.
        contentAccessManager.logout();
        this.updateContentAccessButtonStates();
        Toast.makeText(this.getActivity(), "Logged Out", Toast.LENGTH_LONG).show();
    }

    private void startAccountManagementSubscribe(){
        // The flow gets a listener that holds this fragment and activity only weakly, so a
        // long-running purchase flow does not keep them alive.
        contentAccessManager.startSubscribeFlow(this.getActivity(), new CamEventListenerImpl(FragmentSettings.this, this.getActivity()), false);
    }

    private void startAccountManagementUnsubscribe(){
        contentAccessManager.startTestConsumeFlow();
    }

    private void startAccountManagementCreateAccount(){
        this.getActivity().startActivity(ActivitySam.getAccountCreationIntent(this.getActivity()));
    }

    private void startAccountManagementActivateAccount(){
        this.getActivity().startActivity(ActivitySam.getAccountActivationIntent(this.getActivity()));
    }

    /**
     * Rebuilds the account rows from the manager's state. addPreference skips rows already present
     * and removePreference skips missing ones, so repeated calls converge on the same screen.
     * Logged in shows Logout. Logged out shows Login and Activate. Subscribe shows only while a
     * subscription can be bought. Each row's order resource fixes its position whatever the
     * insertion order.
     */
    private void updateContentAccessButtonStates() {
        if(this.isAccountManagementScreen() && contentAccessManager != null) {

            Context context = this.getActivity();
            Context appContext = this.getActivity().getApplicationContext();

            boolean isLoggedIn = contentAccessManager.isLoggedIn();
            boolean hasIabAccess = contentAccessManager.hasIabAccess();

            if(contentAccessManager.isSubscriptionPurchasable()) {
                this.addAccountManagementPreference(AccountManagementPrefEnum.SUBSCRIBE, context);
                removePreference(AccountManagementPrefEnum.UNSUBSCRIBE.getPrefKey(appContext));
            } else{
                removePreference(AccountManagementPrefEnum.UNSUBSCRIBE.getPrefKey(appContext));
                removePreference(AccountManagementPrefEnum.SUBSCRIBE.getPrefKey(appContext));
            }

            if(isLoggedIn) {
                this.addAccountManagementPreference(AccountManagementPrefEnum.LOGOUT, context);
                removePreference(AccountManagementPrefEnum.LOGIN.getPrefKey(appContext));
                removePreference(AccountManagementPrefEnum.ACTIVATE_ACCOUNT.getPrefKey(appContext));
            }
            else {
                this.addAccountManagementPreference(AccountManagementPrefEnum.LOGIN, context);
                removePreference(AccountManagementPrefEnum.LOGOUT.getPrefKey(appContext));
                this.addAccountManagementPreference(AccountManagementPrefEnum.ACTIVATE_ACCOUNT, context);
            }

            // Create Account shows only when logged out and the manager reports in-app billing
            // access. For example, logged out with access shows the row, while logged in or
            // without access hides it.
            if(isLoggedIn || !hasIabAccess){
                removePreference(AccountManagementPrefEnum.CREATE_ACCOUNT.getPrefKey(appContext));
            } else {
                this.addAccountManagementPreference(AccountManagementPrefEnum.CREATE_ACCOUNT, context);
            }
        }
    }


    /**
     * A static nested class keeps no hidden reference to the fragment. Every callback that needs
     * the fragment or activity checks the weak reference first and does nothing once it has been
     * cleared.
     */
    static class CamEventListenerImpl implements ContentAccessManager.CamEventListener
    {
        private WeakReference<FragmentSettings> settingsRef;
        private WeakReference<Activity> activityRef;

        public CamEventListenerImpl(FragmentSettings activitySettings, Activity activity)
        {
            this.settingsRef = new WeakReference<FragmentSettings>(activitySettings);
            this.activityRef = new WeakReference<Activity>(activity);
        }


        @Override
        public void userSubscribed() {
            //track users subscribed
            AnalyticsUtility.trackSubscribed();
            // After a purchase, the fragment moves on to account creation if it still exists.
            FragmentSettings settings = this.settingsRef.get();
            if (settings != null) {
                settings.startAccountManagementCreateAccount();
            }
        }

        @Override
        public void userSubscriptionFailedSoFailOpen() {
            //tell the user the subscription failed
            Activity activity = this.activityRef.get();
            // The failure dialog needs a live activity to show in, so nothing is shown once it has
            // gone.
            if (activity == null) {
                return;
            }
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity)
                .setMessage(R.string.error_message_fail_open)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

            alertDialogBuilder.create().show();

        }

        @Override
        public void subscriptionFlowRequested() {
        }

        @Override
        public void userLoggedIn(String userId) {
            AnalyticsUtility.trackLogin(userId);
        }

        @Override
        public void accountCreatedAndUserLoggedIn(String userId) {
            AnalyticsUtility.trackAccountCreated(userId);
        }

        @Override
        public void accessStateUpdated(boolean hasContentAccess) {
        }

        @Override
        public void subscriptionPurchasableStateChanged() {
            // A change in purchasability re-runs the row rebuild, so Subscribe appears or
            // disappears without reopening the page.
            FragmentSettings settings = this.settingsRef.get();
            if (settings != null) {
                settings.updateContentAccessButtonStates();
            }

        }

        @Override
        public void onError(Exception activityError) {
        }
    }

    /*********************************************************************************************/
    /* private void onLawyereseButtonClick()
     /*  -	Create / start a Lawyerese activity for TOS or privacy with URL
     /*********************************************************************************************/
    private void onLawyereseButtonClick(String header, String url) {
        // SINGLE_TOP reuses an existing legal-page activity already on top of the stack instead of
        // stacking a second copy.
        Intent intent = new Intent(this.getActivity().getApplicationContext(), ActivityLawyerese.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(StringTags.TITLE, header);
        intent.putExtra(ActivityLawyerese.URL_TAG, url);
        this.startActivity(intent);
    }

    /*********************************************************************************************/
    /* public boolean isAtLeastOneNotificationOn()
     /* -	Check if notification setting is on
     /*********************************************************************************************/
    public boolean isAtLeastOneNotificationOn() {
        // Returns at the first enabled alert switch. It returns false when no tags exist or when
        // none is stored as on, because missing keys count as off.
        boolean atLeastOneNotificationOn = false;
        Map<String, ? extends AlertTag> alertTags = AlertTagsManager
                .getAllAlertTags(this.getActivity().getApplicationContext());
        for (AlertTag category : alertTags.values()) {
            if (sharedPref.getBoolean(category.getPrefKey(), false)) {
                atLeastOneNotificationOn = true;
                break;
            }
        }

        return atLeastOneNotificationOn;
    }

    /*********************************************************************************************/
    /* private void setQuietTimeSetTime()
     /*	-	Adjust preference categories display
     /*********************************************************************************************/
    private void setQuietTimeSetTime() {
        // Looks up the quiet-time switch by the same key resource that QUIET_SET_TIME_PREF_KEY
        // uses, so the row must be inflated before this call.
        this.findPreference(this.getResources().getString(R.string.preference_key_quiet_set_time))
                .setEnabled(isAtLeastOneNotificationOn());
    }

    /*********************************************************************************************/
    /* public Themes getSelectedTheme(String key)
     /*	-	Gets user selected theme based on UI settings
     /*********************************************************************************************/
    public Themes getSelectedTheme(String key) {
    	// Values that match none of the size resources, including an empty string, fall back to
    	// MEDIUM_TEXT. The xlarge value maps to HUGE_TEXT and the verylarge value to X_HUGE_TEXT.
    	Themes themeEnum = Themes.MEDIUM_TEXT;

        if (key.equals(this.getResources().getString(R.string.settings_size_small_value))) {
        	themeEnum = Themes.SMALL_TEXT;
        }
        else if (key.equals(this.getResources().getString(R.string.settings_size_medium_value))) {
        	themeEnum = Themes.MEDIUM_TEXT;
        }
        else if (key.equals(this.getResources().getString(R.string.settings_size_large_value))) {
        	themeEnum = Themes.LARGE_TEXT;
        }
        else if (key.equals(this.getResources().getString(R.string.settings_size_xlarge_value))) {
        	themeEnum =  Themes.HUGE_TEXT;
        }
        else if (key.equals(this.getResources().getString(R.string.settings_size_verylarge_value))) {
        	themeEnum = Themes.X_HUGE_TEXT;
        }

        return themeEnum;
    }

    /*********************************************************************************************/
    /* private void setPreferenceSummary(int keyRes)
     /*  -	Sets Summary text for preference
     /*********************************************************************************************/
    private void setPreferenceSummary(int keyRes) {
        Preference targetPref = this.findPreference(this.getResources().getString(keyRes));

        if(targetPref != null) {
            // The row's current summary serves as the fallback when the store has no value yet.
            // For example, stored "CELSIUS" is shown as "Celsius".
            String defaultSummary = targetPref.getSummary().toString();
            String summary = sharedPref.getString(this.getResources().getString(keyRes), defaultSummary);

            targetPref.setSummary(formatSummary(summary));
        }
    }

    /*********************************************************************************************/
    /* private String formatSummary(String key)
     /*  -	formats summary string for preference
     /*********************************************************************************************/
    private String formatSummary(String key) {
        // Capitalises the first character and lowercases the rest. "fahrenheit" becomes
        // "Fahrenheit", "DEV" becomes "Dev", "x" becomes "X", and null or empty input gives an
        // empty string.
        String tempString = "";

        if ((key != null) && (key.length() > 0)) {
            tempString += key.substring(0,1).toUpperCase();
            if (key.length() > 1) {
                tempString += key.substring(1, key.length()).toLowerCase();
            }
        }

        return tempString;
    }

    /*********************************************************************************************/
    /* private void setUrl(String pref, String url)
     /*********************************************************************************************/
    private void setUrl(String pref, String url) {
        // A null URL leaves the row's existing intent untouched.
        if (url != null) {
            this.findPreference(pref).getIntent().setData(Uri.parse(url));
        }
    }

    /*********************************************************************************************/
    /* public interface HeaderUpdateListener
     /*	-	Interface for updating header summary
     /*********************************************************************************************/
    public interface HeaderUpdateListener {
        /**
         * Called with the changed key for every shared-preference write seen while the fragment is
         * resumed.
         */
        public void updateHeaderSummary(String key);
    };

    private boolean isAccountManagementScreen(){
        // True only for the account page; a null header gives false.
        return this.header != null && this.header == PrefHeadersEnum.ACCOUNT_MANAGEMENT;
    }

    private void addAccountManagementPreference(
            final AccountManagementPrefEnum accountManagementPrefEnum,
            Context context){
        // Turns the enum row into a Preference and adds it with its PreferencesEnum, so clicks go
        // through the same analytics and dispatch as inflated rows.
        this.addPreference(
                accountManagementPrefEnum.toPreference(context),
                accountManagementPrefEnum.getPrefEnum());
    }

    private void addPreference(
            Preference pref,
            final FragmentSettings.PreferencesEnum prefEnum){
        // Adds the row only when the screen exists and no row with that key is present, which
        // keeps repeated rebuilds from creating duplicates. The click listener is attached here
        // because the loop in onCreate ran before these rows existed.
        if(this.getPreferenceScreen() != null && this.getPreferenceScreen().findPreference(pref.getKey()) == null){
            pref.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        return resolvePreferenceClick(
                                preference, prefEnum,
                                    FragmentSettings.this.getActivity()
                                .getApplicationContext());
                    }
                });
            this.getPreferenceScreen().addPreference(pref);
        }
    }

    private void removePreference(String prefKey){
        // Clears the click listener before taking the row off the screen. A key with no row is
        // ignored.
        if(this.getPreferenceScreen() != null && this.getPreferenceScreen().findPreference(prefKey) != null){
            Preference pref = this.getPreferenceScreen().findPreference(prefKey);
            pref.setOnPreferenceClickListener(null);
            this.getPreferenceScreen().removePreference(pref);
        }
    }

    /**
     * Returns the header's index in enum declaration order, for example 5 for TEST_OPTIONS_HEADER.
     * A null header gives 0, the same as NOTIFICATIONS.
     */
    public int getSelectedHeaderPosition() {
        int position = 0;
        if (this.header != null) {
            position = PrefHeadersEnum.getPreferenceHeaderPosition(this.header);
        }
        return position;
    }

    /**
     * Describes each dynamic account row: its key, title and order resources, plus the
     * PreferencesEnum entry whose key resource matches. The matching key lets
     * resolveRoutineForPreference route the row's clicks.
     */
    private enum AccountManagementPrefEnum {
        LOGIN(
                R.string.preference_key_account_management_login,
                R.string.settings_account_management_login,
                R.integer.preference_order_account_management_login,
                PreferencesEnum.ACCOUNT_MANAGEMENT_LOGIN),
        LOGOUT(
                R.string.preference_key_account_management_logout,
                R.string.settings_account_management_logout,
                R.integer.preference_order_account_management_logout,
                PreferencesEnum.ACCOUNT_MANAGEMENT_LOGOUT),
        SUBSCRIBE(
                R.string.preference_key_account_management_subscribe,
                R.string.settings_account_management_subscribe,
                R.integer.preference_order_account_management_subscribe,
                PreferencesEnum.ACCOUNT_MANAGEMENT_SUBSCRIBE),
        UNSUBSCRIBE(
                R.string.preference_key_account_management_unsubscribe,
                R.string.settings_account_management_unsubscribe,
                R.integer.preference_order_account_management_unsubcribe,
                PreferencesEnum.ACCOUNT_MANAGEMENT_UNSUBSCRIBE),
        CREATE_ACCOUNT(
                R.string.preference_key_account_management_create_account,
                R.string.settings_account_management_create_account,
                R.integer.preference_order_account_management_create_account,
                PreferencesEnum.ACCOUNT_MANAGEMENT_CREATE_ACCOUNT),
        ACTIVATE_ACCOUNT(
                R.string.preference_key_account_management_activate_account,
                R.string.settings_account_management_activate_account,
                R.integer.preference_order_account_management_activate_account,
                PreferencesEnum.ACCOUNT_MANAGEMENT_ACTIVATE_ACCOUNT);

        private final int prefKeyResId;
        private final int prefTitleResId;
        private final int prefOrderResId;
        private final PreferencesEnum prefEnum;

        private AccountManagementPrefEnum(
                int prefKeyResId,
                int prefTitleResId,
                int prefOrderResId,
                PreferencesEnum prefEnum){
            this.prefKeyResId = prefKeyResId;
            this.prefTitleResId = prefTitleResId;
            this.prefOrderResId = prefOrderResId;
            this.prefEnum = prefEnum;
        }

        public int getPrefKeyResId(){
            return this.prefKeyResId;
        }

        public int getPrefTitleResId(){
            return this.prefTitleResId;
        }

        public int getPrefOrderResId() { return this.prefOrderResId; }

        public String getPrefKey(Context context){
            return context.getResources().getString(this.prefKeyResId);
        }

        public String getPrefTitle(Context context){
            return context.getResources().getString(this.prefTitleResId);
        }

        public int getPrefOrder(Context context) {
            return context.getResources().getInteger(this.prefOrderResId);
        }

        public PreferencesEnum getPrefEnum(){
            return this.prefEnum;
        }

        /**
         * Builds a selectable row whose order comes from an integer resource, so it sits in a
         * fixed position among the account rows whenever it is added.
         */
        public Preference toPreference(Context context){
            Preference pref = new Preference(context);
            pref.setKey(this.getPrefKey(context));
            pref.setTitle(this.getPrefTitle(context));
            pref.setOrder(getPrefOrder(context));
            pref.setSelectable(true);
            return pref;
        }
    }


    /**
     * Maps each page tag to its XML resource. QUIET_TIME and WEAR are also appended as sections of
     * the notifications page in onCreate.
     */
    public enum PrefHeadersEnum {
        NOTIFICATIONS ("notifications", R.xml.preferences_notifications),
        USER_PREFERENCES ("user_preferences", R.xml.preferences_user_preferences),
        APPLICATION_SUPPORT ("application_support", R.xml.preferences_application_support),
        SHARE_HEADER ("share", R.xml.preferences_share_app),
        ABOUT_HEADER ("about", R.xml.preferences_about_app),
        TEST_OPTIONS_HEADER("test_options", R.xml.preferences_test_options),
        QUIET_TIME ("quiet_time", R.xml.preferences_quiet_time),
        WEAR ("wear", R.xml.preferences_wear_notifications),
        ACCOUNT_MANAGEMENT ("account_management", R.xml.preferences_account_management);

        private final String headerTag;
        private final int xmlResId;

        private PrefHeadersEnum(String headerTag, int xmlResId) {
            this.headerTag = headerTag;
            this.xmlResId = xmlResId;
        }

        public String getHeaderTag() {
            return this.headerTag;
        }

        public int getXmlResId() {
            return this.xmlResId;
        }

        /**
         * Linear search over the header tags. An unknown or null tag returns null.
         */
        public static PrefHeadersEnum getPreferenceHeaderByTag(String headerTag) {
            for (PrefHeadersEnum phe : PrefHeadersEnum.values()) {
                if (phe.getHeaderTag().equals(headerTag)) {
                    return phe;
                }
            }
            return null;
        }

        /**
         * Counts up through the values until the header is found. When there is no match, position
         * stays 0.
         */
        public static int getPreferenceHeaderPosition(PrefHeadersEnum header) {
            int index = 0;
            int position = 0;
            for (PrefHeadersEnum item : PrefHeadersEnum.values()) {
                if (item == header) {
                    position = index;
                    break;
                }
                index++;
            }
            return position;
        }
    }

    /**
     * Links each known row key to its analytics settings. Click-time tracking uses
     * isPageAnalyticsApplied and isOmnitureApplied, while change-time tracking in
     * onSharedPreferenceChanged reads getOmnitureKey directly, whatever the flag.
     */
    public enum PreferencesEnum {
        /**
         * The tracker flag is false, so clicks are not tracked, but the key "quiettime" is still
         * used when the switch value changes.
         */
        QUIET_SET_TIME_PREF_KEY (R.string.preference_key_quiet_set_time, "", false, "quiettime", false),
        QUIET_FROM_TIME_PREF_KEY (R.string.preference_key_quiet_from_time),
        QUIET_TO_TIME_PREF_KEY (R.string.preference_key_quiet_to_time),
        OFFLINE_READING_PREF_KEY (R.string.preference_key_offline_reading),
        SAVED_ARTICLES_PREF_KEY (R.string.preference_key_saved_articles),
        /**
         * A click sends page analytics, and a stored change sends the tracker action through
         * onSharedPreferenceChanged.
         */
        TEXT_SIZE_PREF_KEY (R.string.preference_key_text_size, "changetextsize", true, "changetextsize", false),
        TEMPERATURE_UNIT_PREF_KEY (R.string.preference_key_temperature_unit, "changetempunit", true, "changetempunit", false),
        /**
         * These support rows send only the tracker action, and only when clicked.
         */
        EMAIL_SUPPORT_PREF_KEY (R.string.preference_key_email_support, "", false, "emailsupport", true),
        TWITTER_SUPPORT_PREF_KEY (R.string.preference_key_twitter_support, "", false, "twittersupport", true),
        REVIEW_APP_PREF_KEY (R.string.preference_key_review_app),
        SHARE_APP_PREF_KEY (R.string.preference_key_share_app),
        /**
         * The page-analytics flag is set with an empty key, so a click calls trackSettings with an
         * empty string.
         */
        ABOUT_PREF_KEY (R.string.preference_key_about, "", true),
        PRIVACY_NOTICE_PREF_KEY (R.string.preference_key_privacy_notice, "", true),
        CALIFORNIA_PRIVACY_NOTICE_PREF_KEY (R.string.preference_key_california_privacy_notice, "", true),
        AD_CHOICES_PREF_KEY (R.string.preference_key_ad_choices, "", true),
        TERMS_OF_SERVICE_PREF_KEY (R.string.preference_key_terms_of_service, "", true),
        API_ENVIRONMENT_PREF_KEY (R.string.preference_key_api_environment),
        WHITE_BOX_FEEDS_PREF_KEY (R.string.preference_key_white_box_feeds),
        ACCOUNT_MANAGEMENT_LOGIN (R.string.preference_key_account_management_login),
        ACCOUNT_MANAGEMENT_LOGOUT (R.string.preference_key_account_management_logout),
        ACCOUNT_MANAGEMENT_SUBSCRIBE (R.string.preference_key_account_management_subscribe),
        ACCOUNT_MANAGEMENT_UNSUBSCRIBE (R.string.preference_key_account_management_unsubscribe),
        ACCOUNT_MANAGEMENT_CREATE_ACCOUNT (R.string.preference_key_account_management_create_account),
        ACCOUNT_MANAGEMENT_ACTIVATE_ACCOUNT(R.string.preference_key_account_management_activate_account),
        WEAR_NOTIFICATION_PREF(R.string.preference_key_trending_stories_notifications),
        WEAR_NOTIFICATION_MORNING_PREF(R.string.preference_key_morning_trending_stories_notifications_time),
        WEAR_NOTIFICATION_EVENING_PREF(R.string.preference_key_afternoon_trending_stories_notifications_time);

        private final int prefKeyResId;
        private final String analyticsKey;
        private final boolean isPageAnalyticsApplied;
        private final String omnitureKey;
        private final boolean isOmnitureApplied;

        /**
         * Full form, used where both analytics systems carry keys.
         */
        private PreferencesEnum (int prefKeyResId,
                String analyticsKey,
                boolean isPageAnalyticsApplied,
                String omnitureKey,
                boolean isOmnitureApplied) {
            this.prefKeyResId = prefKeyResId;
            this.analyticsKey = analyticsKey;
            this.isPageAnalyticsApplied = isPageAnalyticsApplied;
            this.omnitureKey = omnitureKey;
            this.isOmnitureApplied = isOmnitureApplied;
        }

        /**
         * Page-analytics-only form; the tracker key is empty and its flag is false.
         */
        private PreferencesEnum (int prefKeyResId,
                String analyticsKey,
                boolean isPageAnalyticsApplied) {
            this.prefKeyResId = prefKeyResId;
            this.analyticsKey = analyticsKey;
            this.isPageAnalyticsApplied = isPageAnalyticsApplied;
            this.omnitureKey = "";
            this.isOmnitureApplied = false;
        }

        /**
         * Key-only form; both analytics keys are empty and both flags are false, so clicks just
         * dispatch.
         */
        private PreferencesEnum (int prefKeyResId) {
            this.prefKeyResId = prefKeyResId;
            this.analyticsKey = "";
            this.isPageAnalyticsApplied = false;
            this.omnitureKey = "";
            this.isOmnitureApplied = false;
        }

        public int getPrefKeyResId() {
            return this.prefKeyResId;
        }

        public String getAnalyticsKey() {
            return this.analyticsKey;
        }

        public boolean isPageAnalyticsApplied() {
            return this.isPageAnalyticsApplied;
        }

        public String getOmnitureKey() {
            return this.omnitureKey;
        }

        public boolean isOmnitureApplied() {
            return this.isOmnitureApplied;
        }
    }
}
