package com.alravik.android.content.news.articles.entities;

/**
 * How an image is asked for at the size it is shown.
 */
public enum ImageResizeType {
    /** The image as it is at its URL. */
    NONE,
    /** Fits inside the longer side in both directions, so turning the device needs no new image. */
    FITSINSIDEORIENTATIONINDEPENDENT,
    /** Covers the size and is cropped to it. */
    FITSOUTSIDECROP
}
