package com.netease.boogu.lunchbox;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.netease.boogu.lunchbox";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "formalBase";
  public static final String FLAVOR_env = "formal";
  public static final String FLAVOR_sdk = "base";
  public static final int VERSION_CODE = 40000009;
  public static final String VERSION_NAME = "2.3";
}
