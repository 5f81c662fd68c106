/*
 * Runs the subscriber wall as a small state machine over flow: onCreate shows the access menu or
 * starts a flow at once, startFlow loads GUP's sign-in into the WebView, and onGupEvent reacts to
 * the sign-in result. On GUP_AUTH_SUCCESS it sets awaitingAccount and asks ContentAccessManager
 * for the account call matching flow; camEventListener's accessStateUpdated then sets the result
 * and finishes. A purchase from the Subscribe button ends in userSubscribed, which starts account
 * creation. The ContentAccessManager is created in onCreate, receives subscribe results through
 * onActivityResult and is disposed in onDestroy.
 */
package com.alravik.android.news.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.alravik.android.content.gup.entities.GupUser;
import com.alravik.android.news.R;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.news.local.contentaccess.ContentAccessManager;
import com.alravik.news.local.contentaccess.GupManager;

/**
 * The subscriber wall: signs the user in through GUP's web flow and asks the subscriber account
 * for access. Opened as the access menu (log in, subscribe, activate) or straight on the login,
 * account creation or account activation flow. The result is RESULT_OK once the user has access.
 * A plain Activity: BaseActivity's menu opens this screen.
 */
public class ActivitySam extends Activity implements GupManager.GupEventListener {

	/**
	 * Names the flow to start with; a missing extra means the access menu.
	 */
	private static final String EXTRA_FLOW = ActivitySam.class.getName() + ".flow";
	private static final int FLOW_ACCESS_MENU = 0;
	private static final int FLOW_LOGIN = 1;
	private static final int FLOW_CREATE_ACCOUNT = 2;
	private static final int FLOW_ACTIVATE_ACCOUNT = 3;

	/**
	 * The flow in progress, read when GUP signs in, for analytics and for the Subscribe button.
	 */
	private int flow;
	/** True between a GUP sign-in and the subscriber account's answer. */
	private boolean awaitingAccount;
	private ContentAccessManager contentAccessManager;
	private GupManager gupManager;
	private View accessMenu;
	private View subscribeButton;
	private WebView webView;
	private View progress;

	public static Intent getStandaloneAccessIntent(Context context) {
		return getIntent(context, FLOW_ACCESS_MENU);
	}

	public static Intent getLoginIntent(Context context) {
		return getIntent(context, FLOW_LOGIN);
	}

	public static Intent getAccountCreationIntent(Context context) {
		return getIntent(context, FLOW_CREATE_ACCOUNT);
	}

	public static Intent getAccountActivationIntent(Context context) {
		return getIntent(context, FLOW_ACTIVATE_ACCOUNT);
	}

	private static Intent getIntent(Context context, int flow) {
		return new Intent(context, ActivitySam.class).putExtra(EXTRA_FLOW, flow);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sam);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setTitle(R.string.sam_title);
		}
		accessMenu = findViewById(R.id.samAccessMenu);
		subscribeButton = findViewById(R.id.samButtonSubscribe);
		webView = (WebView) findViewById(R.id.samWebView);
		progress = findViewById(R.id.samProgress);

		// camEventListener is a field set at construction, so it already exists here.
		contentAccessManager = new ContentAccessManager(this, false, camEventListener);
		gupManager = contentAccessManager.getGupManager();

		findViewById(R.id.samButtonLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startFlow(FLOW_LOGIN);
			}
		});
		findViewById(R.id.samButtonActivate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startFlow(FLOW_ACTIVATE_ACCOUNT);
			}
		});
		subscribeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The purchase's activity result reaches handleSubscribeFlowComplete in
				// onActivityResult.
				contentAccessManager.startSubscribeFlow(ActivitySam.this, camEventListener, false);
			}
		});

		// Any value other than the menu starts that flow directly.
		int startFlow = getIntent().getIntExtra(EXTRA_FLOW, FLOW_ACCESS_MENU);
		if (startFlow == FLOW_ACCESS_MENU) {
			showAccessMenu();
		} else {
			startFlow(startFlow);
		}
	}

	private void showAccessMenu() {
		flow = FLOW_ACCESS_MENU;
		AnalyticsUtility.trackLoginMenuScreen();
		webView.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
		accessMenu.setVisibility(View.VISIBLE);
		// Subscribe is offered only while a subscription can be bought;
		// subscriptionPurchasableStateChanged keeps this in step.
		subscribeButton.setVisibility(contentAccessManager.isSubscriptionPurchasable() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Opens GUP's sign-in page; login, account creation and activation differ in the subscriber
	 * account call made once the user is signed in.
	 */
	private void startFlow(int flow_in) {
		// Remembered so the GUP success handler knows which account call to make.
		flow = flow_in;
		AnalyticsUtility.trackLoginScreen();
		accessMenu.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		progress.setVisibility(View.VISIBLE);
		gupManager.startGupLoginFlow(webView, this);
	}

	// GUP ----------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onGupEvent(int code, GupUser gupUser) {
		switch (code) {
			case GupManager.GUP_AUTH_SUCCESS:
				// Set before the request so accessStateUpdated finishes the screen only for the
				// answer to this sign-in.
				awaitingAccount = true;
				progress.setVisibility(View.VISIBLE);
				// Account creation asks for creation, activation for activation, and login or any
				// other flow for a lookup.
				contentAccessManager.requestAccount(flow == FLOW_CREATE_ACCOUNT ? ContentAccessManager.SAM_ACCOUNT_CREATION
				                                    : flow == FLOW_ACTIVATE_ACCOUNT ? ContentAccessManager.SAM_ACCOUNT_ACTIVATION
				                                    : ContentAccessManager.SAM_LOOKUP);
				break;
			case GupManager.GUP_AUTH_CANCEL:
				// Finishes with whatever result was set: cancelled by default, or OK after a
				// purchase.
				finish();
				break;
			case GupManager.GUP_AUTH_METHOD_SELECT:
				// the page asks for another way in: back to the menu
				gupManager.endFlows();
				showAccessMenu();
				break;
			default:
				break;
		}
	}

	@Override
	public void onGupError(int statusCode, Exception e) {
		// Any GUP error closes the screen with the result as last set.
		Toast.makeText(this, R.string.sam_error, Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void onGupPageLoaded() {
		progress.setVisibility(View.GONE);
	}

	// ACCESS -------------------------------------------------------------------------------------------------------------------------------

	private final ContentAccessManager.CamEventListener camEventListener = new ContentAccessManager.CamEventListener() {
		@Override
		public void accessStateUpdated(boolean hasAccess) {
			// Updates that arrive while no sign-in answer is pending are ignored.
			if (awaitingAccount) {
				awaitingAccount = false;
				setResult(hasAccess ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
				if (!hasAccess) {
					Toast.makeText(ActivitySam.this, R.string.sam_no_subscription, Toast.LENGTH_LONG).show();
				}
				finish();
			}
		}

		@Override
		public void userLoggedIn(String userId) {
			if (flow == FLOW_ACTIVATE_ACCOUNT) {
				AnalyticsUtility.trackActivated(userId);
			} else {
				AnalyticsUtility.trackLogin(userId);
			}
		}

		@Override
		public void accountCreatedAndUserLoggedIn(String userId) {
			AnalyticsUtility.trackAccountCreated(userId);
		}

		@Override
		public void onError(Exception e) {
			// While an account answer is pending the error is a sign-in one; otherwise it comes
			// from the subscribe path.
			Toast.makeText(ActivitySam.this, awaitingAccount ? R.string.sam_error : R.string.sam_subscribe_error,
			               Toast.LENGTH_LONG).show();
		}

		@Override
		public void subscriptionFlowRequested() {
		}

		@Override
		public void userSubscribed() {
			// the purchase opens the content; an account keeps it across devices
			AnalyticsUtility.trackSubscribed();
			setResult(Activity.RESULT_OK);
			// The result stays OK even if the account step is later cancelled.
			startFlow(FLOW_CREATE_ACCOUNT);
		}

		@Override
		public void userSubscriptionFailedSoFailOpen() {
			Toast.makeText(ActivitySam.this, R.string.sam_fail_open, Toast.LENGTH_LONG).show();
			// Access is granted although the purchase failed, and the screen closes with OK.
			setResult(Activity.RESULT_OK);
			finish();
		}

		@Override
		public void subscriptionPurchasableStateChanged() {
			// Only the menu shows the button, so other flows leave it alone.
			if (flow == FLOW_ACCESS_MENU) {
				subscribeButton.setVisibility(contentAccessManager.isSubscriptionPurchasable() ? View.VISIBLE : View.GONE);
			}
		}
	};

	// ACTIVITY -----------------------------------------------------------------------------------------------------------------------------

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Subscribe results are consumed by ContentAccessManager; others go to the default
		// handling.
		if (!contentAccessManager.handleSubscribeFlowComplete(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up behaves like back, so it also steps through the sign-in pages first.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// back steps through the sign-in pages first
		if (!gupManager.handleBack()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		contentAccessManager.dispose(this);
		super.onDestroy();
	}
}
