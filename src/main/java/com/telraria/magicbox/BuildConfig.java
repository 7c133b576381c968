package com.telraria.magicbox;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pearson.readingspot";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pearsonReadingSpot";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "2.3";
}
