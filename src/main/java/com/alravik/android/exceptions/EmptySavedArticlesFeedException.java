package com.alravik.android.exceptions;

/**
 * Thrown when the user has no saved articles to show.
 */
public class EmptySavedArticlesFeedException extends UsatException {
	private static final long serialVersionUID = -830174593016642958L;

	public EmptySavedArticlesFeedException() {}
}
