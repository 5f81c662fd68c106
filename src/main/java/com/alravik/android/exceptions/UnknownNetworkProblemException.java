package com.alravik.android.exceptions;

/**
 * Thrown for a failed request whose cause is neither a missing connection nor bad content, for
 * example a timeout or a server error. The cause is the original network error.
 */
public class UnknownNetworkProblemException extends UsatException {
	private static final long serialVersionUID = -3377926410254812306L;

	public UnknownNetworkProblemException(final Throwable e) { super(e); }
}
