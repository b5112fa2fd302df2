/*
 * Builds the JSON body of account requests. The constructor fills one JSONObject with device, app
 * version, channel, network, memory and user id fields, plus three customization flags. Chained
 * setters then add request-specific keys, and generate serializes the result, as in new
 * RequestParamGenerator(ctx).phoneNum(p).verifyCode(c).generate(). A setter that writes an
 * existing key replaces the earlier value, so the last call wins when addPackInfo and rId, type or
 * addParams touch the same key. JSON errors are printed and swallowed, and the body keeps whatever
 * was put before the failure.
 */
package com.galtenor.user.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.info.DualaidApkInfo;
import com.galtenor.kxqp.util.info.PhoneInfo;
import com.galtenor.user.account.util.Decrypt;
import com.galtenor.user.account.util.SpUtils;
import com.galtenor.user.account.util.SystemUtil;
import com.galtenor.user.account.util.UserUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Request param generator for ApiService
 */
public class RequestParamGenerator {
    private static final String TAG = "RequestParamGenerator";
    /**
     * Built once per instance and changed in place by every setter, so one generator serves one
     * request body.
     */
    JSONObject jsonObject;

    public RequestParamGenerator(Context context) {
        jsonObject = generateBaseRequestParams(context);
    }

    @SuppressWarnings("ConstantConditions")
    private JSONObject generateBaseRequestParams(Context context) {
        String aid = PhoneInfo.getAndroidId(context);
        // imei and imsi are always sent as empty strings.
        String imei = "";
        String imsi = "";
        String pkgName = context.getPackageName();
        String model = PhoneInfo.getModel();
        String screen = PhoneInfo.getScreenDensity(context);
        int compVer = DualaidApkInfo.getCompVersion(context);
        int mainVer = DualaidApkInfo.getMainVersion(context);
        int otaVer = DualaidApkInfo.getOTAVersion(context);
        int chid = DualaidApkInfo.getMainChId(context);
        int subchid = DualaidApkInfo.getSubChId(context);
        String andVer = PhoneInfo.getAndroidVersion();
        String sdkVer = PhoneInfo.getSDKVersion();
        String net = PhoneInfo.getNetType(context);
        String memInfo = SystemUtil.getTotalMemory();
        String uqId = UserUtil.getUqID(context);
        String cqid = UserUtil.getCqID(context);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("aid", aid);
            jsonObject.put("imei", imei);
            jsonObject.put("imsi", imsi);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("model", model);
            jsonObject.put("screen", screen);
            jsonObject.put("compVer", compVer);
            jsonObject.put("mainVer", mainVer);
            jsonObject.put("otaVer", otaVer);

            // The flags come from the "sp_customization" preferences and default to true when
            // unset. They are sent as 1 or 0, not as booleans: a stored "ad" of false gives
            // customizationAd 0.
            SpUtils customizationSP = SpUtils.getInstance(context, "sp_customization");
            jsonObject.put("customizationAd", customizationSP.getBoolean("ad", true) ? 1 : 0);
            jsonObject.put("customizationGame", customizationSP.getBoolean("game", true) ? 1 : 0);
            jsonObject.put("customizationPush", customizationSP.getBoolean("push", true) ? 1 : 0);

            jsonObject.put("chid", chid);
            jsonObject.put("subchid", subchid);
            jsonObject.put("andVer", andVer);
            jsonObject.put("sdkVer", sdkVer);
            jsonObject.put("netType", net);
            jsonObject.put("memInfo", memInfo);
            jsonObject.put("uqid", uqId);
            jsonObject.put("cqid", cqid);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "json exception");
        }
        return jsonObject;
    }

    public RequestParamGenerator phoneNum(String phoneNum) {
        try {
            jsonObject.put("phoneNum", phoneNum);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestParamGenerator account(String account) {
        try {
            // The account goes under the key "userName", not "account".
            jsonObject.put("userName", account);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestParamGenerator password(String password) {
        try {
            // The password is sent under "pwd".
            jsonObject.put("pwd", password);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestParamGenerator verifyCode(String verifyCode) {
        try {
            jsonObject.put("verifyCode", verifyCode);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestParamGenerator inviteCode(String inviteCode) {
        try {
            // A null or empty invite code leaves the key out entirely instead of sending an empty
            // value.
            if (!TextUtils.isEmpty(inviteCode)) {
                jsonObject.put("inviteCode", inviteCode);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestParamGenerator type(int type) {
        try {
            // Stored as an int; addPackInfo writes "type" as a string, and whichever runs later
            // wins.
            jsonObject.put("type", type);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestParamGenerator wxCode(String wxCode) {
        try {
            // The Wx code is sent under the plain key "code".
            jsonObject.put("code", wxCode);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestParamGenerator mobile(String mobile) {
        try {
            jsonObject.put("mobile", mobile);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestParamGenerator openId(String openId) {
        try {
            jsonObject.put("open_id", openId);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestParamGenerator wxName(String wxName) {
        try {
            jsonObject.put("wx_nickname", wxName);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestParamGenerator rId(int rid) {
        try {
            // Stored as an int; addPackInfo writes "rid" as a string under the same key.
            jsonObject.put("rid", rid);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestParamGenerator addParams(String key,String value) {
        try {
            // Writes any string value and can overwrite the base fields set by the constructor.
            jsonObject.put(key, value);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestParamGenerator addPackInfo(Context context){
        // Does nothing when "sharedJsonInfo" is missing or empty in the "sharePackageInfo"
        // preferences.
        SpUtils share = SpUtils.getInstance(context, "sharePackageInfo");
        String encode = share.getString("sharedJsonInfo", "");
        if (!TextUtils.isEmpty(encode)) {
            String  packageInfoJson = Decrypt.decrypt(encode, "DECRYPT_KEY_PLACEHOLDER", "utf-8");
            try {
                // optString yields "" for a missing field. All four fields are read before any
                // put, so a parse failure adds none of these keys.
                String rid = new JSONObject(packageInfoJson).optString("rid");
                String fuqid = new JSONObject(packageInfoJson).optString("fromuqid");
                String type = new JSONObject(packageInfoJson).optString("type");
                String fromaid = new JSONObject(packageInfoJson).optString("fromaid");
                jsonObject.put("rid", rid);
                jsonObject.put("fromuqid", fuqid);
                jsonObject.put("type",type);
                jsonObject.put("fromaid",fromaid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public String generate() {
        // Serializes the current state and can be called again after further setters.
        return jsonObject.toString();
    }
}
