/*
 * Shows a titled web page: the title and the URL come from the launching intent, and the URL loads
 * into a WebView after its cache is cleared.
 */
package com.alravik.android.news.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.StringTags;

public class ActivityLawyerese extends SettingsActivity {

	/**
	 * Intent extra key for the page URL, prefixed with the class's simple name.
	 */
	public static final String URL_TAG = ActivityLawyerese.class.getSimpleName() + "URL_TAG";

	private static final String LOG_TAG = ActivityLawyerese.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lawyerese);
		String pageTitle = getIntent().getStringExtra(StringTags.TITLE);
		TextView textViewTitle = (TextView) findViewById(R.id.textViewSectionHeaderPrimary);
		textViewTitle.setText(pageTitle);
		String url = getIntent().getStringExtra(URL_TAG);
		WebView wv = (WebView) findViewById(R.id.webview_lawyerese);
		wv.clearCache(true);
		// A plain WebViewClient makes links open inside this WebView instead of being handed to
		// another app.
		wv.setWebViewClient(new WebViewClient() {
		});
		wv.setWebChromeClient(new WebChromeClient() {
		});
		wv.loadUrl(url);
		Log.d(LOG_TAG, "onPageFinished: " + url);
	}
}
