/*
 * Checked UsatException subtype whose constructors mirror the base class.
 */
package com.alravik.android.exceptions;

public class VideoPlaybackException extends UsatException {
    private static final long serialVersionUID = -1947436591824008018L;


    public VideoPlaybackException() {
    }

    /**
     * The cause supplies the detail message; a null cause throws NullPointerException.
     */
    public VideoPlaybackException(final Throwable e) {
        this(e.getMessage(), e);
    }

    public VideoPlaybackException(final String detailMessage) {
        super(detailMessage);
    }

    public VideoPlaybackException(final String detailMessage, final Throwable throwable) {
        super(detailMessage);
        // initCause succeeds only once per instance.
        initCause(throwable);
    }
}
