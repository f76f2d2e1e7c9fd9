package com.evvivo.architectandlib;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.evvivo.architectandlib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "android";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "9.10.0";
  public static final boolean DEBUG = false;
}
