package com.android.handle.manager;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.android.handle.manager";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final boolean BUILD_CONTROL_AD_DYNAMIC = true;
  public static final boolean BUILD_FEATURE_BAIDU_JAR = false;
  public static final boolean BUILD_FEATURE_BAIDU_SDK = true;
  public static final boolean BUILD_FEATURE_GDTNEW_JAR = false;
  public static final boolean BUILD_FEATURE_GDTNEW_SDK = true;
  public static final boolean BUILD_FEATURE_JINGDONG_SDK = true;
  public static final boolean BUILD_FEATURE_JRTT_NEW_JAR = false;
  public static final boolean BUILD_FEATURE_JRTT_NEW_SDK = true;
  public static final boolean BUILD_FEATURE_JUHE_JAR = false;
  public static final boolean BUILD_FEATURE_JUHE_SDK = true;
  public static final boolean BUILD_FEATURE_UMENG_SDK = false;
  public static final boolean BUILD_FEATURE_ZM_SDK = true;
  public static final boolean BUILD_LOG_SWITCH = false;
}
