package com.ixtefen.game.kgtw;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixtefen.game.kgtw";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_full_google";
  public static final int VERSION_CODE = 130973264;
  public static final String VERSION_NAME = "1.57.1.1";
  // Fields from product flavor: _full
  public static final String FLAVOR_abi = "_full";
  // Fields from product flavor: _google
  public static final String FLAVOR_channel = "_google";
}
