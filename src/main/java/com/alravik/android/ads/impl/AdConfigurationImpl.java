/*
 * Builds an AdConfiguration from a nested map of untyped values, such as parsed JSON. transform
 * fills this instance in place and returns it, handing each nested map to DeviceBucketImpl,
 * PositionSizesImpl, CommonAdUnitIdsImpl or GravityAdsImpl, each of which fills itself in the same
 * way. getDeviceBucket and getPositionSizes then search the lists built here by exact name.
 * transform must run before any lookup, because deviceBuckets stays null until it does.
 */
package com.alravik.android.ads.impl;

import android.util.Log;

import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.Transformer;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.GeneralUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdConfigurationImpl implements AdConfiguration,
		Transformer<Map<String, Object>, AdConfigurationImpl> {

	private static final long serialVersionUID = -2285178911312544898L;
	public static String LOG_TAG = AdConfigurationImpl.class.getSimpleName();

	private String testNetworkCode;
	private String prodNetworkCode;
	private String adUnitPrefix;
	private String adUnitPrefixTablet;
	private String a9AppKey;
	private CommonAdUnitIds commonAdUnitIds;
	private GravityAdConfig gravityAds;	
	
	private int frontMinimumStoriesForAd;
	private int frontAdAfterStoryNumber;
	private int articleMinimumParagraphsForAd;
	private int articleAdAfterParagraphNumber;
	private int inlineGalleryFirstAdAfterSlideNumber;
	private int inlineGalleryAdFrequency;
	private int fullscreenGalleryFirstAdAfterSlideNumber;
	private int fullscreenGalleryAdFrequency;
	/**
	 * The two transitional counts are optional in the input, so on a fresh instance they stay 0
	 * when their keys are absent.
	 */
	private int articleTransitionalFirstAdAfterArticleNumber;
	private int articleTransitionalAdFrequency;
	private List<DeviceBucket> deviceBuckets;

	@Override
	public String getTestNetworkCode() {
		return testNetworkCode;
	}

	@Override
	public String getProdNetworkCode() {
		return prodNetworkCode;
	}

	@Override
	public String getAdUnitPrefix() {
		return adUnitPrefix;
	}

	@Override
	public String getAdUnitPrefixTablet() {
		return adUnitPrefixTablet;
	}
	
	@Override
	public String getA9AppKey() {
		return a9AppKey;
	}
	
	@Override
	public List<? extends DeviceBucket> getDeviceBuckets() {
		return deviceBuckets;
	}

	@Override
	public CommonAdUnitIds getCommonAdUnitIds() {
		return commonAdUnitIds;
	}
	
	@Override
	public GravityAdConfig getGravityAdConfig() {
		return gravityAds;
	}	
	
	@Override
	public int getFrontMinimumStoriesForAd() {
		return frontMinimumStoriesForAd;
	}

	@Override
	public int getFrontAdAfterStoryNumber() {
		return frontAdAfterStoryNumber;
	}

	@Override
	public int getArticleMinimumParagraphsForAd() {
		return articleMinimumParagraphsForAd;
	}

	@Override
	public int getArticleAdAfterParagraphNumber() {
		return articleAdAfterParagraphNumber;
	}

	@Override
	public int getInlineGalleryFirstAdAfterSlideNumber() {
		return inlineGalleryFirstAdAfterSlideNumber;
	}

	@Override
	public int getInlineGalleryAdFrequency() {
		return inlineGalleryAdFrequency;
	}

	@Override
	public int getFullscreenGalleryFirstAdAfterSlideNumber() {
		return fullscreenGalleryFirstAdAfterSlideNumber;
	}

	@Override
	public int getFullscreenGalleryAdFrequency() {
		return fullscreenGalleryAdFrequency;
	}

	@Override
	public int getArticleTransitionalFirstAdAfterArticleNumber() {
		return articleTransitionalFirstAdAfterArticleNumber;
	}

	@Override
	public int getArticleTransitionalAdFrequency() {
		return articleTransitionalAdFrequency;
	}

	/**
	 * Linear search that stops at the first match, so a duplicate name resolves to the earlier
	 * bucket. Requires transform to have run and every bucket to carry a non-null name.
	 */
	@Override
	public DeviceBucket getDeviceBucket(String bucketName) {
		DeviceBucket returnValue = null;

		for (DeviceBucket bucket : deviceBuckets) {
			String name = bucket.getBucket();

			if (name.equals(bucketName)) {
				returnValue = bucket;
				break;
			}
		}

		return returnValue;
	}

	/**
	 * Same first-match search over the given bucket's positions; deviceBucket must be non-null,
	 * and every position name must be non-null.
	 */
	@Override
	public DeviceBucket.PositionSizes getPositionSizes(
			DeviceBucket deviceBucket, String positionName) {
		DeviceBucket.PositionSizes returnValue = null;

		for (DeviceBucket.PositionSizes positionSize : deviceBucket
				.getPositionSizes()) {
			String name = positionSize.getPosition();
			// Logs each compared entry at debug level, once per loop pass until a match is found.
			Log.d(LOG_TAG, "lookingFor: " + name + ", found: "
					+ positionName);

			if (name.equals(positionName)) {
				returnValue = positionSize;
				break;
			}

		}

		return returnValue;
	}

	/**
	 * Required integer keys are cast and unboxed directly. A missing key unboxes null and throws
	 * NullPointerException, and a value of another type throws ClassCastException; neither is
	 * wrapped here. Only the two transitional counts and gravityAd are optional.
	 */
	@Override
	public AdConfigurationImpl transform(Map<String, Object> input)
			throws InvalidEntityException {

		this.testNetworkCode = (String) input.get("testNetworkCode");
		this.prodNetworkCode = (String) input.get("prodNetworkCode");
		this.adUnitPrefix = (String) input.get("adUnitPrefix");
		this.adUnitPrefixTablet = (String) input.get("adUnitPrefixTablet");
		this.a9AppKey = (String) input.get("a9AppKey");
		this.frontMinimumStoriesForAd = (Integer) input.get("frontMinimumStoriesForAd");
		this.frontAdAfterStoryNumber = (Integer) input.get("frontAdAfterStoryNumber");
		this.articleMinimumParagraphsForAd = (Integer) input.get("articleMinimumParagraphsForAd");
		this.articleAdAfterParagraphNumber = (Integer) input.get("articleAdAfterParagraphNumber");
		this.inlineGalleryFirstAdAfterSlideNumber = (Integer) input.get("inlineGalleryFirstAdAfterSlideNumber");
		this.inlineGalleryAdFrequency = (Integer) input.get("inlineGalleryAdFrequency");
		this.fullscreenGalleryFirstAdAfterSlideNumber = (Integer) input.get("fullscreenGalleryFirstAdAfterSlideNumber");
		this.fullscreenGalleryAdFrequency = (Integer) input.get("fullscreenGalleryAdFrequency");	
		
		// If the key is absent, the field keeps its current value, which is 0 on a fresh instance.
		Object articleTransitionalFirstAdAfterArticleNumberObject = input.get("articleTransitionalFirstAdAfterArticleNumber");
		if (articleTransitionalFirstAdAfterArticleNumberObject != null) {
			this.articleTransitionalFirstAdAfterArticleNumber = (Integer) articleTransitionalFirstAdAfterArticleNumberObject;
		}	
		
		Object articleTransitionalAdFrequencyObject = input.get("articleTransitionalAdFrequency");
		if (articleTransitionalAdFrequencyObject != null) {
			this.articleTransitionalAdFrequency = (Integer) articleTransitionalAdFrequencyObject;
		}	
		
		List<Object> buckets = (List<Object>) input
				.get("deviceBuckets");

		DeviceBucketImpl deviceBucketImpl;

		// A new list replaces any earlier one on each call, so running transform again does not
		// append. A missing deviceBuckets key leaves this list empty, and lookups then return
		// null.
		deviceBuckets = new ArrayList<AdConfiguration.DeviceBucket>();

		if (buckets != null) {

			for (Object rawInstance : buckets) {
				@SuppressWarnings("unchecked")
				Map<String, Object> bucket = (Map<String, Object>) rawInstance;

				deviceBucketImpl = new DeviceBucketImpl();

				// The nested transform returns the same instance, so the reassignment does not
				// change which object is added.
				deviceBucketImpl = deviceBucketImpl.transform(bucket);

				deviceBuckets.add(deviceBucketImpl);
			}			
		}

		// commonAdUnitIds is required: CommonAdUnitIdsImpl.transform reads from the map without a
		// null check, so an absent key ends in a NullPointerException.
		Map<String, Object> temp = (Map<String, Object>) input.get("commonAdUnitIds");
		
		commonAdUnitIds = new CommonAdUnitIdsImpl().transform(temp);
		
		// gravityAd is optional; when it is absent, gravityAds keeps its current value, which is
		// null on a fresh instance.
		Object gravityAdConfig = input.get("gravityAd");
		if (gravityAdConfig != null) {
			temp = (Map<String, Object>) gravityAdConfig;
			
			gravityAds = new GravityAdsImpl().transform(temp);
		}		
				
		return this;
	}

	/**
	 * One device class with its ad unit naming parts and its position list, built from one map in
	 * the deviceBuckets array.
	 */
	public static class DeviceBucketImpl implements DeviceBucket,
			Transformer<Map<String, Object>, DeviceBucketImpl> {

		private static final long serialVersionUID = -8666437141628785443L;
		private String bucket;
		private String adUnitProduct;
		private String adUnitSizePrefix;
		private List<PositionSizesImpl> positionSizes;

		@Override
		public String getBucket() {
			return bucket;
		}

		@Override
		public String getAdUnitProduct() {
			return adUnitProduct;
		}

		@Override
		public List<? extends PositionSizes> getPositionSizes() {
			return positionSizes;
		}

		@Override
		public String getAdUnitSizePrefix() {
			return adUnitSizePrefix;
		}
		
		/**
		 * Wraps cast failures in InvalidEntityException. positionSizes must be present, because
		 * the loop below iterates the list without a null check.
		 */
		@Override
		public DeviceBucketImpl transform(Map<String, Object> input)
				throws InvalidEntityException {

			try {

				this.bucket = (String) input.get("bucket");
				this.adUnitProduct = (String) input.get("adUnitProduct");
				// The map key "prefix" fills adUnitSizePrefix, so the key and field names differ.
				this.adUnitSizePrefix = (String) input.get("prefix");
				
				List<Map<String, Object>> rawPS = (List<Map<String, Object>>) input
						.get("positionSizes");

				PositionSizesImpl posSize;

				// Replaced on each call, like deviceBuckets, so a repeated transform does not
				// append.
				positionSizes = new ArrayList<PositionSizesImpl>();

				for (Map<String, Object> rawInstance : rawPS) {
					posSize = new PositionSizesImpl();

					posSize = posSize.transform(rawInstance);

					positionSizes.add(posSize);
				}

				return this;
			} catch (ClassCastException cce) {
				throw new InvalidEntityException("Incorrect component types",
						cce);
			}
		}

		/**
		 * Options left out of the map keep these defaults: false for the flags and empty strings
		 * for the text values. sizes stays null unless a "sizes" key is present.
		 */
		public static class PositionSizesImpl implements PositionSizes,
				Transformer<Map<String, Object>, PositionSizesImpl> {
			private static final long serialVersionUID = -4683002162069135282L;
			private String position;
			private List<Dimension> sizes;
			private Boolean bestFitOnly = false;
			private boolean canFlex = false;
			private boolean isHighImpact = false;
			private String a9Size = "";
			private String fallbackUrl = "";
			private String fallbackClickUrl = "";
			private String adLayout = "";
			
			@Override
			public String getPosition() {
				return position;
			}

			@Override
			public List<Dimension> getSizes() {
				return sizes;
			}

			@Override
			public boolean getBestFitOnly() {
				return bestFitOnly;
			}

			@Override
			public boolean getCanFlex() {
				return canFlex;
			}

			@Override
			public boolean getIsHighImpact() {
				return isHighImpact;
			}
			
			@Override
			public String getA9Size() {
				return a9Size;
			}

			@Override
			public String getFallbackUrl() {
				return fallbackUrl;
			}

			@Override
			public String getFallbackClickUrl() {
				return fallbackClickUrl;
			}
			
			@Override
			public String getAdLayout() {
				return adLayout;
			}			

			@Override
			public PositionSizesImpl transform(Map<String, Object> input)
					throws InvalidEntityException {
				this.position = (String) input.get("position");
				
				// bestFitOnly is reset here, so a repeated transform without the key yields false.
				// The other flags and strings below keep whatever an earlier call set.
				this.bestFitOnly=false;
				if ( input.containsKey("bestFitOnly") ) {
					this.bestFitOnly = (Boolean) input.get("bestFitOnly");	
				}

				// Without a "sizes" key, sizes stays null rather than becoming an empty list.
				if ( input.containsKey("sizes") ) {
					this.sizes = new ArrayList<AdConfiguration.Dimension>();
					List<String> sizesStrings = (List<String>) input.get("sizes");
					Dimension d;
					String[] hw;
					int h;
					int w;
					// Sizes come as "WIDTHxHEIGHT"; unparsable parts stay -1
					for (String s : sizesStrings) {
						// Examples: "300x250" gives width 300 and height 250; "320" gives width
						// 320 and height -1; "300X250" does not split on the capital X, so parsing
						// fails and both sides are -1.
						hw = s.split("x");
						h = -1;
						w = -1;
						try {
							w = Integer.parseInt(hw[0]);
						}
						catch (NumberFormatException nfe) {							
						}
						try {
							// Strings without an "x" split into one part, and this check keeps
							// hw[1] from being read in that case.
							if (hw.length > 1) {
								h = Integer.parseInt(hw[1]);
							}
						}
						catch (NumberFormatException nfe) {
						}
						d = new Dimension(w, h);	
						
						sizes.add(d);
					}
				}
				
				if ( input.containsKey("canFlex") ) {
					this.canFlex = (Boolean) input.get("canFlex");	
				}	
				
				if ( input.containsKey("isHighImpact") ) {
					this.isHighImpact = (Boolean) input.get("isHighImpact");	
				}			

				if ( input.containsKey("a9Size") ) {
					this.a9Size = (String) input.get("a9Size");	
				}		
				
				if ( input.containsKey("fallbackUrl") ) {
					// Both fallback URLs go through GeneralUtilities.sanitizeUrlString only when
					// their key is present; otherwise they stay empty strings.
					this.fallbackUrl = GeneralUtilities.sanitizeUrlString((String) input.get("fallbackUrl"));	
				}	
				
				if ( input.containsKey("fallbackClickUrl") ) {
					this.fallbackClickUrl = GeneralUtilities.sanitizeUrlString((String) input.get("fallbackClickUrl"));	
				}	
								
				if ( input.containsKey("adLayout") ) {
					this.adLayout = (String)input.get("adLayout");	
				}	
				
				return this;
			}
		}
	}

	/**
	 * Holds three ad unit ids shared across screens; a value that is not a String is reported as
	 * InvalidEntityException.
	 */
	public static class CommonAdUnitIdsImpl implements CommonAdUnitIds ,
	Transformer<Map<String, Object>, CommonAdUnitIdsImpl> {		
		private static final long serialVersionUID = 3070687518575641660L;
		private String prestitialBanner;		
		private String weatherBanner;
		private String sportSponsor;
	

		@Override
		public String getPrestitialBanner() {
			return prestitialBanner;
		}
		
		@Override
		public String getWeatherBanner() {
			return weatherBanner;
		}
		
		@Override
		public String getSportSponsor() {
			return sportSponsor;
		}		

		@Override
		public CommonAdUnitIdsImpl transform(Map<String, Object> input) throws InvalidEntityException {
			try {						
				this.prestitialBanner = (String) input.get("prestitialBanner");
				this.weatherBanner = (String) input.get("weatherBanner");
				this.sportSponsor = (String) input.get("sportSponsor");
				
				return this;
			} catch (ClassCastException cce) {
				throw new InvalidEntityException("Incorrect component types",
						cce);
			}		
		}
	}
	

	/**
	 * Gravity ad switches and limits. A null map leaves every field at its default (null, false or
	 * 0) and still returns this instance.
	 */
	public static class GravityAdsImpl implements GravityAdConfig ,
	Transformer<Map<String, Object>, GravityAdsImpl> {		
		private static final long serialVersionUID = 3070687518575641661L;
		private String configUrl;		
		private boolean enabled;
		private boolean clearCache;		
		private int maxDownloads;		
		private boolean allowCellularMasterSwitch;
		private int allowCellularMaxSizeKb;
		
		@Override
		public String getConfigUrl() {
			return configUrl;
		}

		@Override
		public boolean isEnabled() {
			return enabled;
		}

		@Override
		public boolean shouldClearCache() {
			return clearCache;
		}

		@Override
		public int getMaxDownloads() {
			return maxDownloads;
		}

		@Override
		public boolean allowCellularMasterSwitch() {
			return allowCellularMasterSwitch;
		}

		@Override
		public int allowCellularMaxSizeKb() {
			return allowCellularMaxSizeKb;
		}

		@Override
		public GravityAdsImpl transform(Map<String, Object> input) throws InvalidEntityException {
			if (input != null) {
				try {						
					this.configUrl = (String) input.get("configUrl");
					// The URL is sanitized right after it is read, so getConfigUrl returns the
					// sanitized form.
					this.configUrl = GeneralUtilities.sanitizeUrlString(this.configUrl);
					this.enabled = (Boolean) input.get("enabled");	
					this.clearCache = (Boolean) input.get("clearCache");	
					this.maxDownloads = (Integer) input.get("maxDownloads");
					this.allowCellularMasterSwitch = (Boolean) input.get("allowCellularMasterSwitch");	
					this.allowCellularMaxSizeKb = (Integer) input.get("allowCellularMaxSizeKb");	
					
				} catch (ClassCastException cce) {
					throw new InvalidEntityException("Bad Gravity Ad config",
							cce);
				}
			}		
			return this;	
		}
	}		
	
}
