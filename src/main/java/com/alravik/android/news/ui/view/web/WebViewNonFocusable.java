package com.alravik.android.news.ui.view.web;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The article WebView. It never takes focus, so the ScrollView around it does not jump to it
 * when the page loads or when a native view is attached.
 */
public class WebViewNonFocusable extends WebView {

    public WebViewNonFocusable(Context context) {
        super(context);
        init();
    }

    public WebViewNonFocusable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebViewNonFocusable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return false;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(false, direction, previouslyFocusedRect);
    }
}
