package com.alravik.android.news.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alravik.android.content.ContentRetriever;

import java.io.File;

/**
 * Class that encapsulates all of the checking and calls of any updating that
 * may need to occur between app versions.
 * 
 * 
 */

public class AppUpdater {

	public static final String LOG_TAG = AppUpdater.class.getSimpleName();

	/**
	 * Call this method early in onCreate.
	 * 
	 * 
	 * This method checks to see if there are any app updates needed, and
	 * perform them exactly once
	 * 
	 * @param context
	 * 
	 */
	public static void tryAppUpdate(Context context) {

		// get current and previous app revision numbers
		int prevAppInstanceCodeVersion = PreferencesManager.getCurrentAppCodeVersion(context);
		// Stays 0 if the package lookup fails.
		int curAppInstanceCodeVersion = 0;

		boolean performAppUpdate = false;
		boolean successfullyRetrievedCurrentCodeVersion = true;

		try {
			curAppInstanceCodeVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			Log.d(LOG_TAG, "prevApp: " + prevAppInstanceCodeVersion + ", curApp: " + curAppInstanceCodeVersion);

			// Only a strictly higher version code triggers the tasks. The same version or a
			// downgrade does nothing.
			if (curAppInstanceCodeVersion > prevAppInstanceCodeVersion) {
				performAppUpdate = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "Package name retrieved from getPackageName() not found by getPackageInfo().  Can't retrieve version code.  Must assume app update");
			// The stored version is left unchanged here, so the tasks run again on every launch
			// until the lookup succeeds.
			performAppUpdate = true;
			successfullyRetrievedCurrentCodeVersion = false;
		}

		if (performAppUpdate) {
			doAppUpdateTasks(context);

			// update pref to capture the new current app's version code
			if (successfullyRetrievedCurrentCodeVersion) {
				// Stored only after the tasks have run, so the tasks are retried if they throw
				// first.
				PreferencesManager.setCurrentAppCodeVersion(context, curAppInstanceCodeVersion);
			}
		}
	}

	/*
	 * Put one-time tasks that need to be performed upon app upgrade here.
	 * 
	 */
	private static void doAppUpdateTasks(Context context) {
		Log.d(LOG_TAG, "doAppUpdateTasks");

		// Reset the pref upon app upgrade
		PreferencesManager.resetLaunchCounterSinceUpgrade(context);
		// Cleanup any stale data stored in the databases
		deleteOldDatabases(context);
		// Cleanup any stale data stored in the internal storage
		deleteInternalStorage(context);
		// Clear the content disk cache
		ContentRetriever.clearDiskCache();
	}

	/*
	 * Method that will do all of the data storage cleanup tasks for the app
	 */
	public static void cleanupAll(Context context) {
		// Same cleanup as an upgrade, minus the launch counter reset.
		deleteOldDatabases(context);
		deleteInternalStorage(context);
		ContentRetriever.clearDiskCache();
	}

	/*
	 * Method to delete all old databases that have been used in the past by the
	 * app
	 */
	public static void deleteOldDatabases(Context context) {
		String CACHE_DATABASE_NAME = "file_cache.db";
		String ARTICLES_DATABASE_NAME = "usa_today.db";
		// "%1s" only sets a minimum width of 1, so nothing is padded. The result is "<app data
		// dir>/databases/file_cache.db".
		String DATABASE_PATH_FORMAT = "%1s/databases/%2s";

		File dbFile;
		String root = context.getApplicationContext().getFilesDir().getParentFile().getPath();

		String path = String.format(DATABASE_PATH_FORMAT, root, CACHE_DATABASE_NAME);
		dbFile = new File(path);
		if (dbFile.exists()) {
			dbFile.delete();
		}
		path = String.format(DATABASE_PATH_FORMAT, root, ARTICLES_DATABASE_NAME);
		dbFile = new File(path);
		if (dbFile.exists()) {
			dbFile.delete();
		}
	}

	/*
	 * Method to delete all internal storage
	 */
	public static void deleteInternalStorage(Context context) {
		File allStoredFiles = context.getFilesDir();
		File[] allFiles = allStoredFiles.listFiles();

		String savedArticlesPath = UrlProducer.getSavedArticlesFilePath(context);

		for (File file : allFiles) {
			// Don't delete the saved articles
			if (file.getAbsolutePath().equals(savedArticlesPath)) {
				Log.d("Skip deleting saved articles ", file.getAbsolutePath());
				continue;
			}

			Log.d(LOG_TAG, "deleteInternalStorage(), found a file or directory to delete");
			deleteFileOrDirectoryRecursively(file);
		}

	}

	/*
	 * Method to recursively delete file
	 */
	public static void deleteFileOrDirectoryRecursively(File file) {

		// Children go first because File.delete cannot remove a non-empty directory. Failed
		// deletes are ignored.
		if (file.isDirectory()) {
			File[] allFiles = file.listFiles();
			for (File aFile : allFiles) {
				deleteFileOrDirectoryRecursively(aFile);
			}
		}
		file.delete();
	}
}
