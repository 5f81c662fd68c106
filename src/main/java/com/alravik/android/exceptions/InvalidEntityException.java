/*
 * Checked exception, an IOException through UsatException, built with a message, a cause, or both.
 */
package com.alravik.android.exceptions;

public class InvalidEntityException extends UsatException {
	private static final long serialVersionUID = -1715999372845925016L;
	public InvalidEntityException() {}
	public InvalidEntityException(Throwable t) { super(t); }
	public InvalidEntityException(String msg) { super(msg); }
	public InvalidEntityException(String msg, Throwable t) { super(msg, t); }
}
