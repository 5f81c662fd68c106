package com.alravik.news.local.contentaccess;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.RawRequest;
import com.alravik.android.content.ResourceRequest;
import com.alravik.android.content.gup.entities.GupUser;
import com.alravik.android.content.news.contentaccess.entities.SamUser;
import com.alravik.android.content.news.contentaccess.impl.SamUserImpl;
import com.alravik.android.news.StaticConfig;
import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Decides whether the user may read paid content. Access comes either from a Play subscription
 * (in-app billing) or from a subscriber account: a GUP sign-in whose SAM account holds an enabled,
 * unexpired licence for the configured market. The result is cached in shared preferences, so
 * {@link #hasAccess(Context)} answers without a network call.
 * <p>
 * {@link #initialize} must run once before any manager is created.
 */
public class ContentAccessManager {

	private static final String LOG_TAG = ContentAccessManager.class.getSimpleName();

	/**
	 * Request code of the purchase flow; the activity passes its result to
	 * {@link #handleSubscribeFlowComplete(int, int, Intent)}.
	 */
	public static final int SUBSCRIBE_REQUEST_CODE = 1445;

	/** SAM account calls made after a GUP sign-in: a plain lookup, */
	public static final int SAM_LOOKUP = 0;
	/** linking the Play purchase to the new account, */
	public static final int SAM_ACCOUNT_CREATION = 1;
	/** or activating the digital access of an existing subscription. */
	public static final int SAM_ACCOUNT_ACTIVATION = 2;
	private static final String[] SAM_METHODS = { "subscriber/", "subscriber/create/", "subscriber/activate/" };
	private static final String FIELD_METHOD = "[METHOD]";

	private static final int IAB_API_VERSION = 3;
	private static final int IAB_RESULT_OK = 0;
	private static final int IAB_RESULT_BILLING_UNAVAILABLE = 3;
	private static final String IAB_TYPE_SUBSCRIPTION = "subs";
	private static final String IAB_TYPE_IN_APP = "inapp";
	/** Play's static test product; bought and consumed only in test purchases. */
	private static final String TEST_SKU = "android.test.purchased";
	private static final String BILLING_BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String BILLING_PACKAGE = "com.android.vending";

	private static final String PREF_NAME = "content_access";
	private static final String PREF_IAB_ACCESS = "iabAccess";
	private static final String PREF_SAM_ACCESS = "samAccess";
	private static final String PREF_CHECK_TIME = "checkTime";
	private static final String PREF_PURCHASE_TOKEN = "purchaseToken";
	/** GupUserStore's own preference file, shared with GupManager. */
	private static final String GUP_PREF_NAME = "gup";
	private static final long HOUR_MS = 60L * 60L * 1000L;

	private static String providerId;
	private static String iabKey;
	private static String purchasableSku;
	private static int signInValidityHours = -1;
	private static int accessCheckIntervalHours = -1;
	private static String marketId;
	private static String publicationCode;
	private static String unitNumber;
	private static String webFlowBaseUrl;
	private static String gatewayBaseUrl;
	private static boolean iabTrackingEnabled;
	private static String iabTrackingUrl;

	private Context appContext;
	private boolean disposeOnQueryComplete;
	private CamEventListener listener;
	/** The listener of the running purchase flow. */
	private CamEventListener subscribeListener;
	private String subscribeSku;
	private GupUserStore userStore;
	private GupManager gupManager;
	private IInAppBillingService billing;
	private boolean billingBound;
	private boolean billingReady;
	private final List<Runnable> pendingBillingWork = new ArrayList<Runnable>();
	private boolean subscriptionPurchasable;

	private final ServiceConnection billingConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billing = IInAppBillingService.Stub.asInterface(service);
			onBillingReady();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			billing = null;
		}
	};

	/** Held here because GupManager keeps its logout listener only weakly. */
	private final GupManager.GupEventListener logoutListener = new GupManager.GupEventListener() {
		@Override
		public void onGupEvent(int code, GupUser gupUser) {
		}

		@Override
		public void onGupError(int statusCode, Exception e) {
			notifyError(e);
		}

		@Override
		public void onGupPageLoaded() {
		}
	};

	/**
	 * Sets up every manager made afterwards.
	 *
	 * @param providerId_in
	 *            the account provider sent with SAM calls
	 * @param iabKey_in
	 *            Play's licence key (base64 X.509 RSA public key); only a purchase whose signature
	 *            verifies against it grants access, so with no key no purchase does
	 * @param purchasableSku_in
	 *            the subscription product offered in the purchase flow (null: none)
	 * @param signInValidityHours_in
	 *            how long a GUP sign-in counts without a fresh check; -1 for 24 hours
	 * @param accessCheckIntervalHours_in
	 *            how long queryForAccess(false) answers from the cache; -1 for one hour
	 * @param webFlowBaseUrl_in
	 *            the sign-in pages, a URL with a [METHOD] field
	 * @param gatewayBaseUrl_in
	 *            the GUP user and SAM account calls, a URL with a [METHOD] field
	 * @param iabTrackingEnabled_in
	 *            whether a purchase is reported to iabTrackingUrl_in
	 */
	public static void initialize(String providerId_in, String iabKey_in, String purchasableSku_in, int signInValidityHours_in,
	                              int accessCheckIntervalHours_in, String marketId_in, String publicationCode_in,
	                              String unitNumber_in, String webFlowBaseUrl_in, String gatewayBaseUrl_in,
	                              boolean iabTrackingEnabled_in, String iabTrackingUrl_in) {
		providerId = providerId_in;
		iabKey = iabKey_in;
		purchasableSku = purchasableSku_in;
		signInValidityHours = signInValidityHours_in;
		accessCheckIntervalHours = accessCheckIntervalHours_in;
		marketId = marketId_in;
		publicationCode = publicationCode_in;
		unitNumber = unitNumber_in;
		webFlowBaseUrl = webFlowBaseUrl_in;
		gatewayBaseUrl = gatewayBaseUrl_in;
		iabTrackingEnabled = iabTrackingEnabled_in;
		iabTrackingUrl = iabTrackingUrl_in;
	}

	/**
	 * @param disposeOnQueryComplete_in
	 *            true to release the manager once the first queryForAccess has answered
	 * @param listener_in
	 *            may be null
	 */
	public ContentAccessManager(Context context, boolean disposeOnQueryComplete_in, CamEventListener listener_in) {
		this.appContext = context.getApplicationContext();
		this.disposeOnQueryComplete = disposeOnQueryComplete_in;
		this.listener = listener_in;
		this.userStore = signInValidityHours > 0
		                 ? new GupUserStore(appContext, GUP_PREF_NAME, signInValidityHours * HOUR_MS)
		                 : new GupUserStore(appContext);
		this.gupManager = new GupManager(webFlowBaseUrl, gatewayBaseUrl, userStore);

		Intent billingIntent = new Intent(BILLING_BIND_ACTION).setPackage(BILLING_PACKAGE);
		billingBound = appContext.bindService(billingIntent, billingConnection, Context.BIND_AUTO_CREATE);
		if (!billingBound) {
			// no billing on this device: nothing is paid
			onBillingReady();
		}
	}

	// ACCESS -----------------------------------------------------------------------------------------------------------------------------

	/**
	 * The cached answer: a Play subscription, or a SAM licence whose sign-in is still valid.
	 */
	public static boolean hasAccess(Context context) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getBoolean(PREF_IAB_ACCESS, false)
		       || (prefs.getBoolean(PREF_SAM_ACCESS, false)
		           && GupUserStore.loadUserHasAccess(context.getApplicationContext(), GUP_PREF_NAME, getSignInValidityMs()));
	}

	/**
	 * Asks billing and, when signed in, the SAM account for the current access, then reports it
	 * through accessStateUpdated.
	 *
	 * @param forceRefresh
	 *            false to answer from the cache while it is younger than the check interval
	 */
	public void queryForAccess(boolean forceRefresh) {
		long age = System.currentTimeMillis() - getPrefs(appContext).getLong(PREF_CHECK_TIME, 0);
		if (!forceRefresh && age >= 0 && age < (accessCheckIntervalHours > 0 ? accessCheckIntervalHours : 1) * HOUR_MS) {
			finishQuery();
			return;
		}
		whenBillingReady(new Runnable() {
			@Override
			public void run() {
				queryBilling();
				getPrefs(appContext).edit().putLong(PREF_CHECK_TIME, System.currentTimeMillis()).commit();
				if (isLoggedIn()) {
					requestAccount(SAM_LOOKUP);
				} else {
					saveSamAccess(false);
					finishQuery();
				}
			}
		});
	}

	/**
	 * Asks the SAM account of the signed-in user for its licences (after a GUP sign-in, for
	 * example). The listener hears userLoggedIn, or accountCreatedAndUserLoggedIn for
	 * SAM_ACCOUNT_CREATION, then accessStateUpdated.
	 *
	 * @param samFlow
	 *            SAM_LOOKUP, SAM_ACCOUNT_CREATION or SAM_ACCOUNT_ACTIVATION
	 */
	public void requestAccount(final int samFlow) {
		String url = getSamUrl(samFlow);
		if (url == null) {
			saveSamAccess(false);
			if (samFlow != SAM_LOOKUP) {
				notifyError(new Exception("Not logged in"));
			}
			finishQuery();
			return;
		}
		log("SAM " + url);
		new RawRequest(url, ContentRetriever.CachePolicy.UNCACHED, 0L, new ContentRetrievalListener<byte[]>() {
			@Override
			public void onResponse(byte[] response) {
				onSamUser(samFlow, new ResourceRequest<SamUser>().load(new ByteArrayInputStream(response), SamUserImpl.class));
			}

			@Override
			public void onError(Exception e) {
				// the cached access stays as it was
				notifyError(e);
				finishQuery();
			}
		}).submit();
	}

	public boolean isLoggedIn() {
		return userStore.loadSessionKey() != null || userStore.loadAutoLoginKey() != null;
	}

	public boolean hasIabAccess() {
		return getPrefs(appContext).getBoolean(PREF_IAB_ACCESS, false);
	}

	public boolean isSubscriptionPurchasable() {
		return subscriptionPurchasable;
	}

	/**
	 * Signs out of GUP and drops the SAM access; a Play subscription still counts.
	 */
	public void logout() {
		if (isLoggedIn()) {
			gupManager.gupLogout(logoutListener);
		}
		saveSamAccess(false);
		if (listener != null) {
			listener.accessStateUpdated(hasAccess(appContext));
		}
	}

	/**
	 * The GUP web flow of this manager's user store, for the sign-in pages.
	 */
	public GupManager getGupManager() {
		return gupManager;
	}

	// PURCHASE ---------------------------------------------------------------------------------------------------------------------------

	/**
	 * Starts Play's purchase of the subscription from the activity; its result must come back
	 * through handleSubscribeFlowComplete.
	 *
	 * @param flowListener
	 *            hears subscriptionFlowRequested, then userSubscribed,
	 *            userSubscriptionFailedSoFailOpen or onError
	 * @param testPurchase
	 *            true to buy Play's test product instead (undone by startTestConsumeFlow)
	 */
	public void startSubscribeFlow(final Activity activity, CamEventListener flowListener, boolean testPurchase) {
		subscribeListener = flowListener;
		subscribeSku = testPurchase ? TEST_SKU : getSku();
		if (flowListener != null) {
			flowListener.subscriptionFlowRequested();
		}
		whenBillingReady(new Runnable() {
			@Override
			public void run() {
				try {
					Bundle buy = billing == null || subscribeSku == null ? null
					             : billing.getBuyIntent(IAB_API_VERSION, appContext.getPackageName(), subscribeSku,
					                                    getSkuType(subscribeSku), null);
					int code = buy == null ? IAB_RESULT_BILLING_UNAVAILABLE : getResponseCode(buy);
					if (code == IAB_RESULT_OK) {
						PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
						activity.startIntentSenderForResult(buyIntent.getIntentSender(), SUBSCRIBE_REQUEST_CODE, new Intent(), 0, 0, 0);
					} else {
						notifySubscribeError(new Exception("Subscription not available, billing response " + code));
					}
				} catch (RemoteException | IntentSender.SendIntentException e) {
					notifySubscribeError(e);
				}
			}
		});
	}

	/**
	 * Takes the result of the purchase flow.
	 *
	 * @return false if the result is not the purchase flow's
	 */
	public boolean handleSubscribeFlowComplete(int requestCode, int resultCode, Intent data) {
		if (requestCode != SUBSCRIBE_REQUEST_CODE) {
			return false;
		}
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		if (resultCode == Activity.RESULT_OK && purchaseData != null && getResponseCode(data.getExtras()) == IAB_RESULT_OK
		    && isSigned(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
			try {
				JSONObject purchase = new JSONObject(purchaseData);
				String token = purchase.optString("purchaseToken", null);
				if (purchase.getString("productId").equals(subscribeSku) && purchase.optInt("purchaseState", 0) == 0) {
					getPrefs(appContext).edit().putBoolean(PREF_IAB_ACCESS, true).putString(PREF_PURCHASE_TOKEN, token).commit();
					setSubscriptionPurchasable(false);
					if (listener != null) {
						listener.accessStateUpdated(true);
					}
					reportPurchase(subscribeListener, subscribeSku, token);
					return true;
				}
			} catch (JSONException e) {
				// not a purchase: reported below
			}
		}
		notifySubscribeError(new Exception("Subscription not completed, result " + resultCode));
		return true;
	}

	/**
	 * Consumes Play test purchases, so the test product can be bought again.
	 */
	public void startTestConsumeFlow() {
		whenBillingReady(new Runnable() {
			@Override
			public void run() {
				if (billing != null) {
					try {
						Bundle owned = billing.getPurchases(IAB_API_VERSION, appContext.getPackageName(), IAB_TYPE_IN_APP, null);
						ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						if (getResponseCode(owned) == IAB_RESULT_OK && purchases != null) {
							for (String purchaseData : purchases) {
								JSONObject purchase = new JSONObject(purchaseData);
								if (TEST_SKU.equals(purchase.optString("productId"))) {
									billing.consumePurchase(IAB_API_VERSION, appContext.getPackageName(),
									                        purchase.optString("purchaseToken"));
								}
							}
						}
					} catch (RemoteException | JSONException e) {
						notifyError(e);
					}
				}
				queryBilling();
				if (listener != null) {
					listener.accessStateUpdated(hasAccess(appContext));
				}
			}
		});
	}

	/**
	 * Releases billing and the web flow; the listeners hear nothing more.
	 */
	public void dispose(Context context) {
		if (billingBound) {
			billingBound = false;
			context.getApplicationContext().unbindService(billingConnection);
		}
		billing = null;
		pendingBillingWork.clear();
		gupManager.endFlows();
		listener = null;
		subscribeListener = null;
	}

	// PRIVATE ----------------------------------------------------------------------------------------------------------------------------

	private void onBillingReady() {
		billingReady = true;
		queryBilling();
		List<Runnable> work = new ArrayList<Runnable>(pendingBillingWork);
		pendingBillingWork.clear();
		for (Runnable runnable : work) {
			runnable.run();
		}
	}

	private void whenBillingReady(Runnable runnable) {
		if (billingReady) {
			runnable.run();
		} else {
			pendingBillingWork.add(runnable);
		}
	}

	/**
	 * Reads the owned subscription and whether it can be bought; a failed call keeps the cached
	 * state.
	 */
	private void queryBilling() {
		String sku = getSku();
		boolean iabAccess = false;
		boolean purchasable = false;
		if (billing != null && sku != null) {
			try {
				String packageName = appContext.getPackageName();
				String type = getSkuType(sku);
				if (billing.isBillingSupported(IAB_API_VERSION, packageName, type) == IAB_RESULT_OK) {
					Bundle owned = billing.getPurchases(IAB_API_VERSION, packageName, type, null);
					ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					for (int i = 0; getResponseCode(owned) == IAB_RESULT_OK && purchases != null && signatures != null
					                && i < Math.min(purchases.size(), signatures.size()); i++) {
						iabAccess |= isSigned(purchases.get(i), signatures.get(i))
						             && sku.equals(new JSONObject(purchases.get(i)).optString("productId"));
					}
					if (!iabAccess) {
						Bundle query = new Bundle();
						query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(Collections.singletonList(sku)));
						Bundle details = billing.getSkuDetails(IAB_API_VERSION, packageName, type, query);
						ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
						purchasable = getResponseCode(details) == IAB_RESULT_OK && detailsList != null && !detailsList.isEmpty();
					}
				}
			} catch (RemoteException | JSONException e) {
				notifyError(e);
				return;
			}
		}
		getPrefs(appContext).edit().putBoolean(PREF_IAB_ACCESS, iabAccess).commit();
		setSubscriptionPurchasable(purchasable);
	}

	/** Play's purchase check: the purchase data's SHA1withRSA signature against iabKey; no key or a bad signature fails. */
	private static boolean isSigned(String purchaseData, String signature) {
		if (iabKey == null || signature == null) {
			return false;
		}
		try {
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(iabKey, Base64.DEFAULT))));
			check.update(purchaseData.getBytes("UTF-8"));
			return check.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException | UnsupportedEncodingException e) {
			return false;
		}
	}

	private void onSamUser(int samFlow, SamUser user) {
		boolean found = user != null && user.getStatus() == 0;
		saveSamAccess(found && user.getMarkets().contains(marketId));
		if (found) {
			// the sign-in is still good: restart its validity
			userStore.saveUserHasAccess(true);
			log("SAM user " + user.getUserId() + " markets " + user.getMarkets());
			if (listener != null) {
				if (samFlow == SAM_ACCOUNT_CREATION) {
					listener.accountCreatedAndUserLoggedIn(user.getUserId());
				} else {
					listener.userLoggedIn(user.getUserId());
				}
			}
		} else if (samFlow != SAM_LOOKUP) {
			notifyError(new Exception("No subscriber account, status " + (user == null ? "unreadable" : user.getStatus())));
		}
		finishQuery();
	}

	private void finishQuery() {
		if (listener != null) {
			listener.accessStateUpdated(hasAccess(appContext));
		}
		if (disposeOnQueryComplete) {
			dispose(appContext);
		}
	}

	/**
	 * Tells the tracking API about the purchase when that is enabled. Access is already granted, so
	 * a failed report fails open.
	 */
	private void reportPurchase(final CamEventListener flowListener, String sku, String token) {
		if (!iabTrackingEnabled || iabTrackingUrl == null) {
			if (flowListener != null) {
				flowListener.userSubscribed();
			}
			return;
		}
		String url = iabTrackingUrl + (iabTrackingUrl.contains("?") ? '&' : '?') + "sku=" + encode(sku) + "&purchase-token="
		             + encode(token) + "&market-id=" + encode(marketId);
		new RawRequest(url, ContentRetriever.CachePolicy.UNCACHED, 0L, new ContentRetrievalListener<byte[]>() {
			@Override
			public void onResponse(byte[] response) {
				if (flowListener != null) {
					flowListener.userSubscribed();
				}
			}

			@Override
			public void onError(Exception e) {
				if (flowListener != null) {
					flowListener.userSubscriptionFailedSoFailOpen();
				}
			}
		}).submit();
	}

	/**
	 * The SAM call for the signed-in user, or null when nobody is signed in.
	 */
	private String getSamUrl(int samFlow) {
		String sessionKey = userStore.loadSessionKey();
		String autoLoginKey = userStore.loadAutoLoginKey();
		if (sessionKey == null && autoLoginKey == null) {
			return null;
		}
		StringBuilder url = new StringBuilder(gatewayBaseUrl.replace(FIELD_METHOD, SAM_METHODS[samFlow]));
		url.append("?provider-id=").append(encode(providerId)).append("&market-id=").append(encode(marketId))
		   .append("&publication-code=").append(encode(publicationCode)).append("&unit-number=").append(encode(unitNumber));
		if (sessionKey != null) {
			url.append("&session-key=").append(encode(sessionKey));
		}
		if (autoLoginKey != null) {
			url.append("&auto-login-token=").append(encode(autoLoginKey));
		}
		String purchaseToken = getPrefs(appContext).getString(PREF_PURCHASE_TOKEN, null);
		if (samFlow == SAM_ACCOUNT_CREATION && purchaseToken != null) {
			url.append("&sku=").append(encode(getSku())).append("&purchase-token=").append(encode(purchaseToken));
		}
		return url.toString();
	}

	private void saveSamAccess(boolean samAccess) {
		getPrefs(appContext).edit().putBoolean(PREF_SAM_ACCESS, samAccess).commit();
	}

	private void setSubscriptionPurchasable(boolean purchasable) {
		if (purchasable != subscriptionPurchasable) {
			subscriptionPurchasable = purchasable;
			if (listener != null) {
				listener.subscriptionPurchasableStateChanged();
			}
			if (subscribeListener != null && subscribeListener != listener) {
				subscribeListener.subscriptionPurchasableStateChanged();
			}
		}
	}

	private void notifyError(Exception e) {
		Log.w(LOG_TAG, "content access error", e);
		if (listener != null) {
			listener.onError(e);
		}
	}

	private void notifySubscribeError(Exception e) {
		Log.w(LOG_TAG, "subscription error", e);
		if (subscribeListener != null) {
			subscribeListener.onError(e);
		}
	}

	private static String getSku() {
		return StaticConfig.USE_TEST_PURCHASE_IN_CONTENT_ACCESS_MANAGER ? TEST_SKU : purchasableSku;
	}

	private static String getSkuType(String sku) {
		return TEST_SKU.equals(sku) ? IAB_TYPE_IN_APP : IAB_TYPE_SUBSCRIPTION;
	}

	/**
	 * Play sends the code as an Integer or a Long; a missing code means OK.
	 */
	private static int getResponseCode(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		return code instanceof Number ? ((Number) code).intValue() : IAB_RESULT_OK;
	}

	private static long getSignInValidityMs() {
		return signInValidityHours > 0 ? signInValidityHours * HOUR_MS : 24 * HOUR_MS;
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static String encode(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private static void log(String message) {
		if (StaticConfig.ENABLE_CONTENT_ACCESS_MANAGER_LOGGING) {
			Log.d(LOG_TAG, message);
		}
	}

	// LISTENER ---------------------------------------------------------------------------------------------------------------------------

	/**
	 * Receives the manager's events.
	 */
	public interface CamEventListener {
		/** A query or flow has settled the access; hasAccess is the answer hasAccess(Context) now gives. */
		void accessStateUpdated(boolean hasAccess);

		/** The SAM account of a signed-in user was found. */
		void userLoggedIn(String userId);

		void onError(Exception e);

		/** A purchase flow is starting. */
		void subscriptionFlowRequested();

		/** A purchase went through and was recorded. */
		void userSubscribed();

		/** A purchase went through but could not be recorded; access is granted anyway. */
		void userSubscriptionFailedSoFailOpen();

		/** isSubscriptionPurchasable changed. */
		void subscriptionPurchasableStateChanged();

		/** A new account was made for a purchase and its user is signed in. */
		void accountCreatedAndUserLoggedIn(String userId);
	}
}
