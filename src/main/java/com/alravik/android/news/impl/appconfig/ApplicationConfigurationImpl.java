/*
 * Parses the app's raw configuration map into typed settings: transform reads each named section
 * in turn, fills the fields, hands nested sections to AdConfigurationImpl, EnvironmentImpl,
 * LocationImpl and AlertTagImpl, and returns the same instance. The getters only read what
 * transform stored. A ClassCastException raised while reading any section becomes
 * InvalidEntityException. fireflyConfigured is derived last from values found in two different
 * sections, so it reflects the whole map only once transform has finished.
 */
package com.alravik.android.news.impl.appconfig;

import com.alravik.android.ads.impl.AdConfigurationImpl;
import com.alravik.android.content.Transformer;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.news.entities.appconfig.AlertTag;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.Environment;
import com.alravik.android.news.entities.appconfig.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApplicationConfigurationImpl extends ApplicationConfiguration implements Transformer<Map<String, Object>, ApplicationConfigurationImpl> {
	private static final long serialVersionUID = 8322045556311066815L;

	private String weatherApiUrlSuffix;

	private String weatherSearchApiUrlSuffix;

	/**
	 * Alternation group built from whiteListedExternalUrlArticleDomains, such as (a.com|b.org); it
	 * stays null when that list is absent or empty.
	 */
	private String whiteListedExternalUrlArticleDomainRegExp;

	private String adChoicesUrl;

	private String tosUrl;

	private String privacyUrl;

	private String publicationName;

	private String twitterHandle;

	private String website;

	private AdConfigurationImpl adConfiguration;

	private List<? extends Location> locations;

	/**
	 * Keyed by each tag's prefKey, in the order the tags appear in the raw list.
	 */
	private Map<String, ? extends AlertTag> alertTags;

	/**
	 * Stays 0 unless the auto-navigation section is present with enabled set to true.
	 */
	private long autoNavUserHomeInactivityPeriodInMillis;

	@Override
	public String getWeatherApiUrlSuffix() {
		return weatherApiUrlSuffix;
	}

	@Override
	public String getWeatherSearchApiUrlSuffix() {
		return weatherSearchApiUrlSuffix;
	}

	@Override
	public String getWhiteListedExternalUrlArticleDomainRegExp() {
		return whiteListedExternalUrlArticleDomainRegExp;
	}

	/**
	 * Stays null when the raw map has no environments section, a case getEnvironment checks for.
	 */
	private Map<Environment.EnvironmentType, Environment> environments;

	@Override
	public Environment getEnvironment(Environment.EnvironmentType type) {
		// Null is returned both when no environments were parsed and when the given type has no
		// entry.
		Environment result = null;

		if (environments != null) {
			result = environments.get(type);
		}

		return result;
	}

	@Override
	public Map<Environment.EnvironmentType, Environment> getEnvironments() {
		return environments;
	}

	private String fireflyMarketId;

	private String fireflyPublicationCode;

	private String fireflyUnitNumber;

	private String purchaseableSku;

	private boolean iabPurchaseTrackingApiCallsEnabled;

	private String iabPurchaseTrackingApiUrl;

	/**
	 * True only when the purchaseable sku and all four firefly strings it checks were found; it is
	 * set at the end of transform.
	 */
	private boolean fireflyConfigured;

	private boolean fireflyDisabled;

	private boolean localyticsEnabled;

	@Override
	public String getFireflyMarketId() {
		return fireflyMarketId;
	}

	@Override
	public String getFireflyPublicationCode() {
		return fireflyPublicationCode;
	}

	@Override
	public String getFireflyUnitNumber() {
		return fireflyUnitNumber;
	}

	@Override
	public String getPurchaseableSku() {
		return purchaseableSku;
	}

	@Override
	public boolean getIabPurchaseTrackingApiCallsEnabled() {
		return iabPurchaseTrackingApiCallsEnabled;
	}

	@Override
	public String getIabPurchaseTrackingApiUrl() {
		return iabPurchaseTrackingApiUrl;
	}

	@Override
	public boolean isFireflyConfigured() {
		return fireflyConfigured;
	}

	@Override
	public boolean isFireflyDisabled() {
		return fireflyDisabled;
	}

	@Override
	public boolean isLocalyticsEnabled() {
		return localyticsEnabled;
	}

	@Override
	public List<? extends Location> getLocations() {
		return locations;
	}

	@Override
	public Map<String, ? extends AlertTag> getAlertTags() {
		return alertTags;
	}

	@Override
	public long getautoNavUserHomeInactivityPeriodInMillis() {
		return this.autoNavUserHomeInactivityPeriodInMillis;
	}

	@Override
	public AdConfigurationImpl getAdConfiguration() {
		return adConfiguration;
	}

	@Override
	public String getAdChoicesUrl() {
		return adChoicesUrl;
	}

	@Override
	public String getPrivacyUrl() {
		return privacyUrl;
	}

	@Override
	public String getTosUrl() {
		return tosUrl;
	}

	@Override
	public String getPublicationName() {
		return publicationName;
	}

	@Override
	public String getTwitterHandle() {
		return twitterHandle;
	}

	@Override
	public String getWebsite() {
		return website;
	}

	/**
	 * Instantiates a new ApplicationConfigurationImpl.
	 */
	public ApplicationConfigurationImpl() {

	}

	@Override
	public ApplicationConfigurationImpl transform(Map<String, Object> raw) throws InvalidEntityException {

		try {

			// The generic cast checks only that the value is a Map; any other type throws
			// ClassCastException, which the catch below rethrows as InvalidEntityException.
			Map<String, Object> autoNavigationConfig = (Map<String, Object>) raw.get("autoNavUserHomeConfiguration");
			if (autoNavigationConfig == null) {

			} else {
				Boolean enabled = (Boolean) autoNavigationConfig.get("enabled");
				// Only an explicit Boolean true enables auto navigation; a missing or false flag
				// leaves the period as it was, and a non-Boolean flag fails the cast.
				if (enabled == null || !enabled) {

				} else {
					Number inactivityPeriodInMilliseconds = (Number) autoNavigationConfig.get("inactivityPeriodInMillis");
					// Accepting any Number lets integer and decimal values both work; longValue
					// drops the fraction, so 300000.9 becomes 300000.
					autoNavUserHomeInactivityPeriodInMillis = inactivityPeriodInMilliseconds.longValue();
				}
			}

			Map<String, Object> generalConfig = (Map<String, Object>) raw.get("generalConfig");
			if (generalConfig != null) {
				weatherApiUrlSuffix = (String) generalConfig.get("weatherApiUrlSuffix");
				weatherSearchApiUrlSuffix = (String) generalConfig.get("weatherSearchApiUrlSuffix");

				tosUrl = (String) generalConfig.get("tosUrl");
				privacyUrl = (String) generalConfig.get("privacyPolicyUrl");
				adChoicesUrl = (String) generalConfig.get("adChoicesUrl");
				publicationName = (String) generalConfig.get("publicationName");
				twitterHandle = (String) generalConfig.get("twitterHandle");
				website = (String) generalConfig.get("website");
				// Picks the first entry whose purchaseable flag is Boolean true and whose sku is a
				// String; for [{purchaseable:false, sku:a}, {purchaseable:true},
				// {purchaseable:true, sku:b}] the result is b, because the second entry has no sku
				// and the loop moves past it.
				List<Object> skus = (List<Object>) generalConfig.get("iabSkus");
				if (skus != null) {
					for (Object sku : skus) {
						Map<String, Object> skuMap = (Map<String, Object>) sku;
						Object purchaseable = skuMap.get("purchaseable");

						if (purchaseable != null && purchaseable instanceof Boolean && (Boolean) purchaseable) {
							Object skuId = skuMap.get("sku");
							if (skuId != null && skuId instanceof String) {
								purchaseableSku = (String) skuId;
								break;
							}
						}
					}
				}

			}

			List<Object> whiteListedExternalUrlArticleDomains = (List<Object>) raw.get("whiteListedExternalUrlArticleDomains");
			if (whiteListedExternalUrlArticleDomains != null && !whiteListedExternalUrlArticleDomains.isEmpty()) {
				// Example: [a.com, b.org] builds (a.com|b.org| and the trailing bar is then
				// replaced by a closing parenthesis, giving (a.com|b.org). Domain text is appended
				// as given, so any regex metacharacters in it keep their regex meaning.
				StringBuilder whiteListedExternalUrlArticleDomainsRegExpBuilder = new StringBuilder("(");
				for (Object whiteListedDomain : whiteListedExternalUrlArticleDomains) {
					// The cast binds before the concatenation, so a non-String domain throws
					// ClassCastException here.
					whiteListedExternalUrlArticleDomainsRegExpBuilder.append((String) whiteListedDomain + "|");
				}
				int stringLength = whiteListedExternalUrlArticleDomainsRegExpBuilder.length();
				// removes the trailing | separator and closes the group
				whiteListedExternalUrlArticleDomainsRegExpBuilder.delete(stringLength - 1, stringLength).append(")");
				whiteListedExternalUrlArticleDomainRegExp = whiteListedExternalUrlArticleDomainsRegExpBuilder.toString();
			}
			Map<String, Object> adConfig = (Map<String, Object>) raw.get("adConfiguration");
			if (adConfig != null) {
				this.adConfiguration = new AdConfigurationImpl().transform(adConfig);
			}

			Map<String, Object> rawEnvironments = (Map<String, Object>) raw.get("environments");

			if (rawEnvironments != null) {
				// A fresh map replaces earlier environments only when the section exists.
				environments = new HashMap<Environment.EnvironmentType, Environment>();

				for (String key : rawEnvironments.keySet()) {
					Map<String, Object> rawInstance = (Map<String, Object>) rawEnvironments.get(key);
					EnvironmentImpl env = new EnvironmentImpl().transform(rawInstance);
					// determineType ignores case and sends unknown names to PRODUCTION, so two
					// such keys, for example prod and live, share one slot and the one iterated
					// last wins.
					environments.put(EnvironmentImpl.determineType(key), env);
				}
			}

			List<Object> rawLocations = (List<Object>) raw.get("locations");
			// Unlike environments, locations is replaced on every call and becomes an empty list
			// when the raw map has none.
			List<LocationImpl> locationList = new ArrayList<LocationImpl>();

			if (rawLocations != null) {
				for (Object rawInstance : rawLocations) {
					Map<String, Object> rawLocation = (Map<String, Object>) rawInstance;
					Location location = new LocationImpl().transform(rawLocation);
					locationList.add((LocationImpl) location);
				}
			}

			locations = locationList;

			List<Object> rawAlertTags = (List<Object>) raw.get("alertTags");
			Map<String, AlertTagImpl> alertTagList = new LinkedHashMap<String, AlertTagImpl>();

			if (rawAlertTags != null) {
				for (Object rawInstance : rawAlertTags) {
					Map<String, Object> rawAlertTag = (Map<String, Object>) rawInstance;
					AlertTagImpl alertTag = new AlertTagImpl().transform(rawAlertTag);
					// Tags with the same prefKey overwrite each other: the later tag's data is
					// kept, but LinkedHashMap leaves the key where it first appeared.
					alertTagList.put(alertTag.getPrefKey(), alertTag);
				}
			}

			alertTags = alertTagList;

			Map<String, Object> fireflyConfig = (Map<String, Object>) raw.get("firefly");
			if (fireflyConfig != null) {
				fireflyMarketId = (String) fireflyConfig.get("marketId");
				fireflyPublicationCode = (String) fireflyConfig.get("publicationCode");
				fireflyUnitNumber = (String) fireflyConfig.get("unitNumber");
				Object iabPurchaseTracking = fireflyConfig.get("iabPurchaseTrackingApiCallsEnabled");
				// Each firefly and localytics flag is true only for an actual Boolean true; a
				// string such as "true" gives false rather than an error.
				iabPurchaseTrackingApiCallsEnabled = iabPurchaseTracking != null && iabPurchaseTracking instanceof Boolean
						&& (Boolean) iabPurchaseTracking;
				iabPurchaseTrackingApiUrl = (String) fireflyConfig.get("iabPurchaseTrackingApiUrl");
				Object disable = fireflyConfig.get("fireflyDisabled");
				fireflyDisabled = disable != null && disable instanceof Boolean && (Boolean) disable;
			}
			Map<String, Object> localyticsConfig = (Map<String, Object>) raw.get("localytics");
			if (localyticsConfig != null) {
				Object localyticsObj = localyticsConfig.get("localyticsEnabled");
				localyticsEnabled = localyticsObj != null && localyticsObj instanceof Boolean && (Boolean) localyticsObj;
			}
		} catch (ClassCastException cce) {
			throw new InvalidEntityException("Element is wrong type", cce);
		}

		// Computed outside the try so it runs after every section has been read; a missing sku in
		// generalConfig leaves it false even when the firefly section is complete.
		fireflyConfigured = purchaseableSku != null && fireflyMarketId != null && fireflyPublicationCode != null && fireflyUnitNumber != null
				&& iabPurchaseTrackingApiUrl != null;

		// transform never clears fields first, so on a reused instance earlier values survive
		// wherever this call skips a section or, as with purchaseableSku, finds no match.
		return this;
	}

}
