/*
 * Holds one feedback submission on top of BaseRequest and turns it into a JSONObject. toJson
 * creates an empty object; fillJson lets the base class write its keys first and then adds issue
 * type, subtype, content, contact, pictures and app name.
 */
package com.android.feedback.impl.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import request.BaseRequest;

public class FeedbackRequest extends BaseRequest {
	public String extraNote;
	public String extraInfo;
	public String extraTag;
	public Map<String,String> extraParams;
	public boolean hasExtra;
	
	@SerializedName("type")
	public int mainIssueType;
	@SerializedName("subtype")
	public int subIssueType;
	public String content;
	public String appName;
	public String appNameFallback;
	public List<String> pictures;
	@SerializedName("contact_info")
	public String contact;
	
	public FeedbackRequest(Context ctx) {
		super(ctx);
	}
	
	@Override
	public void fillJson(JSONObject jobj){
		super.fillJson(jobj);
		
		try{
			jobj.put("type", mainIssueType);
			jobj.put("subtype", subIssueType);
			jobj.put("content", content);
			jobj.put("contact_info", contact);
			
			// The picture array is added only when the list has at least one entry; a null or
			// empty list leaves the key out.
			if (pictures != null && pictures.size() > 0) {
				JSONArray jarr = new JSONArray();
				for (String s : pictures) {
					jarr.put(s);
				}
				jobj.put("picture", jarr);
			}
			// app_name prefers appName, falls back to appNameFallback, and is omitted when both
			// are null or empty.
			if (!TextUtils.isEmpty(appName)) {
				jobj.put("app_name", appName);
			} else if (!TextUtils.isEmpty(appNameFallback)) {
				jobj.put("app_name", appNameFallback);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
    }

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		fillJson(obj);
		return obj;
	}
}
