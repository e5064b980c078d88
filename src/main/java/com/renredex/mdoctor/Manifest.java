/*
 * Holds one constant, the C2D_MESSAGE permission name, nested under permission.
 */
package com.renredex.mdoctor;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.renredex.mdoctor.permission.C2D_MESSAGE";
  }
}
