package com.alravik.android.news.staticvalues;

/**
 * How an activity handles the action bar's up (home) button; BaseActivity.onUp switches on it.
 */
public enum ActivityUpBehavior {
    /** Up opens the navigation drawer (NavigationActivity's drawer toggle takes the tap). */
    MAIN_NAV,
    /** Up acts as back. */
    BACK,
    /** Up opens the settings and closes this activity. */
    SETTINGS,
    /** Up calls the activity's onUpCustom. */
    CUSTOM
}
