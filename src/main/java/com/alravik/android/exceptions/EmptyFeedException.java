package com.alravik.android.exceptions;

/**
 * Thrown to indicate that a feed was empty when it was expected to contain content.
 */
public class EmptyFeedException extends UsatException {
	private static final long serialVersionUID = -5132770441163864794L;

	public EmptyFeedException() {}
	public EmptyFeedException(final String msg) { super(msg); }
	/**
	 * Takes the cause's message as its own; a null cause throws NullPointerException.
	 */
	public EmptyFeedException(final Throwable e) { super(e); } 
}
