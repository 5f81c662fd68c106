/*
 * Holds one alert tag read from a raw map: transform copies six string entries into the fields and
 * returns the same instance, and the getters expose them. ApplicationConfigurationImpl builds one
 * tag per entry of its alert-tag list and keys it by getPrefKey, so that value is the tag's
 * identity there.
 */
package com.alravik.android.news.impl.appconfig;

import com.alravik.android.content.Transformer;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.news.entities.appconfig.AlertTag;

import java.util.Map;

/**
 * The Class AlertTagImpl represents a notification "tag" element.
 * 
 */
public class AlertTagImpl implements AlertTag, Transformer<Map<String, Object>, AlertTag> {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 3127383495913451656L;

	/**
	 * Key under which ApplicationConfigurationImpl stores this tag; it is null when the raw map
	 * has no prefKey entry.
	 */
	private String prefKey;

	private String name;

	/** The summary. */
	private String summary;

	/** The internal name. */
	private String internalName;

	/** The omniture name. */
	private String omnitureName;

	/** The analytics name. */
	private String analyticsName;

	/** {@inheritDoc} */
	@Override
	public String getPrefKey() {
		return prefKey;
	}

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return name;
	}

	/** {@inheritDoc} */
	@Override
	public String getSummary() {
		return summary;
	}

	/** {@inheritDoc} */
	@Override
	public String getInternalName() {
		return internalName;
	}

	/** {@inheritDoc} */
	@Override
	public String getOmnitureName() {
		return omnitureName;
	}

	/** {@inheritDoc} */
	@Override
	public String getAnalyticsName() {
		return analyticsName;
	}

	/**
	 * Instantiates a new AlertTagImpl.
	 */
	public AlertTagImpl() {
	}

	/** {@inheritDoc} */
	@Override
	public AlertTagImpl transform(Map<String, Object> raw) throws InvalidEntityException {
		// Each field is overwritten on every call, so a missing key sets it to null; a non-String
		// value fails its cast and is rethrown as InvalidEntityException.
		try {
			prefKey = (String) raw.get("prefKey");
			name = (String) raw.get("name");
			summary = (String) raw.get("summary");
			internalName = (String) raw.get("internalName");
			omnitureName = (String) raw.get("omnitureName");
			analyticsName = (String) raw.get("analyticsName");
		} catch (ClassCastException cce) {
			throw new InvalidEntityException("Element is wrong type", cce);
		}

		// Returning this lets a caller create and fill a tag in one expression.
		return this;
	}
}
