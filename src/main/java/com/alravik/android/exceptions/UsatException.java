/*
 * Base checked exception extending IOException, so callers catching IOException also catch it and
 * each subclass.
 */
package com.alravik.android.exceptions;

import java.io.IOException;

/**
 * Base exception for the application's exceptional flow.
 */
public class UsatException extends IOException {
    private static final long serialVersionUID = -1918571114274088381L;

    public UsatException() {
    }

    /**
     * Takes the detail message from the cause, so a null cause throws NullPointerException.
     */
    public UsatException(final Throwable e) {
        this(e.getMessage(), e);
    }

    public UsatException(final String detailMessage) {
        super(detailMessage);
    }

    public UsatException(final String detailMessage, final Throwable throwable) {
        super(detailMessage);
        initCause(throwable);
    }
}
