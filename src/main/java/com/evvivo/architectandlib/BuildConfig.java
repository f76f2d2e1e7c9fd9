package com.evvivo.architectandlib;

public final class BuildConfig {
  public static final String libraryPackageName = "com.evvivo.architectandlib";
  public static final String buildType = "release";
  public static final String flavor = "android";
  public static final int versionCode = 1;
  public static final String versionName = "9.10.0";
  public static final boolean debug = false;
}
