package com.vellazo.feature.add_funds_flow;

public final class BuildConfig {
  public static final java.lang.String LIBRARY_PACKAGE_NAME = "com.vellazo.feature.add_funds_flow";

  public static final java.lang.String BUILD_TYPE = "release";

  public static final java.lang.String SDK_VERSION = "6.8.0";

  public static final boolean DEBUG = false;
}
