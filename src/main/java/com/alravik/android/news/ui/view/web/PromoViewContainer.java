/*
 * Hosts a WebView from its own layout that shows promotional content, either from a given URL or
 * from an article of the external-URL type. One of the init overloads has to run before the view
 * is attached, because attaching finds the WebView, enables JavaScript and starts the load in one
 * pass. destroyWebView relies on that attach step having run, since it uses the WebView found
 * there.
 */
package com.alravik.android.news.ui.view.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;

public class PromoViewContainer extends RelativeLayout {

    private Activity activity;

    private Article content;
    private String contentUrl;

    private WebView promoWebview;

    private WebChromeClientCustom webChromeClient;


    public PromoViewContainer(Context context) {
        super(context);
    }

    public PromoViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PromoViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Used only when no URL was supplied, and then loaded only if its content type is external
     * URL.
     */
    public void init(Activity activity, Article content) {
        this.activity = activity;
        this.content = content;
    }

    public void init(Activity activity, String contentUrl) {
        this.activity = activity;
        this.contentUrl = contentUrl;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Overwrites any activity passed to init with the view's own context, so that context must
        // be an Activity or the cast fails.
        this.activity = (Activity) getContext();

        setUpWebView();
        populateWebView();
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setUpWebView() {
        // The layout must contain a child with the id promo_webview by the time the view is
        // attached.
        promoWebview = (WebView) findViewById(R.id.promo_webview);
        promoWebview.getSettings().setJavaScriptEnabled(true);

        webChromeClient = new WebChromeClientCustom();
        promoWebview.setWebChromeClient(webChromeClient);
    }

    private void populateWebView() {
        // A URL from the string overload takes priority; otherwise the article is read, so one of
        // the inits must have supplied it. Articles of other content types leave the WebView
        // empty.
        if (contentUrl != null) {
            // A plain WebViewClient keeps link navigation inside this WebView instead of passing
            // it to another app.
            promoWebview.setWebViewClient(new WebViewClient());
            promoWebview.loadUrl(contentUrl);
        } else if (content.getContentType() == Content.ContentType.EXTERNAL_URL) {
            promoWebview.setWebViewClient(new WebViewClient());
            promoWebview.loadUrl(content.getUrl());
        }
    }

    public void destroyWebView() {
        // Detach the clients before destroying the web view
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // The swap happens only above API 15; destroy runs on every version.
            promoWebview.setWebViewClient(new WebViewClient() {});
            promoWebview.setWebChromeClient(new WebChromeClient() {});
        }

        promoWebview.destroy();
    }

}
