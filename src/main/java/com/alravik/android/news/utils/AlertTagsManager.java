package com.alravik.android.news.utils;

import android.content.Context;

import com.alravik.android.news.entities.appconfig.AlertTag;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;

import java.util.Map;

/**
 * 
 * Utility class for accessing all existing alert tags for a given application
 * configuration.
 * 
 * 
 */
public class AlertTagsManager {

	/**
	 * 
	 * @param context
	 * @return a Map of all user defined alert tags with prefKey as the key and
	 *         AlertTag as an object
	 */
	public static Map<String, ? extends AlertTag> getAllAlertTags(Context context) {
		// The map is keyed by pref key. Callers below treat a null or empty map as "no tags".
		return ApplicationConfiguration.getAppConfig(context).getAlertTags();
	}

	/**
	 * 
	 * @param prefKey
	 * @param context
	 * @return an AlertTag object corresponding to the prefKey, null if not
	 *         found
	 */
	public static AlertTag getAlertTagByPrefKey(String prefKey, Context context) {

		Map<String, ? extends AlertTag> alertTags = getAllAlertTags(context);
		AlertTag retVal = null;
		// A missing config, an empty map and an unknown key all give null.
		if (null == alertTags || alertTags.isEmpty()) {
			retVal = null;
		} else if (alertTags.containsKey(prefKey)) {
			retVal = alertTags.get(prefKey);
		}
		return retVal;
	}

	/**
	 * 
	 * @param prefKey
	 * @param context
	 * @return true if prefKey corresponds to an alert
	 */
	public static boolean isAlertPrefKey(String prefKey, Context context) {

		boolean retVal = false;
		Map<String, ? extends AlertTag> alertTags = getAllAlertTags(context);
		// False whenever the config has no tags, whatever the key.
		if (null != alertTags && !alertTags.isEmpty() && alertTags.containsKey(prefKey)) {
			retVal = true;
		}
		return retVal;
	}

	/**
	 * 
	 * @param name
	 * @param context
	 * @return an AlertTag corresponding to name, null if not found
	 */
	public static AlertTag getAlertByTagName(String name, Context context) {
		AlertTag retVal = null;
		Map<String, ? extends AlertTag> alertTags = getAllAlertTags(context);

		if (null == alertTags || alertTags.isEmpty()) {
			retVal = null;
		} else {
			// Linear scan over the values. If two tags share an internal name, whichever the map
			// iterates first is returned.
			for (AlertTag tag : alertTags.values()) {
				if (tag.getInternalName().equals(name)) {
					retVal = tag;
					break;
				}
			}

		}

		return retVal;
	}

	/**
	 * 
	 * @param context
	 * @return an AlertTag object corresponding to the breaking news pref key
	 *         in the application configuration. If breaking news is not found
	 *         there then a default instance of Breaking news is returned;
	 */
	public static AlertTag getBreakingNewsAlertTag(Context context) {

		AlertTag retVal = null;
		Map<String, ? extends AlertTag> alertTags = getAllAlertTags(context);

		// Never returns null. It falls back to the built-in default when the config has no entry
		// under the default pref key.
		if (null == alertTags || alertTags.isEmpty() || !alertTags.containsKey(BreakingNewsAlertTag.getInstance().getPrefKey())) {
			retVal = BreakingNewsAlertTag.getInstance();
		} else {
			retVal = alertTags.get(BreakingNewsAlertTag.getInstance().getPrefKey());
		}

		return retVal;
	}

	/**
	 * 
	 * Defines the default breaking news tag.
	 * 
	 * 
	 */
	public static class BreakingNewsAlertTag implements AlertTag {

		private static final String PREF_KEY = "Preferences.BREAKING_NEWS_PREF";
		private static final String NAME = "BREAKING NEWS";
		private static final String SUMMARY = "Breaking News";
		private static final String INTERNAL_NAME = "breaking_news";
		private static final String OMNITURE_NAME = "bn";
		private static final String ANALYTICS_NAME = "bknews";

		private static BreakingNewsAlertTag breakingNewsAlertTag = null;

		/**
		 * Created on first call and reused after that.
		 */
		public static BreakingNewsAlertTag getInstance() {
			if (null == breakingNewsAlertTag) {
				breakingNewsAlertTag = new BreakingNewsAlertTag();
			}

			return breakingNewsAlertTag;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.alravik.android.news.entities.appconfig.AlertTag#getPrefKey()
		 */
		@Override
		public String getPrefKey() {
			return PREF_KEY;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.alravik.android.news.entities.appconfig.AlertTag#getName()
		 */
		@Override
		public String getName() {
			return NAME;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.alravik.android.news.entities.appconfig.AlertTag#getSummary()
		 */
		@Override
		public String getSummary() {
			return SUMMARY;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.alravik.android.news.entities.appconfig.AlertTag#getInternalName()
		 */
		@Override
		public String getInternalName() {
			return INTERNAL_NAME;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.alravik.android.news.entities.appconfig.AlertTag#getOmnitureName()
		 */
		@Override
		public String getOmnitureName() {
			return OMNITURE_NAME;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.alravik.android.news.entities.appconfig.AlertTag#getAnalyticsName()
		 */
		@Override
		public String getAnalyticsName() {
			return ANALYTICS_NAME;
		}

	}
}
