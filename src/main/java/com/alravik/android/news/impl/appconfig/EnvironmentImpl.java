/*
 * Holds one environment's URL patterns, base URLs and site id: transform fills them from a raw map
 * and returns the same instance, and the static determineType maps an environment name to its
 * EnvironmentType. ApplicationConfigurationImpl calls both for each entry of its environments
 * section, passing the entry's key to determineType and its value to transform.
 */
package com.alravik.android.news.impl.appconfig;

import com.alravik.android.content.Transformer;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.news.entities.appconfig.Environment;

import java.util.Map;

/**
 * The Class EnvironmentImpl represents an environment, and contains the URLs and the site id specific to that environment.
 */
public class EnvironmentImpl implements Environment, Transformer<Map<String, Object>, Environment> {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 2888755974458848698L;

	/** The feed url pattern. */
	private String feedUrlPattern;

	/** The micro feed url pattern. */
	private String microFeedUrlPattern;
	
	private String individualArticleUrlPattern;

	/**
	 * Read from galleryApiUrlPattern, and breakingNewsUrlPattern below from
	 * breakingNewsApiUrlPattern, so for these two the raw keys differ from the field names.
	 */
	private String galleryUrlPattern;
	
	private String breakingNewsUrlPattern;

	private String feedUrlPrefix;

	private int siteId;

	private String fireflyWebFlowBaseUrl;

	private String fireflyGatewayBaseUrl;
	
	private String nativeScoresBaseUrl;
	private String nativeScoresLeaguesBaseUrl;

	/** {@inheritDoc} */
	@Override
	public String getFeedUrlPattern() {
		return feedUrlPattern;
	}

	/** {@inheritDoc} */
	@Override
	public String getMicroFeedUrlPattern() {
		return microFeedUrlPattern;
	}

	@Override
	public String getIndividualArticleUrlPattern() {
		return individualArticleUrlPattern;
	}

	@Override
	public String getGalleryUrlPattern() {
		return galleryUrlPattern;
	}

	@Override
	public String getBreakingNewsUrlPattern() {
		return breakingNewsUrlPattern;
	}


	@Override
	public String getFeedUrlPrefix() {
		return feedUrlPrefix;
	}

	@Override
	public int getSiteId() {
		return siteId;
	}

	@Override
	public String getNativeScoresBaseUrl() {
		return nativeScoresBaseUrl;
	}

	@Override
	public String getNativeScoresLeaguesBaseUrl() {
		return nativeScoresLeaguesBaseUrl;
	}


	@Override
	public String getFireflyWebFlowBaseUrl() {
		return fireflyWebFlowBaseUrl;
	}

	@Override
	public String getFireflyGatewayBaseUrl() {
		return fireflyGatewayBaseUrl;
	}

	public static EnvironmentType determineType(String name) {
		// Maps the environment name to its type; unknown names default to production
		EnvironmentType result = EnvironmentType.PRODUCTION;

		// Matching ignores case, so STAGING or Qa also match; a null name throws
		// NullPointerException at this call.
		if (name.equalsIgnoreCase("staging")) {
			result = EnvironmentType.STAGING;
		} else if (name.equalsIgnoreCase("qa")) {
			result = EnvironmentType.QA;
		} else if (name.equalsIgnoreCase("dev")) {
			result = EnvironmentType.DEVELOPMENT;
		} 
		
		return result;
	}

	/**
	 * Instantiates a new EnvironmentImpl.
	 */
	public EnvironmentImpl() {

	}

	@Override
	public EnvironmentImpl transform(Map<String, Object> raw) throws InvalidEntityException {
		try {
			// An absent String key sets its field to null rather than failing.
			feedUrlPattern = (String) raw.get("feedUrlPattern");
			microFeedUrlPattern = (String) raw.get("microFeedUrlPattern");
			individualArticleUrlPattern = (String) raw.get("individualArticleUrlPattern");
			galleryUrlPattern = (String) raw.get("galleryApiUrlPattern");
			breakingNewsUrlPattern = (String) raw.get("breakingNewsApiUrlPattern");	
			
			feedUrlPrefix = (String) raw.get("feedUrlPrefix");
			// Any Number type is accepted and intValue drops the fraction, so 12.9 becomes 12; a
			// non-Number fails the cast and is rethrown as InvalidEntityException.
			siteId = ((Number) raw.get("siteId")).intValue();
			fireflyWebFlowBaseUrl = (String) raw.get("fireflyWebFlowBaseUrl");
			fireflyGatewayBaseUrl = (String) raw.get("fireflyGatewayBaseUrl");
			nativeScoresBaseUrl = (String) raw.get("nativeScoresBaseUrl");
			nativeScoresLeaguesBaseUrl = (String) raw.get("nativeScoresLeaguesBaseUrl");
			
			return this;
		} catch (ClassCastException cce) {
			throw new InvalidEntityException("Element is wrong type", cce);
		}
	}
}
