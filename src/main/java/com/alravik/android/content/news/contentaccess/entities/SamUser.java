package com.alravik.android.content.news.contentaccess.entities;

import java.util.Set;

/**
 * A subscriber account as the subscription (SAM) service reports it: the reply status, the
 * account's names and the markets it holds a live license for.
 */
public interface SamUser {
	int getStatus();

	String getEmail();

	String getFirstName();

	String getLastName();

	String getUserId();

	Set<String> getMarkets();
}
