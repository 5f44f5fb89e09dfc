package com.ixvivik.qihua;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ixvivik.qihua.lyj";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "forestry";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "3.8.4.9";
  public static final String HUAWEI_PUSH_APP_ID="YOUR_HUAWEI_PUSH_APP_ID";
  public static final int SYSTEM_TYPE=0;
  public static final String VERSION="3849";
  public static final boolean safeAuth = true;
}
