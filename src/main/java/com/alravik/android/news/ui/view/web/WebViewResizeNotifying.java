/*
 * The listener runs before the superclass handles the change, only one listener is held at a time,
 * and setting null stops notifications.
 */
package com.alravik.android.news.ui.view.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that notifies a {@link SizeChangeListener} whenever its size changes.
 */
public class WebViewResizeNotifying extends WebView {

    private SizeChangeListener listener;

    public WebViewResizeNotifying(Context context) {
        super(context);
    }

    public WebViewResizeNotifying(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewResizeNotifying(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSizeChangeListener(SizeChangeListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged (int w, int h, int ow, int oh)
    {
        // The listener sees the new and old sizes before the WebView's own handling runs.
        if(listener != null)
        {
            listener.onSizeChanged(w, h, ow, oh);
        }

        super.onSizeChanged(w, h, ow, oh);
    }

    public interface SizeChangeListener
    {
        /**
         * Arguments arrive as new width, new height, old width, old height.
         */
        public void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }
}
