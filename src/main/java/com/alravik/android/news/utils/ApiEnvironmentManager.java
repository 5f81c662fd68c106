package com.alravik.android.news.utils;

import android.content.Context;

import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.Environment;

/**
 * Resolves which configured API environment the app talks to.
 */
public class ApiEnvironmentManager {

	/**
	 * @param context
	 * @return retrieves the Environment object (url, whether image scaling is
	 *         enabled, etc.) corresponding to the Environment.EnvironmentType
	 *         retrieved by getApiEnvironmentType(Context)
	 */
	public static Environment getApiEnvironment(Context context) {
		// Currently always the production entry, since the type below is fixed.
		return ApplicationConfiguration.getAppConfig(context).getEnvironment(getApiEnvironmentType(context));
	}

	/**
	 * 
	 * @param context
	 * @return the type of environment to use (production, staging, etc.)
	 */
	public static Environment.EnvironmentType getApiEnvironmentType(Context context) {

		// Add logic here to determine the API environment type (production, staging, etc.)

		return Environment.EnvironmentType.PRODUCTION;
	}
}
