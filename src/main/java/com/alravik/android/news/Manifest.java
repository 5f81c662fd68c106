/*
 * Holds, in a nested permission class, the full names of two custom app permissions as
 * compile-time string constants.
 */
package com.alravik.android.news;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.alravik.local.library.news.navytimes.permission.C2D_MESSAGE";
        public static final String UA_DATA = "com.alravik.local.library.news.navytimes.permission.UA_DATA";
    }
}
