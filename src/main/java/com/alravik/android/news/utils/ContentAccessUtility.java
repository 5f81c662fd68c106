/*
 * Decides once per process whether content access control is on and, when it is, configures
 * ContentAccessManager from app configuration and API environment values. isEnabled is the gate
 * the other methods go through. Its first call looks for a marker class and, only if that class
 * loads, runs initialize, caching the outcome in static fields. getInstance and queryForUpdates
 * hand out a new manager only while enabled. hasAccess answers true when the check is off, unless
 * a testing override is set.
 */
package com.alravik.android.news.utils;

import android.content.Context;
import android.content.res.Resources;

import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.Environment;
import com.alravik.news.local.contentaccess.ContentAccessManager;

public class ContentAccessUtility {
	private static final String ENABLER_CLASS_NAME_PART = "com.alravik.android.news.ContentAccessControlEnabler";

	/** Set once isEnabled has been computed, so the check runs only the first time. */
	private static boolean initialized;
	/**
	 * Cached outcome of isEnabled; stays false when the marker class is absent or initialize
	 * returned false.
	 */
	private static boolean isEnabled;

	/**
	 * Returns true only after ContentAccessManager.initialize has been called. Each failed
	 * precondition leaves it false without calling the manager: disabled or unconfigured in app
	 * config, a null base URL, or any of the four resources missing.
	 */
	public static boolean initialize( Context context_in ) {
		boolean result = false;
		ApplicationConfiguration appConfig = ApplicationConfiguration.getAppConfig( context_in );
		if( appConfig.isFireflyDisabled() == false && appConfig.isFireflyConfigured() ) {
			Environment env = ApiEnvironmentManager.getApiEnvironment( context_in.getApplicationContext() );
			String fireflyGatewayBaseUrl = env.getFireflyGatewayBaseUrl();
			String fireflyWebFlowBaseUrl = env.getFireflyWebFlowBaseUrl();

			// Both base URLs are passed on to the manager, so setup is skipped if either is null.
			if( fireflyGatewayBaseUrl != null && fireflyWebFlowBaseUrl != null ) {
				Resources r = context_in.getResources();
				int aN = r.getIdentifier( "chunkone", "string", context_in.getPackageName() );
				int bN = r.getIdentifier( "parttwo", "string", context_in.getPackageName() );
				int cN = r.getIdentifier( "sectionthree", "string", context_in.getPackageName() );
				int dN = r.getIdentifier( "episodefour", "string", context_in.getPackageName() );
				// getIdentifier returns 0 for a name it cannot find, so all four resources must
				// exist before any of them is read.
				if( aN != 0 && bN != 0 && cN != 0 && dN != 0 ) {
					// The key is the four resource strings joined in this fixed order; reordering
					// the appends changes the key passed to the manager.
					String mKey = r.getString( aN );
					mKey += r.getString( bN );
					mKey += r.getString( cN );
					mKey += r.getString( dN );
					String marketId = appConfig.getFireflyMarketId();
					String publicationCode = appConfig.getFireflyPublicationCode();
					String unitNumber = appConfig.getFireflyUnitNumber();
					String pSku = appConfig.getPurchaseableSku();
					boolean isIabPurchaseTrackingApiCallsEnabled = appConfig.getIabPurchaseTrackingApiCallsEnabled();
					String iabPurchaseTrackingApiUrl = appConfig.getIabPurchaseTrackingApiUrl();

					ContentAccessManager.initialize( "ff", mKey, pSku, -1, -1, marketId, publicationCode, unitNumber,
							fireflyWebFlowBaseUrl, fireflyGatewayBaseUrl, isIabPurchaseTrackingApiCallsEnabled,
							iabPurchaseTrackingApiUrl );
					result = true;
				}
			}
		}
		return result;
	}

	public static void queryForUpdates( Context c ) {
		// Passes true for dispose-on-query-complete, so this manager is built for a single access
		// query; of the listener callbacks only userLoggedIn does anything.
		ContentAccessManager cam = getInstance( c, true, new ContentAccessManager.CamEventListener() {

			@Override
			public void accessStateUpdated( boolean hasAccess_in ) {

			}

			@Override
			public void userLoggedIn( String userId_in ) {
				// Forwards the logged-in user id to AnalyticsUtility.
				AnalyticsUtility.setLocalyticsUserId( userId_in );
			}

			@Override
			public void onError( Exception e_in ) {
			}

			@Override
			public void subscriptionFlowRequested() {
			}

			@Override
			public void userSubscribed() {
			}

			@Override
			public void userSubscriptionFailedSoFailOpen() {
			}

			@Override
			public void subscriptionPurchasableStateChanged() {
			}

			@Override
			public void accountCreatedAndUserLoggedIn( String userId_in ) {

			}
		} );
		// getInstance yields null when content access is not enabled, and then no query is made.
		if( cam != null ) {
			cam.queryForAccess( true );
		}
	}

	public static ContentAccessManager getInstance( Context c ) {
		return getInstance( c, false, null );
	}

	/**
	 * Builds a fresh manager on every call rather than reusing one; the enabled check may run the
	 * one-time initialization first.
	 */
	private static ContentAccessManager getInstance( Context c, boolean disposeOnQueryComplete_in,
													 ContentAccessManager.CamEventListener listener_in ) {
		if( !isEnabled( c ) ) {
			return null;
		}
		ContentAccessManager result = new ContentAccessManager( c, disposeOnQueryComplete_in, listener_in );
		return result;
	}

	/**
	 * Defaults to true so content stays open when access control is not enabled; the testing
	 * bypass flag takes precedence over both the real check and that default.
	 */
	public static boolean hasAccess( Context context_in ) {
		boolean result = true;
		if( TestingRuntimeVariablesUtility.ContentAccessUtility.bypassHasAccess ) {
			result = TestingRuntimeVariablesUtility.ContentAccessUtility.hasAccess;
		} else if( isEnabled( context_in ) ) {
			result = ContentAccessManager.hasAccess( context_in );
		}
		return result;
	}

	/**
	 * On the first call, checks whether the enabler marker class is present and, if so, initializes content access.
	 *
	 * @return whether content access control is enabled and was initialized successfully
	 */
	public static boolean isEnabled( Context context_in ) {
		// initialized is set even when the marker class is missing or initialize fails, so a
		// failed check is not retried for the life of the process.
		if( !initialized ) {
			Class caClass = null;
			try {
				// The marker class is looked up by reflection; any exception, such as the class
				// not being found, leaves caClass null and keeps the feature disabled.
				caClass = Class.forName( ENABLER_CLASS_NAME_PART );
			} catch( Exception e ) {
			}
			if( caClass != null ) {
				isEnabled = initialize( context_in );
			}
			initialized = true;
		}
		return isEnabled;
	}
}
