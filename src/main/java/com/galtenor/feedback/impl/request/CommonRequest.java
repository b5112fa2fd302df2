/*
 * Holds the app and device details that every feedback request carries and writes them into a JSON
 * object. The values are captured once in the constructor. Subclasses override fillJson, call this
 * version first, and then add their own keys.
 */
package com.galtenor.feedback.impl.request;

import android.content.Context;

import com.galtenor.kxqp.util.info.DualaidApkInfo;
import com.galtenor.kxqp.util.info.PhoneInfo;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class CommonRequest {

    @SerializedName("apk_name")
    public String packageName;
    @SerializedName("chid")
    public String mainChId;
    @SerializedName("subchid")
    public String subChId;
    @SerializedName("phone_model")
    public String model;
    @SerializedName("vc")
    public String versionCode;
    @SerializedName("vn")
    public String versionName;
    @SerializedName("mainver")
    public String mainVersion;
    public String brand;
    public String manufacturer;
    @SerializedName("compver")
    public String compVersion;
    public String product;
    @SerializedName("android_id")
    public String androidId;
    @SerializedName("os_ver")
    public String osVersion;


    /**
     * Each value is read once here, so later changes on the device are not reflected. Numeric ids
     * and versions go through String.valueOf, so they are sent as strings: version code 12 becomes
     * "12".
     */
    public CommonRequest(Context context) {
        packageName = context.getPackageName();
        mainChId = String.valueOf(DualaidApkInfo.getMainChId(context));
        subChId = String.valueOf(DualaidApkInfo.getSubChId(context));
        model = PhoneInfo.getModel();
        versionCode = String.valueOf(DualaidApkInfo.getApkVersion(context));
        versionName = DualaidApkInfo.getVersionName(context);
        mainVersion = String.valueOf(DualaidApkInfo.getMainVersion(context));
        brand = PhoneInfo.getBrand();
        manufacturer = PhoneInfo.getManufacturer();
        compVersion = String.valueOf(DualaidApkInfo.getCompVersion(context));
        product = PhoneInfo.getProduct();
        androidId = PhoneInfo.getAndroidId(context);
        osVersion = PhoneInfo.getOsVersion();
    }

    /**
     * The keys match the SerializedName annotations above. With the platform's JSONObject, putting
     * a null value removes the key, so null fields are left out. One catch wraps all the puts, so
     * an exception skips the remaining keys.
     */
    protected void fillJson(JSONObject obj) {
        try {
            obj.put("apk_name", packageName);
            obj.put("chid", mainChId);
            obj.put("subchid", subChId);
            obj.put("phone_model", model);
            obj.put("vc", versionCode);
            obj.put("vn", versionName);
            obj.put("mainver", mainVersion);
            obj.put("brand", brand);
            obj.put("manufacturer", manufacturer);
            obj.put("compver", compVersion);
            obj.put("product", product);
            obj.put("android_id", androidId);
            obj.put("os_ver", osVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
