package com.alravik.android.news.utils;

/**
 * The singleton that handle the various transient application states
 * 
 * 
 */
public class ApplicationState {

	/**
	 * True until something sets it. The value lasts for the life of the process.
	 */
	private boolean isColdStart = true;

	public static ApplicationState getInstance() {
		return ApplicationStateHolder.instance;
	}

	public boolean getIsColdStart() {
		return isColdStart;
	}

	public void setIsColdStart(boolean isColdStart) {
		this.isColdStart = isColdStart;
	}

	/*
	 * ApplicationStateHolder is loaded on the first execution of
	 * ApplicationState.getInstance() or the first access to
	 * ApplicationStateHolder.instance , not before.
	 */
	public static class ApplicationStateHolder {
		/**
		 * The JVM initialises a class once, on first use, which makes this creation lazy and
		 * thread-safe.
		 */
		public static ApplicationState instance = new ApplicationState();
	}
}
