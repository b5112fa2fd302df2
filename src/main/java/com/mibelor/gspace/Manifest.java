package com.mibelor.gspace;

public final class Manifest {
  public static final class permission {
    /**
     * The custom permission name is prefixed with this app's application id, com.mibelor.na.
     */
    public static final String TT_PANGOLIN = "com.mibelor.na.openadsdk.permission.TT_PANGOLIN";
  }
}
