/*
 * Bridges the app's configured alert tags and the push library's tag set. Toggling an alert adds
 * or removes its internal name from the push tags and records an analytics action. It then enables
 * push only if some configured alert preference is stored as on. Other helpers add fixed system
 * tags and build an analytics string describing which alerts are subscribed.
 */
package com.alravik.android.news.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.alravik.android.analytics.OmnitureTracker;
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;
import com.alravik.android.news.entities.appconfig.AlertTag;
import com.urbanairship.UAirship;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AlertsHelper {

	public UAirship airship;
	public static final String SEGMENTABLE_TAG = "segmentable";

	public AlertsHelper() {
		// The static helpers call UAirship.shared() themselves and do not use this field.
		airship = UAirship.shared();
	}

	public static void toggleTag(AlertTag alertTag, boolean on, Context context) {
		SharedPreferences sharedPref = PreferencesSynchKeeper.getSharedPreferences(context);

		Set<String> tags = UAirship.shared().getPushManager().getTags();
		if (tags == null) {
			tags = new HashSet<String>();
		}

		String state = "on";
		if (on) {
			tags.add(alertTag.getInternalName());
		} else {
			state = "off";
			tags.remove(alertTag.getInternalName());
		}

		// Turning the default breaking-news tag off, for example, gives "alerts|bn|off".
		String action = "alerts|" + alertTag.getOmnitureName() + "|" + state;
		OmnitureTracker.trackAction(action, null, context);

		boolean atLeastOneTag = false;
		Map<String, ? extends AlertTag> alertsTags = AlertTagsManager.getAllAlertTags(context);
		if (alertsTags == null) {
			alertsTags = Collections.emptyMap();
		}
		for (AlertTag current : alertsTags.values()) {
			// Reads the stored preference of every configured tag, defaulting to false, so push
			// stays off when no alert preference has been saved as on.
			atLeastOneTag = atLeastOneTag || sharedPref.getBoolean(current.getPrefKey(), false);
		}

		if (atLeastOneTag) {
			UAirship.shared().getPushManager().setPushEnabled(atLeastOneTag);
		} else {
			UAirship.shared().getPushManager().setPushEnabled(false);
		}

		// The tags are written back after the push enabled state is set.
		UAirship.shared().getPushManager().setTags(tags);
	}

	public static void setSystemTags() {
		Set<String> tags = UAirship.shared().getPushManager().getTags();
		// Adds the "segmentable" tag and the device model name to whatever tags are already
		// registered.
		tags.add(SEGMENTABLE_TAG);
		tags.add(Build.MODEL);
		UAirship.shared().getPushManager().setTags(tags);
	}

	public static String getAlertsString(Context context) {
		Set<String> allTags = UAirship.shared().getPushManager().getTags();
		String retVal = "";

		Map<String, ? extends AlertTag> alertsTags = AlertTagsManager.getAllAlertTags(context);
		if (alertsTags == null) {
			alertsTags = Collections.emptyMap();
		}
		int i = 1;
		for (AlertTag current : alertsTags.values()) {
			// Because i starts at 1, the separator is skipped only before the first entry; with
			// two tags, the first subscribed with analytics name "bknews" and the second not, the
			// result is "bknews|null", in map iteration order.
			retVal = retVal + (i > 0 ? "" : "|");
			retVal = retVal + (allTags.contains(current.getInternalName()) ? current.getAnalyticsName() : "null");
			i--;
		}

		return retVal;
	}
}
