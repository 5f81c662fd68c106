// Stand-in for the Adobe Mobile SDK (com.adobe.mobile.AudienceManager).
// Signals are accepted; no audience server answers, so callbacks get no segments.
package com.adobe.mobile;

import java.util.Map;

public final class AudienceManager {
	private AudienceManager() {
	}

	public interface AudienceManagerCallback<T> {
		void call(T item);
	}

	public static void setDpidAndDpuuid(String dpid, String dpuuid) {
	}

	public static void signalWithData(Map<String, Object> data, AudienceManagerCallback<Map<String, Object>> callback) {
	}
}
