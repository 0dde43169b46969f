/*
 * Holds the app's custom permission name as one string constant.
 */
package com.garderio.wxjz;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.garderio.wxjz.permission.JPUSH_MESSAGE";
  }
}
