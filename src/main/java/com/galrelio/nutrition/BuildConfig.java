package com.galrelio.nutrition;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galrelio.nutrition";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 128783;
  public static final String VERSION_NAME = "6.071";
}
