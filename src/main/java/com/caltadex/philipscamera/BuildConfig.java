package com.caltadex.philipscamera;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.caltadex.philipscamera";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20230508;
  public static final String VERSION_NAME = "V1.6.1";
}
