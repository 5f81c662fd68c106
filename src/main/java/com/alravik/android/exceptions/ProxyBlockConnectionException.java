package com.alravik.android.exceptions;

/**
 * Thrown when a proxy between the device and the content servers blocks the connection.
 */
public class ProxyBlockConnectionException extends UsatException {
	private static final long serialVersionUID = 6106248927515403712L;

	public ProxyBlockConnectionException() {}
}
