package com.elvovan.maab;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elvovan.maab";
  public static final String BUILD_TYPE = "release";
  // Fields from default config.
  public static final String VERSION_NAME = "3.11.12";
  public static final String SECRET_KEY = "0";
  public static final String ACCESS_KEY = "0";
  public static final String VER_SUFFIX = "-rc855";
  public static final int VERSION_CODE = 855;
}
