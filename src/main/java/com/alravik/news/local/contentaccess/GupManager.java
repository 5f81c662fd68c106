package com.alravik.news.local.contentaccess;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.RawRequest;
import com.alravik.android.content.gup.GupContent;
import com.alravik.android.content.gup.entities.GupUser;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Drives the GUP login in a WebView, builds GUP URLs from the credentials held in GupUserStore,
 * and stores the login results and user data that come back.
 */
public class GupManager {
	// FIELDS ------------------------------------------------------------------------------------------------------------------------------------

	private static final String LOG_TAG = GupManager.class.getSimpleName();

	/**
	 * Response message : Authenticated and successfully logged in
	 */
	public static final int GUP_AUTH_SUCCESS = 0;
	/**
	 * Response message : User cancelled during authentication flow
	 */
	public static final int GUP_AUTH_CANCEL = 1;
	/**
	 * Response message : Method selection selected. The caller should hide any web views used for prior authentication and display an
	 * alternate method
	 */
	public static final int GUP_AUTH_METHOD_SELECT = 2;
	/**
	 * Response message : User is authenticated via basic methods. No method selection has occurred and no user verification has occurred at
	 * this point. If the view is available, the caller should load the URL
	 * <p>
	 * The callback string is "app://login-authenticated" if you need to use this string for some reason
	 */
	private static final int GUP_AUTH_AUTHENTICATED = 3;
	/**
	 * Response message : User was logged out
	 */
	public static final int GUP_AUTH_LOGOUT = 4;

	private static final String GUP_FIELD_METHOD = "[METHOD]";
	private static final String GUP_SUCCESS_CALLBACK = "app://login-success/";
	private static final String GUP_CANCEL_CALLBACK = "app://login-cancel/";
	private static final String GUP_METHOD_SELECT_CALLBACK = "app://method-select";
	private static final String GUP_AUTHENTICATED_CALLBACK = "app://login-authenticated/";
	private static final String GUP_USER_DATA_URL_SUFFIX = "user/";
	private static final String GUP_LOGOUT_URL_SUFFIX = "user/logout/";
	/**
	 * This suffix already carries a '?', so startGupWebViewFlow joins every further parameter with
	 * '&'.
	 */
	private static final String GUP_LOGIN_URL_SUFFIX = "authenticate/"
	                                                   + "?authenticated-url=" + GUP_AUTHENTICATED_CALLBACK
	                                                   + "&success-url=" + GUP_SUCCESS_CALLBACK //
	                                                   + "&cancel-url=" + GUP_CANCEL_CALLBACK;

	/*
	 * Used by the AppWebViewClient during the GUP flow to handle URL transitions
	 */
	private static final String[] GUP_MESSAGES = { GUP_SUCCESS_CALLBACK, GUP_CANCEL_CALLBACK, GUP_METHOD_SELECT_CALLBACK,
	                                               GUP_AUTHENTICATED_CALLBACK };

	private static final String PARAM_KEY_GUP_SESSION_KEY = "session-key";
	private static final String PARAM_KEY_GUP_AUTO_LOGIN = "auto-login-token";
	private static final String PARAM_KEY_GUP_CONTINUE_URL = "continue-url";

	/**
	 * Used only for the web login flow; user data, anonymous user and logout requests all go to
	 * gupUserBaseUrl.
	 */
	private String gupLoginBaseUrl;
	private String gupUserBaseUrl;
	/**
	 * Set by startGupWebViewFlow and cleared by endFlows; handleBack only works while it is set.
	 */
	private WebView webView;
	private GupUserStore userStore;

	// INITIALIZATION ---------------------------------------------------------------------------------------------------------------------

	/**
	 * Initialize a GupManager
	 */
	public GupManager(final Context context, final String gupLoginBaseUrl, final String gupUserBaseUrl) {
		this.gupLoginBaseUrl = gupLoginBaseUrl;
		this.gupUserBaseUrl = gupUserBaseUrl;
		this.userStore = new GupUserStore(context);
	}

	/**
	 * Initialize a GupManager, providing a user storage implementation
	 */
	public GupManager(final String gupLoginBaseUrl, final String gupUserBaseUrl, final GupUserStore gupStorage) {
		this.gupLoginBaseUrl = gupLoginBaseUrl;
		this.gupUserBaseUrl = gupUserBaseUrl;
		this.userStore = gupStorage;
	}

	// HELPERS ----------------------------------------------------------------------------------------------------------------------------

	private static String appendGupParams(final String baseUrl, final GupUserStore userStore) {
		final String anonymousId = userStore.loadAnonymousId();
		final String sessionKey = userStore.loadSessionKey();
		final String autoLoginKey = userStore.loadAutoLoginKey();
		if (sessionKey != null || autoLoginKey != null) {
			final StringBuilder paramsStringBuilder = new StringBuilder(baseUrl);
			// Assumes baseUrl has no query yet, so the first parameter opens it with '?'.
			boolean hasParameters = false;
			if (sessionKey != null) {
				paramsStringBuilder.append(hasParameters ? '&' : '?').append(PARAM_KEY_GUP_SESSION_KEY).append('=').append(sessionKey);
				hasParameters = true;
			}
			if (autoLoginKey != null) {
				paramsStringBuilder.append(hasParameters ? '&' : '?').append(PARAM_KEY_GUP_AUTO_LOGIN).append('=').append(autoLoginKey);
				hasParameters = true;
			}
			if (anonymousId != null) {
				paramsStringBuilder.append(hasParameters ? '&' : '?').append("anonymous-id").append('=')
				                   .append(anonymousId);
			}
			return paramsStringBuilder.toString();
		} else {
			return null;
		}
	}

	/**
	 * Never returns null: with no stored anonymous id the base URL comes back unchanged. The id
	 * always opens the query with '?'.
	 */
	private static String appendAnonymousId(final String baseUrl, final GupUserStore userStore) {
		String url = baseUrl;
		final String anonymousId = userStore.loadAnonymousId();
		final StringBuilder paramsStringBuilder = new StringBuilder(baseUrl);
		if (anonymousId != null) {
			paramsStringBuilder.append('?').append("anonymous-id").append('=').append(anonymousId);
			url = paramsStringBuilder.toString();
		}
		return url;
	}

	// INTERFACE METHODS ------------------------------------------------------------------------------------------------------------------

	/**
	 * Constructs the url to the GUP endpoint to retrieve the current user's data. it populates the {@link #PARAM_KEY_GUP_SESSION_KEY} and
	 * {@link #PARAM_KEY_GUP_AUTO_LOGIN} parameters.
	 */
	public static String getGupUserDataUrl(final String gupLoginBaseUrl, final GupUserStore userStore) {
		// May return null when nothing is stored; requestUserData reports that as "Not logged in".
		return appendGupParams(gupLoginBaseUrl.replace(GUP_FIELD_METHOD, GUP_USER_DATA_URL_SUFFIX), userStore);
	}

	/**
	 * Constructs the url to the GUP endpoint to retrieve the current anonymous user's data. it populates the "anonymous-id" parameter.
	 */
	public static String getGupAnonymousUserDataUrl(final String gupLoginBaseUrl, final GupUserStore userStore) {
		return appendAnonymousId(gupLoginBaseUrl.replace(GUP_FIELD_METHOD, GUP_USER_DATA_URL_SUFFIX), userStore);
	}

	public static String getGupLogoutUrl(final String gupLoginBaseUrl, final GupUserStore userStore) {
		return appendGupParams(gupLoginBaseUrl.replace(GUP_FIELD_METHOD, GUP_LOGOUT_URL_SUFFIX), userStore);
	}

	/**
	 * Starts the GUP Flow.
	 * 
	 * @param webView
	 * @param gupFlowEventListener
	 */
	public void startGupLoginFlow(final WebView webView, final GupEventListener gupFlowEventListener) {
		this.webView = webView;
		// The continue URL is not bypassed, so after authentication GUP may load further pages
		// into the view before user data is requested.
		startGupWebViewFlow(webView, gupLoginBaseUrl, GUP_LOGIN_URL_SUFFIX, null, null, new GupWebViewClientListenerImpl(this, false,
		                                                                                                                 gupFlowEventListener));
	}

	/**
	 * Starts the GUP Flow for anonymous users.
	 * 
	 * @param listener
	 */
	public void startGupGetAnonymousUser(final GupEventListener listener) {
		final GupUserListener gupUserListener = new GupUserListener(listener, this.userStore);
		// Uses the anonymous id only. GupUserListener stores the returned user and anonymous id,
		// and on failure it clears all stored login and user data.
		final String urlString = getGupAnonymousUserDataUrl(this.gupUserBaseUrl, this.userStore);

		final RawRequest rawRequest = new RawRequest(urlString, ContentRetriever.CachePolicy.UNCACHED, 0L, gupUserListener);
		rawRequest.submit();
	}

	/**
	 * Overloaded method of {@link #startGupLoginFlow(WebView, GupEventListener)} that takes a social provider and an email for use of an
	 * already existing subscriber arriving via an email marketing campaign.
	 * 
	 * @param webView
	 * @param socialProvider
	 * @param email
	 * @param gupFlowEventListener
	 */
	public void startGupLoginFlow(final WebView webView, final String socialProvider, final String email,
	                              final GupEventListener gupFlowEventListener)
	{

		this.webView = webView;
		// When a provider or email is given, the continue URL is skipped and user data is
		// requested as soon as authentication succeeds.
		startGupWebViewFlow(webView, gupLoginBaseUrl, GUP_LOGIN_URL_SUFFIX, socialProvider, email, new GupWebViewClientListenerImpl(this,
		                                                                                                                             socialProvider != null
		                                                                                                                                     || email != null,
		                                                                                                                             gupFlowEventListener));
	}

	/**
	 * Logout the user and clear GUP credentials from the local store.
	 * 
	 * @param listener
	 */
	public void gupLogout(final GupEventListener listener) {
		// Must be built before the local keys are deleted below; without them appendGupParams
		// would return null.
		final String urlString = getGupLogoutUrl(this.gupUserBaseUrl, this.userStore);

		final GupLogoutListener gupLogoutListener = new GupLogoutListener(this, listener);

		GupContent.gupLogout(urlString, gupLogoutListener);

		// Also cleared in GupLogoutListener.onResponse. Clearing here removes local credentials
		// even when the logout call fails, because onError does not clear them.
		userStore.deleteUserLoginData();
	}

	/**
	 * End current the GUP flows in process. You should call this when it is appropriate to disconnect listeners, such as when your Activity
	 * is destroyed.
	 */
	public void endFlows() {
		// Turns off JavaScript and drops the reference, so handleBack returns false until a new
		// flow starts.
		if (webView != null) {
			webView.getSettings().setJavaScriptEnabled(false);
			webView.clearView();
			webView = null;
		}
	}

	/**
	 * Returns true only when it moved the web view back, so the caller should not handle the back
	 * press itself.
	 */
	public boolean handleBack() {
		// to allow us to go back in the web view if within the GUP activity
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void startGupWebViewFlow(final WebView webView, final String baseUrlFormat, final String activityUrlSuffix,
	                                 final String socialProvider, final String email,
	                                 final AppWebViewClient.AppWebViewClientListener gupWebViewClientListener)
	{
		boolean hasGetParamsAlready = activityUrlSuffix.contains("?"); // this, in practice, is always true
		final StringBuilder paramsStringBuilder = new StringBuilder(baseUrlFormat.replace(GUP_FIELD_METHOD, activityUrlSuffix));

		this.webView = webView;

		// add last user's token and autologin if possible
		if (userStore.loadSessionKey() != null && userStore.loadAutoLoginKey() != null) {
			// Requires both stored keys. appendGupParams needs only one of them.
			paramsStringBuilder.append(hasGetParamsAlready ? '&' : '?').append(PARAM_KEY_GUP_SESSION_KEY).append('=')
			                   .append(userStore.loadSessionKey()).append('&').append(PARAM_KEY_GUP_AUTO_LOGIN).append('=')
			                   .append(userStore.loadAutoLoginKey());
			hasGetParamsAlready = true;
		}

		// If a social provider is given,
		// then append the social-login-type parameter and its value.
		if (socialProvider != null) {
			paramsStringBuilder.append(hasGetParamsAlready ? '&' : '?');
			paramsStringBuilder.append("social-login-type=");
			paramsStringBuilder.append(socialProvider);
			hasGetParamsAlready = true;
		}

		if (email != null) {
			paramsStringBuilder.append(hasGetParamsAlready ? '&' : '?');
			paramsStringBuilder.append("email=");
			try {
				paramsStringBuilder.append(URLEncoder.encode(email, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				paramsStringBuilder.append(email);
			}
			hasGetParamsAlready = true;
		}

		// Need to pass a flag to gup saying that the user is coming from
		// a third party login and it would be a good idea to skip the registration
		// page if the user is already registered.
		if (socialProvider != null || email != null) {
			// One of the two values was just appended, so the query already exists and '&' is
			// correct.
			paramsStringBuilder.append("&bypass-returning-user=true");
		}

		// add anonymous id if possible
		final String anonymousId = userStore.loadAnonymousId();
		if (anonymousId != null) {
			paramsStringBuilder.append(hasGetParamsAlready ? '&' : '?').append("anonymous-id").append('=')
			                   .append(anonymousId);
		}

		final String urlString = paramsStringBuilder.toString();

		// Each GUP_MESSAGES entry sits at the index equal to its GUP_AUTH_* code (0 to 3); keep
		// the array and the codes in step.
		final AppWebViewClient appWebViewClient = new AppWebViewClient(gupWebViewClientListener, baseUrlFormat, false,
		                                                               LOG_TAG, GUP_MESSAGES);

		// The client and JavaScript are set before loadUrl so the first page is already handled by
		// them.
		webView.setWebViewClient(appWebViewClient);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.loadUrl(urlString);
	}

	// LISTENER ---------------------------------------------------------------------------------------------------------------------------

	/**
	 * Listener to receive updates from the Gup Manager
	 */
	public static interface GupEventListener {
		/**
		 * Received when the GUP flow completes successfully, is cancelled, or fails (Code). After a successful flow, {@link GupUser} can be
		 * non-null.
		 */
		public void onGupEvent(int code, GupUser gupUser);

		/**
		 * Received when a GUP server call has an error
		 */
		public void onGupError(int statusCode, Exception e);

		/**
		 * Recieved when the GUP page has completed loading into the view.
		 */
		public void onGupPageLoaded();
	}

	/**
	 * Listener used to obtain GUP credentials from the current authenticated GUP user.
	 */
	private static class GupUserListener implements ContentRetrievalListener<byte[]> {

		private GupEventListener listener;
		private GupUserStore userStore;

		public GupUserListener(final GupEventListener listener, final GupUserStore userStore) {
			super();
			this.listener = listener;
			this.userStore = userStore;
		}

		@Override
		public void onResponse(final byte[] response) {
			// A null result is treated as a bad user and takes the error path below.
			final GupUser gupUser = GupContent.deserializeGupUser(new ByteArrayInputStream(response));

			if (gupUser != null) {
				try {
					// The raw JSON is stored as UTF-8 so GupUserStore.getUserData can parse it
					// again later.
					final String jsonData = new String(response, "UTF-8");
					this.userStore.saveUserData(jsonData);
					// This also sets the cached access flag to true and resets its timestamp.
					this.userStore.saveUserAnonymousId(gupUser.getAnonymousId());

					if (this.listener != null) {
						this.listener.onGupEvent(GUP_AUTH_SUCCESS, gupUser);
					}
					// Skips the error path below. A failed UTF-8 conversion falls through to it.
					return;
				} catch (UnsupportedEncodingException e) {
				}
			}

			// Logout because something went wrong with this user
			this.onError(new Exception("parse failure"));
		}

		@Override
		public void onError(final Exception exception) {
			// Clears the keys, the anonymous id and the stored user data. Every failure is
			// reported with status -1.
			this.userStore.deleteUserLoginData();
			this.userStore.deleteUserData();

			if (this.listener != null) {
				this.listener.onGupError(-1, exception);
			}
		}
	}

	/**
	 * Holds the event listener weakly, so a pending logout does not keep it alive. If it has been
	 * collected, the store is still cleared but no event is sent.
	 */
	static class GupLogoutListener implements ContentRetrievalListener<Map<String, String>> {
		private WeakReference<GupEventListener> listenerReference;
		private String baseUrl;
		private GupUserStore userStore;

		public GupLogoutListener(final GupManager manager, final GupEventListener listener) {
			this.baseUrl = manager.gupUserBaseUrl;
			this.userStore = manager.userStore;
			this.listenerReference = new WeakReference<GupEventListener>(listener);
		}

		@Override
		public void onResponse(final Map<String, String> response) {
			// Copies the logout cookies into the WebView cookie store for the user base URL, so
			// later web pages see the logged-out session.
			String setCookie = response.get("Set-Cookie");
			if (setCookie != null)
			{
				final CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setCookie(baseUrl, setCookie);

				// Further cookies arrive as numbered headers; at most 10 of them are read
				for (int i = 0; i < 10; i++) {
					setCookie = response.get("Set-Cookie" + i);
					if (setCookie != null) {
						cookieManager.setCookie(baseUrl, setCookie);
					} else {
						break;
					}
				}
				// Pushes the new cookies to persistent storage.
				CookieSyncManager.getInstance().sync();
			}

			// Runs whether or not any cookies were returned.
			this.userStore.deleteUserLoginData();

			final GupEventListener listener = this.listenerReference.get();
			if (listener != null) {
				listener.onGupEvent(GUP_AUTH_LOGOUT, null);
			}
		}

		@Override
		public void onError(final Exception exception) {
			final GupEventListener listener = this.listenerReference.get();
			if (listener != null) {
				listener.onGupError(-1, exception);
			}
		}
	}

	/**
	 * Listener used to process GUP authentication results. On a successful GUP authentication, the listener may decide to either reload the
	 * login page, or obtain GUP credentials from the current authenticated GUP user. This listener processes both result types if called on.
	 * 
	 */
	private static class GupWebViewClientListenerImpl implements AppWebViewClient.AppWebViewClientListener {

		private GupEventListener listener;
		/**
		 * Only the view is held weakly. The event listener is a strong reference.
		 */
		private WeakReference<WebView> webViewReference;
		private GupUserStore userStore;
		private boolean bypassContinue;
		private String baseUrl;

		public GupWebViewClientListenerImpl(final GupManager manager, final boolean bypassContinueUrl, final GupEventListener listener) {
			super();
			this.baseUrl = manager.gupUserBaseUrl;
			this.userStore = manager.userStore;
			this.bypassContinue = bypassContinueUrl;
			// specifically do not save away a strong reference, the view might go away and that should be OK
			this.webViewReference = new WeakReference<WebView>(manager.webView);
			this.listener = listener;
		}

		/**
		 * Processes a device recognized GUP result.
		 * <p>
		 * When a successful GUP authentication takes place, the GUP server may indicate to the app that it needs to load a continue URL. Unless
		 * the continue URL is bypassed or is the success callback, it is loaded into the web view; otherwise the user data is requested.
		 * 
		 * @param gupResult
		 *            the indicated GUP message result
		 * @param appUrl
		 *            the parameters of the App URL
		 */
		@Override
		public void onHandleAppUrl(final int gupResult, final Map<String, String> appUrl) {
			switch (gupResult) {
				case GUP_AUTH_AUTHENTICATED: {
					// Either key counts as a login. If neither is present, the store is cleared
					// and the failure is reported through onError with code 0.
					if (this.handleGupLogin(appUrl)) {
						// Obtain the continue-url (if any)
						final String continueUrl = appUrl.get(PARAM_KEY_GUP_CONTINUE_URL);
						// With no continue-url, nothing further happens and no event is sent.
						if (continueUrl != null) {
							// An exact match, including the trailing slash of
							// GUP_SUCCESS_CALLBACK.
							if (this.bypassContinue || continueUrl.equals(GUP_SUCCESS_CALLBACK)) {
								this.requestUserData();
							} else {
								final WebView webView = this.webViewReference.get();
								if (webView != null) {
									webView.loadUrl(continueUrl);
								}
							}
						}
					} else {
						this.onError(0, null, null);
					}
				}
					break;
				// GUP_AUTH_SUCCESS reaches the listener only after GupUserListener has fetched and
				// stored the user.
				case GUP_AUTH_SUCCESS:
					this.requestUserData();
					break;

				case GUP_AUTH_CANCEL:
					if (listener != null) {
						listener.onGupEvent(GUP_AUTH_CANCEL, null);
					}
					break;

				case GUP_AUTH_METHOD_SELECT:
					if (listener != null) {
						listener.onGupEvent(GUP_AUTH_METHOD_SELECT, null);
					}
					break;

				default:
					break;
			}
		}

		@Override
		public void onError(final int errorCode, final String description, final String failingUrl) {

			if (errorCode != -10) { // -10 would interrupt the load, nothing wrong here!
				// Hide the view if error occurred
				final WebView webView = this.webViewReference.get();
				if (webView != null) {
					// INVISIBLE hides the view but keeps its layout space.
					webView.setVisibility(View.INVISIBLE);
				}

				if (this.listener != null) {
					// Codes of 0 or above, including the 0 sent for a login without keys, become
					// -1. Negative WebView error codes pass through, e.g. -2 stays -2.
					this.listener.onGupError((errorCode >= 0 ? -1 : errorCode), null);
				}
			}
		}

		@Override
		public void onPageLoaded(final WebView view, final String url) {
			// Notify our listener that the GUP page has loaded.
			if (listener != null) {
				listener.onGupPageLoaded();
			}
		}

		// PRIVATE METHODS --------------------------------------------------------------------------------------------------------------------

		/**
		 * Handles logging the user in based on what is in the returnParams map which is filled in by (WebViewClient) AppWebViewClient
		 * depending on the URL of the current request
		 * 
		 * @param returnParams
		 * @return boolean true if an entry for {@link #PARAM_KEY_GUP_AUTO_LOGIN} or {@link #PARAM_KEY_GUP_SESSION_KEY} was found in the map of
		 *         URL params. The found values are saved in the user store.
		 */
		private boolean handleGupLogin(final Map<String, String> returnParams) {
			// A key missing from the map is saved as null, which removes any older stored value
			// for it.
			boolean isLoginSuccess = false;
			final String autoLoginToken = returnParams.get(PARAM_KEY_GUP_AUTO_LOGIN);
			final String sessionKey = returnParams.get(PARAM_KEY_GUP_SESSION_KEY);
			if (autoLoginToken == null && sessionKey == null) {
				// Log the user out
				this.userStore.deleteUserLoginData();
				isLoginSuccess = false;
			} else {
				this.userStore.saveUserLoginData(autoLoginToken, sessionKey);
				isLoginSuccess = true;
			}
			return isLoginSuccess;
		}

		private void requestUserData() {
			final GupUserListener gupUserListener = new GupUserListener(listener, this.userStore);
			final String urlString = GupManager.getGupUserDataUrl(this.baseUrl, this.userStore);

			// A null URL means no credentials are stored. The failure goes through onError, which
			// clears the stored data.
			if (urlString != null) {
				final RawRequest rawRequest = new RawRequest(urlString, ContentRetriever.CachePolicy.UNCACHED, 0L, gupUserListener);
				rawRequest.submit();
			} else {
				gupUserListener.onError(new Exception("Not logged in"));
			}
		}
	}

}
