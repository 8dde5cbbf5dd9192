package com.calvifen.community;

import com.calvifen.common.appirater.BuildEnum;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calvifen.community";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "playStore";
  public static final int VERSION_CODE = 39;
  public static final String VERSION_NAME = "3.4.4";
  public static final String JENKINS_VERSION = "dev";
  public static final BuildEnum BUILD_STORE = BuildEnum.PLAY_STORE;
}
