package com.torroren.android.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torroren.android.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2004200808;
  public static final String VERSION_NAME = "5.15.0";
  public static final String VERSION_CODE_SDK = "2004200808";
  public static final String VERSION_NAME_SDK = "5.15.0";
  public static final String GIT_HASH_SDK = "b62cf28f9";
  public static final String BUILD_TIME_SDK = "2020-04-20T08:08:32Z";
  public static final String GIT_MESSAGE_SDK = "b62cf28f9 Merge branch 'staging'";
}
