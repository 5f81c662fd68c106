package com.alravik.android;

public final class R {
	public static final class attr {
		public static final int heightRatio = 0x7f010044;
		public static final int scaleImage = 0x7f010042;
		public static final int widthRatio = 0x7f010043;
	}
	public static final class bool {
		public static final int screen_at_least_large = 0x7f0b0003;
	}
	public static final class raw {
		public static final int test_articles_feed = 0x7f060006;
		public static final int test_breaking_news_feed = 0x7f060007;
		public static final int test_coaches_poll_feed = 0x7f060008;
		public static final int test_gallery_index_feed = 0x7f060009;
		public static final int test_photo_galleries_feed = 0x7f06000a;
		public static final int test_scores_feed = 0x7f06000b;
		public static final int test_snapshots_feed = 0x7f06000c;
		public static final int test_snapshots_voting_response = 0x7f06000d;
		public static final int test_video_index_feed = 0x7f06000e;
		public static final int test_weather_data = 0x7f06000f;
	}
	public static final class string {
		public static final int testPrefLocations = 0x7f070198;
		public static final int systemLocalString = 0x7f070195;
	}
	public static final class styleable {
		public static final int[] FlexNetworkImageView = {
			0x7f010042, 0x7f010043, 0x7f010044
		};
		public static final int FlexNetworkImageView_heightRatio = 2;
		public static final int FlexNetworkImageView_scaleImage = 0;
		public static final int FlexNetworkImageView_widthRatio = 1;
	}
}
