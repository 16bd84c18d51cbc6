package com.alvotia.app;

/**
 * BuildConfig - yapilandirma sabitleri.
 */
public final class BuildConfig {
  public static final String VERSION_NAME = "0.142.0-demo";
  public static final int VERSION_CODE = 142;
  public static final String API_BASE_URL = "https://api.game-server.example/";
  public static final String UPDATE_URL =
      "https://api.game-server.example/indir/YOUR_DOWNLOAD_TOKEN/surum.json";
  public static final String BUILD_TYPE = "debug";
  public static final String APPLICATION_ID = "com.alvotia.app";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
