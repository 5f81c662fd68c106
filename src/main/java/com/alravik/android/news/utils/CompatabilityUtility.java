package com.alravik.android.news.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

public class CompatabilityUtility {

	public static final String LOG_TAG = CompatabilityUtility.class.getSimpleName();

	/**
	 * Device model name of the Galaxy Note 1
	 */
	public static final String SAMSUNG_GALAXY_NOTE_1_DEVICE_NAME = "SAMSUNG-SGH-I717";

	/**
	 * Forces portrait orientation on small and normal screens
	 * 
	 * @return true if activity is configuration(reported) as
	 *         SCREENLAYOUT_SIZE_SMALL or SCREENLAYOUT_SIZE_NORMAL, otherwise
	 *         false
	 */
	public static boolean forcePortraitOrientationOnSmallAndNormal(Activity activity) {
		// The mask keeps only the size bits. Large and xlarge screens keep their orientation, and
		// the method returns false for them.
		int screenSize = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		boolean sizeIsSmallOrNormal = false;

		switch (screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			sizeIsSmallOrNormal = true;
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		}

		return sizeIsSmallOrNormal;

	}

	/**
	 * Lets the orientation follow the device sensor
	 * 
	 */
	public static void allowSensorOrientation(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	/**
	 * (Current) Logic for determing whether a device enters fullscreen mode
	 * (like in the docked screen)
	 */
	public static boolean showLightsOut(Activity activity) {
		// Enters "fullscreen" in landscape orientation
		return (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	/**
	 * @return true if the device model is the Galaxy Note 1, otherwise false
	 */
	public static boolean isGalaxyNote() {
		Log.d(LOG_TAG, Build.MODEL);
		// Matches only this exact model string.
		if (Build.MODEL.equals(SAMSUNG_GALAXY_NOTE_1_DEVICE_NAME)) {
			return true;
		} else {
			return false;
		}
	}

	@SuppressLint("NewApi")
	public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
		// removeOnGlobalLayoutListener exists only from API 16. Older versions have only the
		// deprecated removeGlobalOnLayoutListener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		} else {
			view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		}
	}
}
