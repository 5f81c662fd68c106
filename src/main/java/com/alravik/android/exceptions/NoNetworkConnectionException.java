package com.alravik.android.exceptions;

/**
 * Thrown when a request cannot connect and the device reports no network connection.
 */
public class NoNetworkConnectionException extends UsatException {
	private static final long serialVersionUID = 2904391785364001873L;

	public NoNetworkConnectionException() {}
}
