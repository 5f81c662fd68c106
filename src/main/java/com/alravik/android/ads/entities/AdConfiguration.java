/*
 * Declares a serializable, read-only view of ad settings: network codes, ad unit prefixes, the A9
 * app key, per-device buckets with their position sizes, common ad unit ids, Gravity ad settings
 * and integer counts that place ads in fronts, articles, galleries and article transitions.
 * Callers resolve placement in two steps: getDeviceBucket finds a bucket by name, then
 * getPositionSizes finds a position inside that bucket. Each nested interface is also
 * Serializable, so a whole configuration can be serialized together with its parts.
 */
package com.alravik.android.ads.entities;

import java.io.Serializable;
import java.util.List;

public interface AdConfiguration extends Serializable {
	public final static String LOG_TAG = AdConfiguration.class.getSimpleName();

	public String getTestNetworkCode();

	public String getProdNetworkCode();

	public String getAdUnitPrefix();

	public String getAdUnitPrefixTablet();

	public String getA9AppKey();

	public List<? extends DeviceBucket> getDeviceBuckets();
	
	public GravityAdConfig getGravityAdConfig();

	public interface CommonAdUnitIds extends Serializable{
		public String getPrestitialBanner();
		
		public String getWeatherBanner();
		
		public String getSportSponsor();
	}
		
	public CommonAdUnitIds getCommonAdUnitIds();
	
	public int getFrontMinimumStoriesForAd();

	public int getFrontAdAfterStoryNumber();

	public int getArticleMinimumParagraphsForAd();

	public int getArticleAdAfterParagraphNumber();

	public int getInlineGalleryFirstAdAfterSlideNumber();

	public int getInlineGalleryAdFrequency();

	public int getFullscreenGalleryFirstAdAfterSlideNumber();

	public int getFullscreenGalleryAdFrequency();

	public int getArticleTransitionalFirstAdAfterArticleNumber();

	public int getArticleTransitionalAdFrequency();

	/**
	 * Looks up a bucket by its getBucket name; AdConfigurationImpl does an exact, case-sensitive
	 * match, keeps the first match when names repeat, and returns null when nothing matches.
	 */
	public DeviceBucket getDeviceBucket(String bucketName);

	/**
	 * Expects a bucket already returned by getDeviceBucket; the position is matched against
	 * getPosition of each entry in that bucket's list.
	 */
	public DeviceBucket.PositionSizes getPositionSizes(
			DeviceBucket deviceBucket, String position);	
	
	public interface DeviceBucket extends Serializable {
		public String getBucket();

		public String getAdUnitProduct();
		
		public List<? extends PositionSizes> getPositionSizes();

		public String getAdUnitSizePrefix();
		
		public interface PositionSizes extends Serializable {
			public String getPosition();

			/**
			 * Each entry is one width/height pair accepted for this position, in the order the
			 * configuration lists them.
			 */
			public List<Dimension> getSizes();
			
			public boolean getBestFitOnly();
			
			public boolean getCanFlex();

			public boolean getIsHighImpact();
						
			public String getA9Size();
			
			public String getFallbackUrl();
			
			public String getFallbackClickUrl();				
			
			public String getAdLayout();		
		}
	}

	public interface GravityAdConfig extends Serializable {
		public String getConfigUrl();

		public boolean isEnabled();
		
		public boolean shouldClearCache();
		
		public int getMaxDownloads();
		
		public boolean allowCellularMasterSwitch();
		
		public int allowCellularMaxSizeKb();
				
	}

	
	/**
	 * Mutable width/height pair; AdConfigurationImpl's parser stores -1 for any side it could not
	 * read, so callers should check for negative values.
	 */
	public class Dimension implements Serializable{

		private static final long serialVersionUID = 1249077960839503155L;
		private int width;
		private int height;
		
		public Dimension(int width, int height) {
			super();
			this.width = width;
			this.height = height;
		}
		
		public int getWidth() {
			return width;
		}
		public void setWidth(int width) {
			this.width = width;
		}
		public int getHeight() {
			return height;
		}
		public void setHeight(int height) {
			this.height = height;
		}
		
	}


}
