/*
 * Supplies the app-specific values that the SPushMustData base class asks for: ids, login state,
 * version, host service class, endpoint and message categories. Each getter fetches a fresh value
 * from app helpers on every call instead of caching it.
 */
package com.galtenor.kxqp.push;

import android.content.Context;

import com.android.spush.SPushMustData;
import com.galtenor.kxqp.SmtServService;

import account.dialog.UserManager;
import app.qualavik.GameUtil;
import app.qualavik.VersionManager;
import app.info.ApkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PushMustDataImpl extends SPushMustData {

    public Context context;

    public PushMustDataImpl(Context context) {
        this.context = context;
    }

    @Override
    public void fillParams(HashMap<String, Object> map) {
        // Base parameters go in first, so the two puts below override any same keys set by the
        // base. productId is stored as a boxed Integer 7000.
        super.fillParams(map);
        map.put("uqid", GameUtil.getUqid(context));
        map.put("productId", 7000);
    }

    @Override
    public String getCompVersion(Context context) {
        // The version code is turned into a string by concatenating it with "".
        return ApkInfo.getVersionCode(context) + "";
    }

    @Override
    public String getHostClassName(Context context) {
        return SmtServService.class.getName();
    }

    @Override
    public String getRid(Context context) {
        // The rid comes from UserManager, while getUserId below reads from VersionManager, so the
        // two ids have different sources.
        return UserManager.getUserId(context);
    }

    @SuppressWarnings("serial")
    @Override
    public List<String> getSupportMessageCategories() {
        // Double-brace initialisation creates an anonymous ArrayList subclass holding the single
        // category "notify"; that subclass is what triggers the serial warning.
        ArrayList<String> list = new ArrayList<String>() {
            {
                add("notify");
            }
        };
        return list;
    }

    @Override
    public String getUrlPush(Context context) {
        // Fixed push message list endpoint; the Context argument is not used.
        return "https://api.accelerator.example/pushsvc/message/list";
    }

    @Override
    public String getUserId(Context context) {
        return VersionManager.getUid(context);
    }

    @Override
    public boolean isLoginStatus(Context context) {
        return UserManager.isLoggedIn(context);
    }
}
