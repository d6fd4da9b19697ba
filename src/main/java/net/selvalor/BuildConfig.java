package net.selvalor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.selvalor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "armv7";
  public static final String VERSION_NAME = "2.5.4";
  public static final int VERSION_CODE = 205042;
  public static final long _BUILDINFO_TIMESTAMP = 1526395720904L;
}
