/*
 * Checks ContentAccessManager's access answers in four cases: no purchase and no sign-in, a
 * signed-in user without a licence, billing that can't sell, and billing that sells and then owns
 * the subscription. Each test starts the NewsApiStub server, initialises ContentRetriever, and
 * calls ContentAccessManager.initialize with no billing key. The paid test calls initialize again
 * with the public key of a freshly generated RSA pair. Results are read through a listener that
 * appends each callback to events as a short string, which waitFor polls while idling the main
 * looper, and through the static hasAccess check.
 */
package com.alravik.news.local.contentaccess;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.alravik.android.content.ContentRetriever;
import com.alravik.android.news.entities.appconfig.Environment;
import com.alravik.android.news.utils.ApiEnvironmentManager;
import com.android.vending.billing.IInAppBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import newsapi.NewsApiStub;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Content access through ContentAccessManager against the billing stand-in and the sign-in and
 * subscriber-account stand-ins of the news-API stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentAccessManagerTest {
    /**
     * The subscription SKU passed to initialize and reported by PaidBilling, so the product
     * billing offers is the one the manager asks for.
     */
    static final String SKU = "news.subscription.monthly";

    private Application app;
    /**
     * Callback log shared by every listener a test creates. Each test instance starts with it
     * empty.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        NewsApiStub.start(Integer.getInteger("http.proxyPort"));
        app = RuntimeEnvironment.getApplication();
        ContentRetriever.init(app, false);
        // No billing key at setup. paidPurchaseGrantsAccess initialises again with its own key.
        initialize(app, null);
    }

    /** The manager's set-up as ContentAccessUtility gives it, with the environment's URLs and the given key. */
    static void initialize(Application app, String iabKey) {
        // The sign-in and gateway base URLs come from the current API environment, the same ones
        // the app resolves.
        Environment env = ApiEnvironmentManager.getApiEnvironment(app);
        ContentAccessManager.initialize("ff", iabKey, SKU, -1, -1, "market-1", "PUB", "1",
                env.getFireflyWebFlowBaseUrl(), env.getFireflyGatewayBaseUrl(), false, null);
    }

    @After
    public void stopStandIn() {
        NewsApiStub.stop();
    }

    @Test
    public void unpaidAndNotSignedInHasNoAccess() throws Exception {
        ContentAccessManager cam = new ContentAccessManager(app, false, listener());
        // The answer arrives asynchronously, so the state is read only after "access false" is
        // logged.
        cam.queryForAccess(true);
        waitFor("access false");
        assertFalse(ContentAccessManager.hasAccess(app));
        assertFalse(cam.hasIabAccess());
        assertFalse(cam.isLoggedIn());
        assertFalse(cam.isSubscriptionPurchasable());
    }

    @Test
    public void signedInSubscriberWithoutLicenceHasNoAccess() throws Exception {
        // Saves the server's auto-login token and session key as stored login data, so the manager
        // starts out signed in.
        new GupUserStore(app).saveUserLoginData(NewsApiStub.AUTO_LOGIN_TOKEN, NewsApiStub.SESSION_KEY);
        ContentAccessManager cam = new ContentAccessManager(app, false, listener());
        cam.queryForAccess(true);
        waitFor("access false");
        // Order matters here: sign-in is reported first with the server's user id, then access is
        // denied.
        assertEquals("[loggedIn stand-in-user, access false]", events.toString());
        assertFalse(ContentAccessManager.hasAccess(app));

        cam.logout();
        // Read right after logout with no idling.
        assertFalse(cam.isLoggedIn());
    }

    @Test
    public void unpaidBillingOffersNoPurchase() throws Exception {
        // A real Activity is needed, because the flow launches purchases through the activity's
        // intent sender.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built without a listener, so events come only from the one passed to startSubscribeFlow.
        ContentAccessManager cam = new ContentAccessManager(activity, false, null);
        // Lets the manager's set-up work on the main looper run before the flow starts.
        shadowOf(getMainLooper()).idle();
        cam.startSubscribeFlow(activity, listener(), false);
        assertEquals("flowRequested", events.get(0));
        assertTrue(events.get(1).startsWith("error"));
        // No buy intent was ever sent, so the activity recorded no intent-sender request.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertFalse(ContentAccessManager.hasAccess(app));
    }

    @Test
    public void paidPurchaseGrantsAccess() throws Exception {
        PaidBilling paid = new PaidBilling();
        // Initialises again with the pair's public key, Base64 on one line, so PaidBilling's
        // signatures verify.
        initialize(app, Base64.encodeToString(paid.keys.getPublic().getEncoded(), Base64.NO_WRAP));
        // A bindService call for this component gets PaidBilling as its binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), paid);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentAccessManager cam = new ContentAccessManager(activity, false, listener());
        shadowOf(getMainLooper()).idle();
        // getSkuDetails lists the SKU, so once set-up has run the subscription is offered.
        assertTrue(cam.isSubscriptionPurchasable());

        cam.startSubscribeFlow(activity, listener(), false);
        // The buy intent from getBuyIntent is sent with the manager's request code.
        assertEquals(ContentAccessManager.SUBSCRIBE_REQUEST_CODE, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // A result for any other request code isn't the manager's, so it returns false.
        assertFalse(cam.handleSubscribeFlowComplete(1, Activity.RESULT_OK, null));
        // a purchase whose signature doesn't verify against the key grants nothing
        assertTrue(cam.handleSubscribeFlowComplete(ContentAccessManager.SUBSCRIBE_REQUEST_CODE, Activity.RESULT_OK,
                paid.purchase().putExtra("INAPP_DATA_SIGNATURE", paid.sign("{}"))));
        // The badly signed result is still handled, returning true, but ends in an error event.
        assertTrue(events.get(events.size() - 1).startsWith("error"));
        assertFalse(ContentAccessManager.hasAccess(app));
        // purchase() marks PaidBilling as bought and returns correctly signed data. That grants
        // access, and the SKU stops being purchasable.
        assertTrue(cam.handleSubscribeFlowComplete(ContentAccessManager.SUBSCRIBE_REQUEST_CODE, Activity.RESULT_OK, paid.purchase()));
        assertTrue(events.contains("subscribed"));
        assertTrue(ContentAccessManager.hasAccess(app));
        assertFalse(cam.isSubscriptionPurchasable());

        // a later query finds the subscription among the purchases
        app.getSharedPreferences("content_access", 0).edit().clear().commit();
        // With the content_access preferences cleared, a fresh manager finds access only through
        // getPurchases, which now lists the bought SKU with its signature.
        new ContentAccessManager(app, true, null).queryForAccess(true);
        shadowOf(getMainLooper()).idle();
        assertTrue(ContentAccessManager.hasAccess(app));
    }

    private void waitFor(String event) throws InterruptedException {
        // Up to 500 rounds of idling the main looper with a 10 ms sleep between them. On failure,
        // the message shows the events seen.
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    private ContentAccessManager.CamEventListener listener() {
        return new ContentAccessManager.CamEventListener() {
            public void accessStateUpdated(boolean hasAccess) { events.add("access " + hasAccess); }
            public void userLoggedIn(String userId) { events.add("loggedIn " + userId); }
            public void onError(Exception e) { events.add("error " + e.getMessage()); }
            public void subscriptionFlowRequested() { events.add("flowRequested"); }
            public void userSubscribed() { events.add("subscribed"); }
            public void userSubscriptionFailedSoFailOpen() { events.add("failOpen"); }
            public void subscriptionPurchasableStateChanged() { events.add("purchasable"); }
            public void accountCreatedAndUserLoggedIn(String userId) { events.add("created " + userId); }
        };
    }

    /** Test-only billing that sells the subscription and, once bought, owns it, signing purchases with its own key. */
    static class PaidBilling extends IInAppBillingService.Stub {
        /**
         * Shared with the test, which Base64-encodes the public half as the billing key.
         */
        final KeyPair keys;
        /**
         * Purchase JSON with the SKU, a fixed token and purchaseState 0. It is signed once, in the
         * constructor.
         */
        private final String purchaseData = "{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"token-1\",\"purchaseState\":0}";
        private final String signature;
        /**
         * False until purchase() is called. getPurchases lists the subscription only after that.
         */
        private boolean bought;

        PaidBilling() throws GeneralSecurityException {
            keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            signature = sign(purchaseData);
        }

        String sign(String data) throws GeneralSecurityException {
            // SHA1withRSA over the UTF-8 bytes, returned as Base64 on one line, the form both the
            // purchase intent and the purchase list carry.
            Signature rsa = Signature.getInstance("SHA1withRSA");
            rsa.initSign(keys.getPrivate());
            rsa.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(rsa.sign(), Base64.NO_WRAP);
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            Bundle result = response(0);
            // Lists the one SKU, so the manager finds the subscription for sale.
            result.putStringArrayList("DETAILS_LIST", new ArrayList<>(Collections.singletonList("{\"productId\":\"" + SKU + "\"}")));
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle result = response(0);
            // An immutable PendingIntent for a bare action. The test only checks the request code
            // it is sent with.
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle result = response(0);
            // The three lists stay parallel: all empty before the purchase, and one matching entry
            // each after it.
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", bought ? new ArrayList<>(Collections.singletonList(SKU)) : new ArrayList<String>());
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", bought ? new ArrayList<>(Collections.singletonList(purchaseData)) : new ArrayList<String>());
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", bought ? new ArrayList<>(Collections.singletonList(signature)) : new ArrayList<String>());
            return result;
        }

        Intent purchase() {
            // Set before returning, so every later getPurchases call reports ownership.
            bought = true;
            return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseData)
                    .putExtra("INAPP_DATA_SIGNATURE", signature);
        }
    }
}
