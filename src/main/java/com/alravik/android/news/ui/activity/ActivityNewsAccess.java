package com.alravik.android.news.ui.activity;

/**
 * The front as deep links and the widget open it: ActivityDeepLink names a section's front,
 * a widget tap names the top headlines and the story to open (ARTICLE_SELECTED, ARTICLE_ID).
 * BaseActivity reads their extras and ActivityNews opens the story; NavigationActivity's start
 * applies the content-access check to the module.
 */
public class ActivityNewsAccess extends ActivityNews {
}
