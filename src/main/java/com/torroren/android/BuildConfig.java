package com.torroren.android;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.torroren.android.hdmi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hdmi";
  public static final int VERSION_CODE = 2004200808;
  public static final String VERSION_NAME = "5.15.0";
  public static final String GIT_MESSAGE = "b62cf28f9 Merge branch 'staging'";
  public static final String BUILD_TIME = "2020-04-20T08:08:32Z";
  public static final int APP_EDITION = 5;
}
