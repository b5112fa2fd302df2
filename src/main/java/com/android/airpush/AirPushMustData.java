/*
 * Host-supplied data the push code needs: login state, user id, rid, push URL, version and launch
 * class name. fillParm does nothing by default; subclasses may add entries to the given map.
 */
package com.android.airpush;

import android.content.Context;

import java.util.HashMap;

public abstract class AirPushMustData {

    public abstract boolean isLoginStatus(Context c);

    public abstract String getUserId(Context c);

    public abstract String getRid(Context c);

    public abstract String getUrlPush(Context c);

    /**
     * 获取版本号
     */
    public abstract String getCompVersion(Context c);

    /**
     * 获取用于Activity Launch 的类名
     */
    public abstract String getHostClassName(Context c);

    public  void fillParm(HashMap<String, Object> parm) {
    }
}
