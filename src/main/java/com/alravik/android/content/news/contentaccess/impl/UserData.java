/*
 * Holds the account part of a SAM reply as a plain bean. Without @JsonProperty annotations,
 * Jackson matches the JSON keys through the setter names (email, firstName, lastName, userId,
 * licenses), and unknown keys are ignored.
 */
package com.alravik.android.content.news.contentaccess.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The "response" part of a SAM reply: the account and its licenses.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserData {
	private String email;
	private String firstName;
	private String lastName;
	private String userId;
	/**
	 * Kept as parsed, in reply order; null when the reply has no "licenses".
	 */
	private List<License> licenses;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public List<License> getLicenses() {
		return licenses;
	}

	public void setLicenses(List<License> licenses) {
		this.licenses = licenses;
	}
}
