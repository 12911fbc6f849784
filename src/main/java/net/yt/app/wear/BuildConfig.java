package net.yt.app.wear;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "net.yt.app.wear.prirazo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "normal";
  public static final int VERSION_CODE = 159;
  public static final String VERSION_NAME = "1.2.8";
  // Field from build type: release
  public static final boolean DEBUG = false;
}
