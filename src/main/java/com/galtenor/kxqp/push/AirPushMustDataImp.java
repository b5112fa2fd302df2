/*
 * Supplies the push library with this app's values: the user id comes from VersionManager, the
 * component version is fixed at "0", no rid is given, the push endpoint is a fixed URL, and login
 * status is always false. The host class name, SmtServService, becomes the click target in
 * NotificationManagerUtil.generateEventIntent.
 */
package com.galtenor.kxqp.push;

import android.content.Context;

import com.android.airpush.AirPushMustData;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.VersionManager;

public class AirPushMustDataImp extends AirPushMustData {

    public AirPushMustDataImp(Context context) {
    }

    @Override
    public String getUserId(Context context) {
        return VersionManager.getUserId(context);
    }

    @Override
    public String getCompVersion(Context context) {
        return "0";
    }

    @Override
    public String getHostClassName(Context context) {
        return SmtServService.class.getName();
    }

    @Override
    public String getRid(Context context) {
        return null;
    }

    @Override
    public String getUrlPush(Context context) {
        return "https://push.example/pushmess.php";
    }

    @Override
    public boolean isLoginStatus(Context context) {
        return false;
    }
}
