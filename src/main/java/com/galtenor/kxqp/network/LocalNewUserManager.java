package com.galtenor.kxqp.network;

import android.content.Context;

import com.android.admodule.impl.IAdModuleImpl;

/**
 * What is known of the user's first use of the app: when it was activated (ms, as text).
 */
public class LocalNewUserManager {
    private static LocalNewUserManager instance;
    private final Context context;

    private LocalNewUserManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocalNewUserManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalNewUserManager(context);
        }
        return instance;
    }

    /** Null until the first use has been recorded. */
    public NewUserBean getNewUserBean() {
        long firstTime = IAdModuleImpl.getNewUserFirstTime(context);
        if (firstTime <= 0) {
            return null;
        }
        NewUserBean bean = new NewUserBean();
        bean.activateGooglePlay = String.valueOf(firstTime);
        return bean;
    }

    public static class NewUserBean {
        public String activateGooglePlay;

        @Override
        public String toString() {
            return "NewUserBean{activateGooglePlay='" + activateGooglePlay + "'}";
        }
    }
}
