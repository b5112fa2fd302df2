/*
 * Supplies the values the SPushMustData base class asks for, taking identity and login state from
 * the app's user stores and adding the app's own request parameters.
 */
package com.galtenor.kxqp.push;

import android.content.Context;

import com.android.spush.SPushMustData;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.ExtraInfoHelper;
import com.galtenor.kxqp.FileProviderHelper;
import com.galtenor.user.account.util.UserInfoStore;
import com.android.app.util.info.AppInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PushDataProvider extends SPushMustData {
    /**
     * Kept from the constructor because fillParams receives no context of its own.
     */
    Context context;

    public PushDataProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getUserId(Context context) {
        return ExtraInfoHelper.getUserId(context);
    }

    @Override
    public String getRid(Context context) {
        // This id comes from UserInfoStore, while getUserId reads ExtraInfoHelper, so the two ids
        // come from separate stores.
        return UserInfoStore.getUserId(context);
    }

    @Override
    public boolean isLoginStatus(Context context) {
        return UserInfoStore.isLoggedIn(context);
    }

    @Override
    public String getCompVersion(Context context) {
        return AppInfoUtil.getVersionCode(context)+"";
    }

    @Override
    public String getHostClassName(Context context) {
        return SmtServService.class.getName();
    }

    @Override
    public void fillParams(HashMap<String, Object> params) {
        super.fillParams(params);
        // The base parameters are filled first, so uqid and productId put afterwards replace any
        // entries of the same name it set.
        params.put("uqid", FileProviderHelper.getUqid(context));
        params.put("productId", 7000);
    }

    @Override
    public List<String> getSupportMessageCategories() {
        // Only the "notify" category is offered.
        return new ArrayList<String>() {{
            add("notify");
        }};
    }

    @Override
    public String getUrlPush(Context context) {
        return "https://api.push-service.example/" + "pushsvc/message/list";
    }
}
