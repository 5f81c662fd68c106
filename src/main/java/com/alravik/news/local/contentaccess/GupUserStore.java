package com.alravik.news.local.contentaccess;

import android.content.Context;
import android.content.SharedPreferences;

import com.alravik.android.content.gup.GupContent;
import com.alravik.android.content.gup.entities.GupUser;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

/**
 * Keeps the GUP credentials, anonymous id, cached access flag with its timestamp, and the user
 * JSON in private SharedPreferences named prefName.
 */
public class GupUserStore {
	/**
	 * Keys are prefixed with the class's simple name, so renaming the class would orphan values
	 * that are already stored.
	 */
	private static final String PREF_TAG_SESSION_KEY = GupUserStore.class.getSimpleName() + "sessionKey";
	private static final String PREF_TAG_AUTO_LOGIN_KEY = GupUserStore.class.getSimpleName() + "autoLoginKey";
	private static final String PREF_TAG_ANON_ID = GupUserStore.class.getSimpleName() + "anonymousId";
	private static final String PREF_TAG_HAS_GUP_ACCESS = GupUserStore.class.getSimpleName() + "getGupAccessState";
	private static final String PREF_TAG_HAS_GUP_ACCESS_EPOCH = GupUserStore.class.getSimpleName() + "hasGupAccessTimeEpoch";
	private static final String PREF_TAG_USER_DATA = GupUserStore.class.getSimpleName() + "userData";

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, which is 24 hours; the product still fits in an int.
	 */
	private static final long DEFAULT_VALIDITY_TIME = 1000 * 60 * 60 * 24;
	private static final String GUP_PREF_NAME = "gup";

	private Context applicationContext;
	private String prefName;
	private long userHasAccessCacheTime;

	public GupUserStore(final Context context) {
		// The application context is kept instead of the caller's, so the store does not hold on
		// to an Activity.
		this.applicationContext = context.getApplicationContext();
		this.prefName = GUP_PREF_NAME;
		this.userHasAccessCacheTime = DEFAULT_VALIDITY_TIME;
	}

	public GupUserStore(final Context context, final String name, final long hasAccessValidityTime) {
		this.applicationContext = context.getApplicationContext();
		this.prefName = name;
		this.userHasAccessCacheTime = hasAccessValidityTime;
	}

	// INTERFACE METHODS ------------------------------------------------------------------------------------------------------------------

	/**
	 * Save the parameters that are obtained from a successful GUP authentication. This is done so a silent re-authentication can occur without
	 * having to log in again.
	 * 
	 * @param autoLoginToken
	 * @param sessionKey
	 */
	public void saveUserLoginData(final String autoLoginToken, final String sessionKey) {
		final SharedPreferences prefs = this.applicationContext.getSharedPreferences(this.prefName, 0);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_TAG_AUTO_LOGIN_KEY, autoLoginToken);
		editor.putString(PREF_TAG_SESSION_KEY, sessionKey);
		editor.commit();
		// Written as a separate commit. It sets the access flag and restarts its validity window.
		saveUserHasAccess(true);
	}

	public void saveUserAnonymousId(final String anonymousId) {
		final SharedPreferences prefs = this.applicationContext.getSharedPreferences(this.prefName, 0);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_TAG_ANON_ID, anonymousId);
		editor.commit();
		// The flag is set here too, but loadUserHasAccess still returns false unless a login key
		// is stored.
		saveUserHasAccess(true);
	}

	public void deleteUserLoginData() {
		final SharedPreferences prefs = this.applicationContext.getSharedPreferences(this.prefName, 0);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.remove(PREF_TAG_ANON_ID);
		editor.remove(PREF_TAG_AUTO_LOGIN_KEY);
		editor.remove(PREF_TAG_SESSION_KEY);
		// Commits its own edit first, so the flag is false before the key removals are committed.
		saveUserHasAccess(false);
		editor.commit();
	}

	// GETTERS AND SETTERS ----------------------------------------------------------------------------------------------------------------

	public String loadAnonymousId() {
		return GupUserStore.loadAnonymousId(this.applicationContext, this.prefName);
	}

	public static String loadAnonymousId(final Context context, final String prefName) {
		final SharedPreferences prefs = context.getSharedPreferences(prefName, 0);
		return prefs.getString(PREF_TAG_ANON_ID, null);
	}

	public String loadAutoLoginKey() {
		return GupUserStore.loadAutoLoginKey(this.applicationContext, this.prefName);
	}

	public static String loadAutoLoginKey(final Context context, final String prefName) {
		final SharedPreferences prefs = context.getSharedPreferences(prefName, 0);
		return prefs.getString(PREF_TAG_AUTO_LOGIN_KEY, null);
	}

	public String loadSessionKey() {
		return GupUserStore.loadSessionKey(this.applicationContext, this.prefName);
	}

	public static String loadSessionKey(final Context context, final String prefName) {
		final SharedPreferences prefs = context.getSharedPreferences(prefName, 0);
		return prefs.getString(PREF_TAG_SESSION_KEY, null);
	}

	public void saveUserHasAccess(final boolean hasAccess) {
		final SharedPreferences prefs = this.applicationContext.getSharedPreferences(this.prefName, 0);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREF_TAG_HAS_GUP_ACCESS, hasAccess);
		editor.putLong(PREF_TAG_HAS_GUP_ACCESS_EPOCH, System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * Returns whether the client has GUP access based on the cached result. This is only true if login credentials are stored, the cached
	 * access state is true and the cache has not expired.
	 * 
	 * @return true if the cached state grants GUP access
	 */
	public boolean loadUserHasAccess() {
		return GupUserStore.loadUserHasAccess(this.applicationContext, this.prefName, this.userHasAccessCacheTime);
	}

	/**
	 * Returns whether the client has GUP access based on the cached result. This is only true if login credentials are stored, the cached
	 * access state is true and the cache has not expired.
	 * 
	 * @param context
	 * @param prefName
	 * @param hasAccessValidityTime
	 * @return true if the cached state grants GUP access
	 */
	public static boolean loadUserHasAccess(final Context context, final String prefName, final long hasAccessValidityTime) {
		// With no stored key, the result is false whatever the cached flag says.
		boolean hasAccess = false;
		final SharedPreferences prefs = context.getSharedPreferences(prefName, 0);
		// Even if the saved preference has true set, only return that if we have login credentials
		if (loadAutoLoginKey(context, prefName) != null || loadSessionKey(context, prefName) != null) {
			if (prefs.getBoolean(PREF_TAG_HAS_GUP_ACCESS, false) && isUserHasAccessCacheValid(context, prefName, hasAccessValidityTime)) {
				hasAccess = true;
			} else {
				hasAccess = false;
			}
		}
		return hasAccess;
	}

	/**
	 * Returns true if the time is now before the expiration of the cached getGupAccessState
	 */
	public boolean isUserHasAccessCacheValid() {
		return GupUserStore.isUserHasAccessCacheValid(this.applicationContext, this.prefName, this.userHasAccessCacheTime);
	}

	/**
	 * Returns true if the time is now before the expiration of the cached getGupAccessState
	 */
	public static boolean isUserHasAccessCacheValid(final Context context, final String prefName, final long userHasAccessCacheTime) {
		final SharedPreferences prefs = context.getSharedPreferences(prefName, 0);
		// When no check time is stored it defaults to 0, which reads as expired for any realistic
		// validity time.
		final long gupAccessCheckDate = prefs.getLong(PREF_TAG_HAS_GUP_ACCESS_EPOCH, 0);
		// The boundary is inclusive: saved at 1,000 with 86,400,000 ms validity, the cache is
		// valid through 86,401,000. A validity near Long.MAX_VALUE overflows the sum and reads as
		// expired.
		return gupAccessCheckDate + userHasAccessCacheTime >= System.currentTimeMillis();
	}

	/**
	 * After this, loadUserHasAccess returns false until saveUserHasAccess runs again.
	 */
	public void deleteUserHasAccess() {
		final SharedPreferences prefs = this.applicationContext.getSharedPreferences(this.prefName, 0);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.remove(PREF_TAG_HAS_GUP_ACCESS);
		editor.remove(PREF_TAG_HAS_GUP_ACCESS_EPOCH);
		editor.commit();
	}

	public void saveUserData(final String json) {
		final SharedPreferences prefs = this.applicationContext.getSharedPreferences(this.prefName, 0);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_TAG_USER_DATA, json);
		editor.commit();
	}

	public String loadUserData() {
		final SharedPreferences prefs = this.applicationContext.getSharedPreferences(this.prefName, 0);
		return prefs.getString(PREF_TAG_USER_DATA, null);
	}

	/**
	 * Returns null when no JSON is stored. Otherwise it returns whatever
	 * GupContent.deserializeGupUser produces.
	 */
	public GupUser getUserData() {
		GupUser user = null;
		final String json = loadUserData();
		if (json != null) {
			try {
				user = GupContent.deserializeGupUser(new ByteArrayInputStream(json.getBytes("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				// unlikely, if ever
			}
		}
		return user;
	}

	public void deleteUserData() {
		final SharedPreferences prefs = this.applicationContext.getSharedPreferences(this.prefName, 0);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.remove(PREF_TAG_USER_DATA);
		editor.commit();
	}

}
