/*
 * Adds the rid and uqid identifiers after the common device keys; a null value leaves its key out.
 */
package com.galtenor.feedback.impl.request;

import android.content.Context;

import org.json.JSONObject;

/**
 * 这是用户的信息
 */
public class UserRequest extends CommonRequest {
    public String rid;
    public String uqid;

    public UserRequest(Context context) {
        super(context);
    }

    @Override
    protected void fillJson(JSONObject obj) {
        super.fillJson(obj);
        try {
            obj.put("rid", rid);
            obj.put("uqid", uqid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
