package com.zensatec.client;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.gus.sinans";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sinans";
  public static final int VERSION_CODE = 20055;
  public static final String VERSION_NAME = "2.0.31";
}
