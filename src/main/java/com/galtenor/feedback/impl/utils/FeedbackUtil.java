/*
 * Loads the list of feedback issue types for a URL and reports it through a FeedbackCallback,
 * keeping a SharedPreferences copy as a cache. queryFeedbackIssueTypes first replays any cached
 * JSON. It then posts an empty, unencrypted body, decrypts the reply and hands it to handleTypes,
 * which stores and reports it only when it differs from the stored copy. A caller can therefore
 * get onSucceed twice, once from cache and once from the server, or a cached success followed by
 * onFailed.
 */
package com.galtenor.feedback.impl.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.feedback.impl.FeedbackCallback;
import com.galtenor.feedback.impl.data.ResponseData;
import com.galtenor.feedback.impl.data.parcelable.IssueType;
import com.galtenor.feedback.impl.data.parcelable.SubIssueType;
import com.galtenor.feedback.impl.interact.util.Decrypt;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FeedbackUtil {
    private static final String TAG = "FeedbackUtil";
    private static final String SP_ISSUE_TYPES = "SP_ISSUE_TYPES";
    private static final String KEY_ISSUE_TYPES = "KEY_ISSUE_TYPES";

    /**
     * Does nothing and never calls back when url is empty. Example: with cached JSON A and a
     * server reply B, the callback sees onSucceed(A) then onSucceed(B), and B replaces A; with
     * reply A it sees onSucceed(A) only.
     */
    public static void queryFeedbackIssueTypes(String url, Context context, FeedbackCallback callback) {
        if (!TextUtils.isEmpty(url)) {
            SpUtils spUtils = SpUtils.getInstance(context, SP_ISSUE_TYPES);
            String typesJson = spUtils.getString(KEY_ISSUE_TYPES, null);
            if (!TextUtils.isEmpty(typesJson)) {
                handleTypes(context, callback, typesJson, true);
            }
            // The request runs in line through NetUtils, so its reply is used before this method
            // returns; the body is sent as given, without AES, while the reply goes through
            // Decrypt.
            String response = NetUtils.postNoerpt(url, "");
            handleTypes(context, callback, Decrypt.decrypt(response), false);
        }
    }

    /**
     * Cached input (isCache true) is reported as-is without touching storage; a server reply is
     * compared with the stored string and is written back and reported only when it changed. A
     * null or empty string always ends in onFailed.
     */
    private static void handleTypes(Context context, FeedbackCallback callback, String response, boolean isCache) {
        if (!TextUtils.isEmpty(response)) {
            Log.i(TAG, "response " + response);
            if (response != null) {
                boolean isUpdate = true;
                SpUtils spUtils = SpUtils.getInstance(context, SP_ISSUE_TYPES);
                if (!isCache) {
                    final String typesJsonOld = spUtils.getString(KEY_ISSUE_TYPES, null);
                    // TextUtils.equals treats null versus text as different, so the first fetch
                    // with nothing stored counts as an update.
                    isUpdate = !TextUtils.equals(typesJsonOld, response);
                    if (isUpdate) {
                        spUtils.putString(KEY_ISSUE_TYPES, response);
                    }
                }
                if (isUpdate) {
                    callback.onSucceed(response);
                }
            } else {
                callback.onFailed();
            }
        } else {
            callback.onFailed();
        }
    }

    /**
     * Builds a fixed sample reply: a ResponseData with code 200, msg OK and four IssueType entries
     * with ids 9, 8, 7 and 6, two of which carry sub-types, serialized to JSON with Gson.
     */
    private static String getTestEntity() {
        List<IssueType> issueTypes = new ArrayList<>();
        IssueType issueType1 = new IssueType();
        issueType1.issueId = 9;
        issueType1.issueName = "游戏/应用无法正常运行";
        issueType1.select_id = 59;
        issueType1.select_title = "请选择游戏/应用";
        issueType1.select_hint = "点击选择游戏/应用";

        IssueType issueType2 = new IssueType();
        issueType2.issueId = 8;
        issueType2.issueName = "谷歌账号注册登录购买";
        issueType2.subTypeColumn = 1;
        SubIssueType subIssueType0 = new SubIssueType(89, "加载不出注册页面");
        SubIssueType subIssueType1 = new SubIssueType(87, "此手机号无法验证");
        SubIssueType subIssueType2 = new SubIssueType(85, "连接网络故障");
        SubIssueType subIssueType3 = new SubIssueType(80, "其他问题");
        issueType2.sub_type_title = "请选择类型";
        issueType2.subIssueType = new SubIssueType[]{subIssueType0, subIssueType1, subIssueType2, subIssueType3};

        IssueType issueType3 = new IssueType();
        issueType3.issueId = 7;
        issueType3.issueName = "找不出想玩的游戏/应用";
        issueType3.subTypeColumn = 2;
        SubIssueType subIssueType3_1 = new SubIssueType(29, "游戏");
        SubIssueType subIssueType3_2 = new SubIssueType(22, "应用");
        issueType3.sub_type_title = "请选择类型";
        issueType3.subIssueType = new SubIssueType[]{subIssueType3_1, subIssueType3_2};
        issueType3.input_title = "请填写找不到的游戏/应用";
        issueType3.input_hint = "请填写游戏/应用名称";

        IssueType issueType4 = new IssueType();
        issueType4.issueId = 6;
        issueType4.issueName = "其他问题/产品建议";

        issueTypes.add(issueType1);
        issueTypes.add(issueType2);
        issueTypes.add(issueType3);
        issueTypes.add(issueType4);

        ResponseData<List<IssueType>> responseData = new ResponseData<>();
        responseData.code = 200;
        responseData.msg = "OK";
        responseData.data = issueTypes;

        return new Gson().toJson(responseData);
    }

}
