package com.garderio.wxjz;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
