// Stand-in for the Urban Airship SDK (com.urbanairship.AirshipConfigOptions).
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {
	public boolean inProduction;

	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		return new AirshipConfigOptions();
	}
}
