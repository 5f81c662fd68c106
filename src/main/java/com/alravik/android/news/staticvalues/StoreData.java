/*
 * Maps each app store build to string resources for its package name, store names, app URLs and
 * app names. Every getter resolves its resource through the given Context at call time, so it
 * returns the localised string for that Context. `getStoreData` finds the build the app is running
 * as by matching each constant's package-name string against the installed package name. It falls
 * back to GOOGLE_PLAY_STORE if none matches.
 */
package com.alravik.android.news.staticvalues;

import android.content.Context;

import com.alravik.android.news.R;

public enum StoreData {
	GOOGLE_PLAY_STORE ( R.string.googlePlayStoreAppPackageName, R.string.googlePlayStoreName, R.string.googlePlayStoreAppUrl, R.string.googlePlayStoreAccuweatherAppUrl, R.string.googlePlaySimpleStoreName, R.string.googlePlayAppName, R.string.googlePlayAppName2 ), 
	
	AMAZON_APP_STORE ( R.string.amazonAppstoreAppPackageName, R.string.amazonAppstoreName, R.string.amazonAppstoreAppUrl, R.string.amazonAppstoreAccuweatherAppUrl, R.string.amazonAppstoreSimpleStoreName, R.string.amazonAppstoreAppName, R.string.amazonAppstoreAppName2);
	
	private int appPackageNameResId;
	private int appStoreNameResId;
	private int appUrlResId;
	private int accuweatherAppUrlResId;
	private int simpleStoreName;
	private int appName;
	private int appName2;
	
	/**
	 * All seven arguments are string resource ids, stored as given and resolved only when a getter
	 * is called.
	 */
	private StoreData(int appPackageNameResId, int appStoreNameResId, int appUrlResId, int accuweatherAppUrlResId, int simpleStoreName, int appName, int appName2){
		this.appPackageNameResId = appPackageNameResId;
		this.appStoreNameResId = appStoreNameResId;
		this.appUrlResId = appUrlResId;
		this.accuweatherAppUrlResId = accuweatherAppUrlResId;
		this.simpleStoreName = simpleStoreName;
		this.appName = appName;
		this.appName2 = appName2;
	}
	
	public String getAppPackageName(Context context){
		return context.getResources().getString( appPackageNameResId );
	}
	
	public String getAppStoreName(Context context){
		return context.getResources().getString( appStoreNameResId );
	}
	
	public String getAppUrl(Context context){
		return context.getResources().getString( appUrlResId );
	}
	
	public String getAccuweatherAppUrl(Context context){
		return context.getResources().getString( accuweatherAppUrlResId );
	}
	
	public String getSimpleStoreName(Context context){
		return context.getResources().getString(simpleStoreName);
	}
	
	public String getAppName(Context context){
		return context.getResources().getString(appName);
	}
	
	public String getAppName2(Context context){
		return context.getResources().getString(appName2);
	}
	
	/**
	 * Checks constants in declaration order and returns the first whose package-name resource
	 * equals `Context.getPackageName()`. GOOGLE_PLAY_STORE is therefore checked first.
	 */
	public static StoreData getStoreData(Context context){
		String appsActualPackageName = context.getPackageName();
		
		StoreData[] storeDatas = StoreData.values();
		for (StoreData storeData : storeDatas) {
			if(storeData.getAppPackageName( context ).equals( appsActualPackageName )){
				return storeData;
			}
		}
		// An unrecognised package name, as in a build with a different application id, is treated
		// as the Google Play build.
		return GOOGLE_PLAY_STORE;
	}
	
	

}
