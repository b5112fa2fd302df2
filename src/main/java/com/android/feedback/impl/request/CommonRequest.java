/*
 * Collects app and device identifiers once, at construction, into public string fields and writes
 * them into a JSONObject on request. The constructor reads from ApkInfo, DeviceInfo and the
 * Context. fillJson later copies each field under the key its @SerializedName carries, or under
 * the field name where none is set, so Gson serialization and the hand-built JSON share one key
 * set.
 */
package com.android.feedback.impl.request;

import android.content.Context;

import app.info.ApkInfo;
import app.info.DeviceInfo;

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
	
	public CommonRequest(Context ctx){
		packageName=ctx.getPackageName();
		// String.valueOf turns the numeric channel and version results into strings, so every
		// field is a String.
		mainChId=String.valueOf(ApkInfo.readMainChannel(ctx));
		subChId=String.valueOf(ApkInfo.readSubChannel(ctx));
		model=DeviceInfo.getModel();
		versionCode=String.valueOf(ApkInfo.getApkVersionCode(ctx));
		versionName=ApkInfo.getVersionName(ctx);
		mainVersion=String.valueOf(ApkInfo.getMainVersion(ctx));
		brand=DeviceInfo.getBrand();
		manufacturer=DeviceInfo.getManufacturer();
		compVersion=String.valueOf(ApkInfo.getCompatVersion(ctx));
		product=DeviceInfo.getProduct();
		androidId=DeviceInfo.getDeviceId(ctx);
		osVersion=DeviceInfo.getOsRelease();
	}
	
	/**
	 * Adds thirteen keys to the caller's object; an exception stops at the failing key and is only
	 * printed, so jobj may be left partly filled.
	 */
	public void fillJson(JSONObject jobj){
		try{
			jobj.put("apk_name", packageName);
			jobj.put("chid", mainChId);
			jobj.put("subchid", subChId);
			jobj.put("phone_model", model);
			jobj.put("vc", versionCode);
			jobj.put("vn", versionName);
			jobj.put("mainver", mainVersion);
			jobj.put("brand", brand);
			jobj.put("manufacturer", manufacturer);
			jobj.put("compver", compVersion);
			jobj.put("product", product);
			jobj.put("android_id", androidId);
			jobj.put("os_ver", osVersion);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
