// Stand-in for Google Play services base (com.google.android.gms.common.api.GoogleApiClient).
// connect() always succeeds: onConnected is posted on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private boolean connecting;
	private boolean connected;

	private final Runnable connectDone = new Runnable() {
		@Override
		public void run() {
			connecting = false;
			connected = true;
			for (ConnectionCallbacks callback : callbacks) {
				callback.onConnected(null);
			}
		}
	};

	private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
		this.context = context;
		this.callbacks = callbacks;
	}

	/** For the other stand-ins (fused location reads LocationManager through it). */
	public Context getContext() {
		return context;
	}

	public void connect() {
		if (!connected && !connecting) {
			connecting = true;
			handler.post(connectDone);
		}
	}

	/**
	 * No callback is made, and onConnectionSuspended is never called in this stub.
	 */
	public void disconnect() {
		handler.removeCallbacks(connectDone);
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public static final class Builder {
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		private final Context context;

		public Builder(Context context) {
			this.context = context.getApplicationContext();
		}

		/**
		 * The API is ignored, and connecting succeeds whatever was added.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		/**
		 * The listener is dropped, so onConnectionFailed is never called.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, callbacks);
		}
	}
}
