package de.evlabex.paymentsdk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "de.evlabex.paymentsdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cardIODisabled";
  public static final int VERSION_CODE = 2180;
  public static final String VERSION_NAME = "2.18.0-cardScannerDisabled";
}
