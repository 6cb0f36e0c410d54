package com.unionpay.emopsdk.emop;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.unionpay.emopsdk.emop";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.3.0";
  public static final String USER_AGENT = "EMOP/0.3.0";
}
