// Stand-in for Google Play's in-app billing service (the IAB v3 interface
// com.android.vending.billing.IInAppBillingService, which Play serves to bound apps). Play billing
// is not rebuilt here: Stub answers as a store where nothing is paid (billing supported, no
// purchases, nothing on sale, no buy intent), and asInterface gives that answer whenever the
// binder it is handed is not itself an IInAppBillingService.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	/**
	 * Unlike the abstract AIDL Stub that a service must implement, this one is concrete, ignores
	 * every argument and gives fixed answers.
	 */
	class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
		private static final int RESULT_OK = 0;
		private static final int RESULT_ITEM_UNAVAILABLE = 4;
		private static final int RESULT_ITEM_NOT_OWNED = 8;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Never null here: a null or remote binder gets a new local Stub, where the generated AIDL
		 * code gives null or a proxy for that binder.
		 */
		public static IInAppBillingService asInterface(IBinder obj) {
			IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IInAppBillingService) {
				return (IInAppBillingService) local;
			}
			return new Stub();
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
			return RESULT_OK;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
			Bundle result = response(RESULT_OK);
			result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
			return result;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
				throws RemoteException {
			// No BUY_INTENT entry is put in the bundle, so no purchase flow can start.
			return response(RESULT_ITEM_UNAVAILABLE);
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
			Bundle result = response(RESULT_OK);
			result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
			result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
			result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
			return result;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
			return RESULT_ITEM_NOT_OWNED;
		}

		protected static Bundle response(int code) {
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", code);
			return result;
		}
	}
}
