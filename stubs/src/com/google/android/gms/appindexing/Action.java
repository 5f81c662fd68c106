// Stand-in for Google Play services app indexing (com.google.android.gms.appindexing.Action).
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {
	public static final String TYPE_VIEW = "http://schema.org/ViewAction";

	private final String type;
	private final String title;
	private final Uri webUrl;
	private final Uri appUri;

	private Action(String type, String title, Uri webUrl, Uri appUri) {
		this.type = type;
		this.title = title;
		this.webUrl = webUrl;
		this.appUri = appUri;
	}

	public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
		return new Action(type, title, webUrl, appUri);
	}
}
