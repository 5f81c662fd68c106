// Stand-in for the Urban Airship SDK (com.urbanairship.push.PushManager).
// Keeps the tags, push and user-notification switches and quiet time it is given in its own
// preferences file, so they read back as set; nothing is registered with a push service.
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class PushManager {
	private static final String PUSH_ENABLED = "push_enabled";
	private static final String USER_NOTIFICATIONS_ENABLED = "user_notifications_enabled";
	private static final String TAGS = "tags";
	private static final String QUIET_TIME_ENABLED = "quiet_time_enabled";
	private static final String QUIET_TIME_START = "quiet_time_start";
	private static final String QUIET_TIME_END = "quiet_time_end";

	private final SharedPreferences prefs;

	public PushManager(Context context) {
		prefs = context.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);
	}

	public boolean isPushEnabled() {
		return prefs.getBoolean(PUSH_ENABLED, false);
	}

	public void setPushEnabled(boolean enabled) {
		prefs.edit().putBoolean(PUSH_ENABLED, enabled).apply();
	}

	public void setUserNotificationsEnabled(boolean enabled) {
		prefs.edit().putBoolean(USER_NOTIFICATIONS_ENABLED, enabled).apply();
	}

	/** A copy: changes to it take effect only through setTags. */
	public Set<String> getTags() {
		return new HashSet<String>(prefs.getStringSet(TAGS, new HashSet<String>()));
	}

	public void setTags(Set<String> tags) {
		prefs.edit().putStringSet(TAGS, new HashSet<String>(tags)).apply();
	}

	public boolean isQuietTimeEnabled() {
		return prefs.getBoolean(QUIET_TIME_ENABLED, false);
	}

	public void setQuietTimeEnabled(boolean enabled) {
		prefs.edit().putBoolean(QUIET_TIME_ENABLED, enabled).apply();
	}

	/** Null until an interval has been set. */
	public Date[] getQuietTimeInterval() {
		if (!prefs.contains(QUIET_TIME_START) || !prefs.contains(QUIET_TIME_END)) {
			return null;
		}
		return new Date[] { new Date(prefs.getLong(QUIET_TIME_START, 0)), new Date(prefs.getLong(QUIET_TIME_END, 0)) };
	}

	public void setQuietTimeInterval(Date start, Date end) {
		prefs.edit().putLong(QUIET_TIME_START, start.getTime()).putLong(QUIET_TIME_END, end.getTime()).apply();
	}
}
