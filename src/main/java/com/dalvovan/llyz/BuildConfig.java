package com.dalvovan.llyz;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalvovan.llyz";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ezhan";
  public static final int VERSION_CODE = 41;
  public static final String VERSION_NAME = "2.1.9";
}
