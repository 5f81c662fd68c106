/*
 * Wraps the list of GravityConfigurationImpl entries that Jackson reads from the "high_impact"
 * key, skipping any other keys in the document. transform ignores its map argument and only checks
 * that the list was set; it does not call transform on the entries, so each entry's own checks
 * must run separately.
 */
package com.alravik.android.ads.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.ads.entities.GravityConfiguration;
import com.alravik.android.ads.entities.GravityConfigurations;
import com.alravik.android.content.Transformer;
import com.alravik.android.exceptions.InvalidEntityException;

import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GravityConfigurationsImpl implements GravityConfigurations, Transformer<Map<String, Object>, GravityConfigurationsImpl> {

	private static final long serialVersionUID = -2285178911312544898L;
	public static String LOG_TAG = GravityConfigurationsImpl.class
			.getSimpleName();

	private List<GravityConfigurationImpl> gravityConfigurations;

	
	@Override
	public List<? extends GravityConfiguration> getGravityConfigurations() {
		return gravityConfigurations;
	}

	@JsonProperty("high_impact")
	public void setGravityConfigurations(
			List<GravityConfigurationImpl> gravityConfigurations) {
		this.gravityConfigurations = gravityConfigurations;
	}
	
	@Override
	public GravityConfigurationsImpl transform(Map<String, Object> input)
			throws InvalidEntityException {
		// Only a null list fails, for example when "high_impact" is missing. An empty list passes.
		if ( gravityConfigurations==null  ) {
			throw new InvalidEntityException();
		}
		
		return this;
	}
}
