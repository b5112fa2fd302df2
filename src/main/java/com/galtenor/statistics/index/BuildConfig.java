package com.galtenor.statistics.index;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.galtenor.statistics.index";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "";
  public static final boolean logEnable = Boolean.parseBoolean("false");
  public static final boolean saveToFile = Boolean.parseBoolean("false");
  public static final String targetIndexFile = "targetIndex.md";
  public static final boolean needRedirToFile = Boolean.parseBoolean("true");
  public static final boolean enable = Boolean.parseBoolean("false");
  public static final boolean testEnable = Boolean.parseBoolean("false");
  public static final String statistics_manager_name = "com.galtenor.staticslio.StatisticsManager";
  public static final String search = "";
  public static final String noShow = "";
  public static final String statusCondition = "1,2,3";
}
