/*
 * Declares an empty class with no fields or methods.
 */
package com.alravik.android.news.utils;

public class UtilWebView {
}
