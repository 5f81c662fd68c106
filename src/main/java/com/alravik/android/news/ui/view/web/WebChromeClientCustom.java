package com.alravik.android.news.ui.view.web;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Chrome client of the article and promo WebViews: the page's console output goes to the log.
 */
public class WebChromeClientCustom extends WebChromeClient {

    private static final String LOG_TAG = WebChromeClientCustom.class.getSimpleName();

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d(LOG_TAG, consoleMessage.message() + " (" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
        return true;
    }
}
