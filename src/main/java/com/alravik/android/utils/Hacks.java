package com.alravik.android.utils;

/**
 * Helpers that rewrite image file names.
 */
public class Hacks {

    /**
     * Replaces the "x-superlarge" image variant in a file name with the "x-extralarge" one.
     */
    public static String replaceSuperWithExtra(final String imageFileName) {
        // Get the file extension as the tail of the filename
        final int lastPeriod = imageFileName.lastIndexOf('.');
        String returnString = imageFileName;

        if (lastPeriod != -1) {
            final int len = imageFileName.length();
            final String toSearchFor = imageFileName.substring(lastPeriod, len);

            // Only "x-superlarge" directly before the extension changes, so
            // "photo-x-superlarge.jpg" gives "photo-x-extralarge.jpg". A name without a period
            // comes back unchanged.
            returnString = returnString.replace("x-superlarge" + toSearchFor, "x-extralarge"
                    + toSearchFor);
        }
        return returnString;
    }
}
