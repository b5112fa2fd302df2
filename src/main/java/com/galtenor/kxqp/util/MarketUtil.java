package com.galtenor.kxqp.util;

import android.content.Context;

import com.mibelor.gspace.BuildConfig;

import app.info.ApkInfo;

/** Opens a package's page in the app store (Grade); tells the official website channel. */
public class MarketUtil extends Grade {

    public static void gotoMarket(Context context, String packageName) {
        startGrade(context, packageName);
    }

    /** The official website build is the one whose channel is this build's own main channel. */
    public static boolean isOfficialWebSiteChannel(Context context) {
        return ApkInfo.getMainChannel(context) == BuildConfig.mainChId;
    }
}
