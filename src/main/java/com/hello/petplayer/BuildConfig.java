package com.hello.petplayer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.hello.petplayer";
  public static final String BUILD_TYPE = "release";
}
