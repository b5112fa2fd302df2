/*
 * Builds a JSON request body. The constructor fills a base set of device, app, channel and user
 * fields. The chainable put methods then add or overwrite single keys on that same object. Each
 * putter returns this, so a call such as new RequestParams(ctx).putPhoneNum(n).putType(1) reads as
 * one chain, and a later put wins over an earlier one for the same key. JSON errors are printed
 * and swallowed, so a failed put leaves the chain running with that key unchanged. toJsonString
 * serializes whatever the object holds at that moment.
 */
package app.callback2;

import android.content.Context;
import android.text.TextUtils;

import account.dialog.PrefsHelper;
import account.dialog.UserManager;
import account.dialog.XorCodec;

import app.info.ApkInfo;
import app.info.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {
    /**
     * Public and mutable, so callers may edit it directly; every putter writes into this same
     * instance.
     */
    public JSONObject json;

    public RequestParams(Context context) {
        json = buildBaseParams(context);
    }

    /**
     * Generic putter for any string key; a key already set by the base params is overwritten.
     */
    public RequestParams put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestParams putRid(int rid) {
        try {
            json.put("rid", (rid));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestParams putVerifyCode(String code) {
        try {
            json.put("verifyCode", (code));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * A null or empty code is skipped, so the key stays absent rather than being sent empty.
     */
    public RequestParams putInviteCode(String inviteCode) {
        try {
            if (!TextUtils.isEmpty(inviteCode))
                json.put("inviteCode", (inviteCode));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestParams putType(int type) {
        try {
            json.put("type", (type));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestParams putPhoneNum(String string) {
        try {
            json.put("phoneNum", (string));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestParams putPassword(String pwd) {
        try {
            json.put("pwd", (pwd));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestParams putUserName(String userName) {
        try {
            json.put("userName", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Copies four fields from a stored XOR-encoded JSON string; if nothing is stored, the request
     * is left unchanged.
     */
    public RequestParams putSharedInfo(Context context) {
        PrefsHelper prefsHelper = PrefsHelper.open(context, "sharePackageInfo");
        String sharedJsonString = prefsHelper.getString("sharedJsonInfo", "");
        if (!TextUtils.isEmpty(sharedJsonString)) {
            // Decoding happens before the try, so only the JSON parsing and the puts below are
            // guarded.
            sharedJsonString = XorCodec.xorDecode(sharedJsonString, "SHARE_INFO_KEY_PLACEHOLDER", "utf-8");
            try {
                // All four parses run before any put, so malformed JSON throws before json is
                // touched; a missing field comes back as an empty string from optString.
                String rid = new JSONObject(sharedJsonString).optString("rid");
                String fromuqid = new JSONObject(sharedJsonString).optString("fromuqid");
                String type = new JSONObject(sharedJsonString).optString("type");
                String fromaid = new JSONObject(sharedJsonString).optString("fromaid");
                // These write rid and type as strings, replacing any int values set earlier by
                // putRid or putType, so call order decides which value is sent.
                json.put("rid", rid);
                json.put("fromuqid", fromuqid);
                json.put("type", type);
                json.put("fromaid", fromaid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public String toJsonString() {
        return json.toString();
    }

    /**
     * Declared final, so the constructor always runs this version. A JSONException partway through
     * returns an object holding only the keys put before it.
     */
    public final JSONObject buildBaseParams(Context context) {
        String aid = DeviceInfo.getDeviceId(context); // 设备id
        String pkgName = context.getPackageName(); // 包名
        String model = DeviceInfo.getModel(); // 设备Model
        String screen = DeviceInfo.getScreenResolution(context); // 分辨率
        int compVer = ApkInfo.getCompatVersion(context); // 兼容版本
        int mainVer = ApkInfo.getMainVersion(context); // 主版本
        int otaVer = ApkInfo.getOtaVersion(context); // ota版本
        int chid = ApkInfo.readMainChannel(context); // 主渠道
        int subchid = ApkInfo.readSubChannel(context); // 子渠道
        String andver = DeviceInfo.getOsVersion(); // 安卓版本
        String sdkVer = DeviceInfo.getSdkVersionString(); // sdk版本
        String netType = DeviceInfo.getNetworkType(context); // 网络类型
        String memInfo = account.dialog.DeviceInfo.getTotalMemory(); // 内存信息
        String uqid = UserManager.getUqid(context); // uqid
        String cqid = UserManager.getCqid(context); // cqid

        JSONObject json = new JSONObject();

        try {
            json.put("aid", aid);
            // imei and imsi are always sent as empty strings.
            json.put("imei", "");
            json.put("imsi", "");
            json.put("pkgName", pkgName);
            json.put("model", model);
            json.put("screen", screen);
            json.put("compVer", compVer);
            json.put("mainVer", mainVer);
            json.put("otaVer", otaVer);

            // 广告，游戏，推送
            PrefsHelper prefsHelper = PrefsHelper.open(context, "sp_customization");
            // Each flag defaults to true, so with no stored preference it is sent as 1; false maps
            // to 0.
            json.put("customizationAd", prefsHelper.getBoolean("ad", true) ? 1 : 0);// AD
            json.put("customizationGame", prefsHelper.getBoolean("game", true) ? 1 : 0);// 游戏
            json.put("customizationPush", prefsHelper.getBoolean("push", true) ? 1 : 0);// 推送

            json.put("chid", chid);
            json.put("subchid", subchid);
            json.put("andVer", andver);
            json.put("sdkVer", sdkVer);
            json.put("netType", netType);
            json.put("memInfo", memInfo);
            json.put("uqid", uqid);
            json.put("cqid", cqid);
            json.put("ab_info", UserManager.getAbInfo(context)); // AB信息

        } catch (JSONException e) {

            e.printStackTrace();

        }
        return json;
    }

}
