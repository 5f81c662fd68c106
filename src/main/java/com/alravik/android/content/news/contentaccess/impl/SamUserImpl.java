/*
 * Turns a user lookup response into a SamUser. Jackson stores the "meta" and "response" objects.
 * transform then copies the status from meta and, only when that status is 0, copies the user's
 * details and builds the set of markets. Before transform, or after it with a non-zero status,
 * every getter except getStatus returns null.
 */
package com.alravik.android.content.news.contentaccess.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.contentaccess.entities.SamUser;
import com.alravik.android.exceptions.InvalidEntityException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SamUserImpl implements SamUser, Transformable {
	private MetaData metaData;
	private UserData userData;
	private int status;
	private String email;
	private String firstName;
	private String lastName;
	private String userId;
	private HashSet<String> markets;

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public String getEmail() {
		return email;
	}

	@Override
	public String getFirstName() {
		return firstName;
	}

	@Override
	public String getLastName() {
		return lastName;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public Set<String> getMarkets() {
		return markets;
	}

	@JsonProperty("meta")
	public void setMetaData(MetaData md) {
		this.metaData = md;
	}

	@JsonProperty("response")
	public void setUserData(UserData ud) {
		this.userData = ud;
	}

	@Override
	public void transform() throws InvalidEntityException {
		if (metaData == null) {
			throw new InvalidEntityException("Missing MetaData");
		}
		status = metaData.getStatus();
		// A non-zero status skips the user data entirely, so a response without user data is
		// accepted in that case.
		if (status == 0) {
			if (userData == null) {
				throw new InvalidEntityException("Missing UserData");
			}
			email = userData.getEmail();
			firstName = userData.getFirstName();
			lastName = userData.getLastName();
			userId = userData.getUserId();
			// The set is created before the license check, so a null license list gives an empty
			// set rather than null.
			markets = new HashSet<>();
			List<License> licenses = userData.getLicenses();
			if (licenses != null) {
				for (License license : licenses) {
					// Only enabled, unexpired licenses count, and the set merges repeats. For
					// example, licenses for A, A and a disabled B give {A}.
					if (license.isEnabled() && !license.isExpired()) {
						markets.add(license.getMarketId());
					}
				}
			}
		}
	}

}
