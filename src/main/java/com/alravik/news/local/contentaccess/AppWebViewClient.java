package com.alravik.news.local.contentaccess;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * WebViewClient for the web flows: a URL that starts with one of the app URL prefixes is not
 * loaded; its query parameters go to the listener together with the index of the prefix it
 * matched. Load errors and finished pages are passed on too.
 */
public class AppWebViewClient extends WebViewClient {

	private final AppWebViewClientListener listener;
	private final String baseHost;
	private final boolean openOtherHostsInBrowser;
	private final String logTag;
	private final String[] appUrlPrefixes;

	/**
	 * @param baseUrlFormat
	 *            the flow's base URL; its host is the flow's own host
	 * @param openOtherHostsInBrowser
	 *            true to hand links to any other host to the browser instead of loading them here
	 * @param appUrlPrefixes
	 *            the app URLs to catch; the index of the matching one is passed to the listener
	 */
	public AppWebViewClient(AppWebViewClientListener listener, String baseUrlFormat, boolean openOtherHostsInBrowser,
	                        String logTag, String[] appUrlPrefixes) {
		this.listener = listener;
		this.baseHost = baseUrlFormat == null ? null : Uri.parse(baseUrlFormat).getHost();
		this.openOtherHostsInBrowser = openOtherHostsInBrowser;
		this.logTag = logTag;
		this.appUrlPrefixes = appUrlPrefixes;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		for (int i = 0; i < appUrlPrefixes.length; i++) {
			if (url.startsWith(appUrlPrefixes[i])) {
				Log.d(logTag, "app url " + url);
				listener.onHandleAppUrl(i, getParams(url));
				return true;
			}
		}
		if (openOtherHostsInBrowser && baseHost != null && !baseHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			view.getContext().startActivity(intent);
			return true;
		}
		return false;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Log.w(logTag, "error " + errorCode + " " + description + " loading " + failingUrl);
		listener.onError(errorCode, description, failingUrl);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		listener.onPageLoaded(view, url);
	}

	/**
	 * The query of an app URL as a map of decoded values; a name without '=' maps to "".
	 */
	static Map<String, String> getParams(String url) {
		Map<String, String> params = new HashMap<String, String>();
		int start = url.indexOf('?');
		if (start >= 0) {
			int end = url.indexOf('#', start);
			String query = end < 0 ? url.substring(start + 1) : url.substring(start + 1, end);
			for (String pair : query.split("&")) {
				if (pair.length() > 0) {
					int eq = pair.indexOf('=');
					String name = eq < 0 ? pair : pair.substring(0, eq);
					String value = eq < 0 ? "" : pair.substring(eq + 1);
					params.put(decode(name), decode(value));
				}
			}
		}
		return params;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	/**
	 * Receives what the web flow reports.
	 */
	public interface AppWebViewClientListener {
		/**
		 * An app URL was reached.
		 *
		 * @param index
		 *            the index of the matching app URL prefix
		 * @param params
		 *            the URL's query parameters
		 */
		void onHandleAppUrl(int index, Map<String, String> params);

		/**
		 * A page failed to load; errorCode is one of WebViewClient's ERROR_* codes.
		 */
		void onError(int errorCode, String description, String failingUrl);

		void onPageLoaded(WebView view, String url);
	}
}
