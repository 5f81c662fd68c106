package com.alravik.android.ads;

public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.alravik.android.ads";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "";
  public final static int VERSION_CODE = 1;
  public final static String VERSION_NAME = "";
  public final static boolean DFP_AD_DEV_MODE = false;
  public final static boolean A9_AD_DEV_MODE = false;
}
