// Stand-in for the Urban Airship SDK (com.urbanairship.push.PushMessage): a push's payload as the
// receiver gets it. Nothing delivers pushes here; a broadcast built by hand carries one.
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {
	public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
	public static final String EXTRA_SEND_ID = "com.urbanairship.push.PUSH_ID";

	private final Bundle pushBundle;

	public PushMessage(Bundle pushBundle) {
		this.pushBundle = pushBundle == null ? new Bundle() : pushBundle;
	}

	public String getAlert() {
		return pushBundle.getString(EXTRA_ALERT);
	}

	public String getSendId() {
		return pushBundle.getString(EXTRA_SEND_ID);
	}

	public Bundle getPushBundle() {
		return pushBundle;
	}
}
