package com.elrotec.android.bell365season2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.elrotec.android.bell365season2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 107;
  public static final String VERSION_NAME = "2.01.07";
  public static final String CURRENT_MARKET = "GOOGLE";
  public static final Boolean LOG = false;
}
