package com.alravik.android.news;

/**
 * All static information that is unaffected by app flavor should be located here.  Any static information that
 * is affected by app flavor should be located in ApplicationConfiguration.
 *
 */
public class StaticConfig {

    public static final boolean LOG_V = false;
    public static final boolean LOG_D = false;

    public static final boolean LOG_I = false;

    /**
     * Separate from BuildConfig.BYPASS_CONTENT_ACCESS; changing one does not change the other.
     */
    public static final boolean BYPASS_CONTENT_ACCESS = false;
    public static final boolean IS_SAVED_ARTICLES_ENABLED = BuildConfig.IS_SAVED_ARTICLES_ENABLED;

    /**
     * True only when bypass is on and the build type is "qa" or "debug". With bypass false here,
     * the && short-circuits and this is always false.
     */
    public static final boolean USE_TEST_PURCHASE_IN_CONTENT_ACCESS_MANAGER = StaticConfig.BYPASS_CONTENT_ACCESS &&
            (BuildConfig.BUILD_TYPE.equals("qa") || BuildConfig.BUILD_TYPE.equals("debug"));
    public static final boolean LOG_W = true;
    public static final boolean LOG_E = true;
    public static final boolean ENABLE_CONTENT_ACCESS_MANAGER_LOGGING = false;
    public static final int MAX_NUM_OF_NETWORK_THREADS = 3;
    public static final int MAX_NUM_OF_PROCESSOR_THREADS = 3;
    public static final int MAX_NUM_OF_WEATHER_LOCATIONS = 10;
    public static final int DEFAULT_CACHE_TIME_MILLIS = 0;

}
