package com.android.app.util.info;

import android.content.Context;

import app.info.ApkInfo;

/** app.info.ApkInfo under the name the push and configuration files import. */
public class AppInfoUtil extends ApkInfo {

    public static int getVersionCode(Context context) {
        return getApkVersionCode(context);
    }
}
