/*
 * Builds the JSON body for a feedback submission: the common, user and extra fields, then the
 * issue types, content, contact, picture URLs and app name. The three URL fields are only read by
 * the presenter and are never serialised.
 */
package com.galtenor.feedback.impl.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 意见反馈请求信息
 */
public class FeedbackRequest extends ExtraRequest {
    @SerializedName("type")
    public int mainIssueType;
    @SerializedName("subtype")
    public int subIssueType;
    public String content;
    @SerializedName("contact_info")
    public String contact;
    public List<String> picture;
    public String urlIssueType; // 请求反馈的配置项
    public String urlUploadPic; // 上传图片的地址
    public String urlOpinionCommit; // 提交反馈的地址
    public String inputContent;
    public String selectContent;

    public FeedbackRequest(Context context) {
        super(context);
    }

    /**
     * Both builders start from a new object each call, so they can be called repeatedly without
     * keys building up.
     */
    public String parseJson() {
        JSONObject obj = new JSONObject();
        fillJson(obj);
        return obj.toString();
    }

    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        fillJson(obj);
        return obj;
    }

    @Override
    protected void fillJson(JSONObject obj) {
        // These keys are written after the parent's, so they replace any extra map entry with the
        // same name.
        super.fillJson(obj);
        try {
            obj.put("type", mainIssueType);
            obj.put("subtype", subIssueType);
            obj.put("content", content);
            obj.put("contact_info", contact);
            // The picture key is left out entirely when the list is null or empty.
            if(picture != null && picture.size() > 0) {
                JSONArray array = new JSONArray();
                for(String url : picture) {
                    array.put(url);
                }
                obj.put("picture", array);
            }
            // Typed input takes priority: inputContent "" and selectContent "X" give app_name "X".
            if(!TextUtils.isEmpty(inputContent)) {
                obj.put("app_name", inputContent);
            } else if(!TextUtils.isEmpty(selectContent)) {
                obj.put("app_name", selectContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
