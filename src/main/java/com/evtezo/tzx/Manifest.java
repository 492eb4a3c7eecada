/*
 * Holds the app-specific permission name as a compile-time string constant.
 */
package com.evtezo.tzx;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.evtezo.tzx.permission.JPUSH_MESSAGE";
  }
}
