package com.alravik.android.exceptions;

/**
 * Thrown when a string supplied for parsing is not a valid compass
 * orientation value.
 */
public class CompassOrientationStringFormatException extends Exception {

	/**
	 * Extends Exception directly, so unlike the other exceptions here it is not an IOException.
	 */
	private static final long serialVersionUID = 6229799502665534058L;

	public CompassOrientationStringFormatException() {
		super();
	}

	public CompassOrientationStringFormatException(final String msg) {
		super(msg);
	}

}
