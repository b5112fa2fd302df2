package com.galtenor.user.account.util;

import android.content.Context;

import account.dialog.UserManager;

/** Reads the stored login state of account.dialog.UserManager under the names the kxqp files call. */
public class UserUtil extends UserManager {

    private static final UserUtil INSTANCE = new UserUtil();

    public static UserUtil getInstance() {
        return INSTANCE;
    }

    public static String getRid(Context context) {
        return getUserId(context);
    }

    public static boolean getLoginStatus(Context context) {
        return isLoggedIn(context);
    }

    public static String getUqID(Context context) {
        return getUqid(context);
    }

    public static String getCqID(Context context) {
        return getCqid(context);
    }

    public String getHeadIconUrl(Context context) {
        return getHeadIcon(context);
    }

    public String getPhoneNumber(Context context) {
        return getPhone(context);
    }
}
