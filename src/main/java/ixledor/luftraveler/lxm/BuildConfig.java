package ixledor.luftraveler.lxm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ixledor.luftraveler.lxm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yingyongbao";
  public static final int VERSION_CODE = 103;
  public static final String VERSION_NAME = "1.0.3";
}
