/*
 * Fetches new push items from the server. queryPushItemFromServer takes the highest stored message
 * id across supported categories from SPushDBHelper and sends it as the msgId URL parameter. App
 * and device details go in a device-user header as JSON passed through Base642, and the request
 * uses 15-second timeouts. The JSON reply is parsed with Gson into ResponseItems, then items with
 * a repeated remark uniqueKey or an unsupported category are removed. One shared instance comes
 * from INSTANCE().
 */
package com.android.spush;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import http.HttpClient;
import http.HttpResponse;
import http.StatsLogger;
import http.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.info.ApkInfo;
import app.info.DeviceInfo;
import app.util.Base642;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送数据的相关操作的仓库
 */

public class SPushRepository {

    /**
     * Volatile so the double-checked locking in INSTANCE() hands other threads a fully constructed
     * repository.
     */
    private static volatile SPushRepository instance = null;

    public static boolean DEBUG = false;

    private SPushRepository() {
    }

    // 单例方法
    public static SPushRepository INSTANCE() {
        if (instance == null) {
            synchronized (SPushRepository.class) {
                if (instance == null) {
                    instance = new SPushRepository();
                }
            }
        }
        return instance;
    }

    private static final String TAG = "SPushRepository";

    /**
     * Parses a given JSON string the same way as queryPushItemFromServer but keeps duplicates and
     * unsupported categories; returns null when parsing fails or data is missing.
     */
    public List<PushItem> mockPushItems(String response) {
        List<PushItem> pushItems = null;
        try {
            Gson gson = new Gson();
            ResponseItems responseItems = gson.fromJson(response, new TypeToken<ResponseItems>() {
            }.getType());
            if (responseItems != null && responseItems.data != null) {
                pushItems = responseItems.data.items;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pushItems;
    }


    /**
     * 网络请求推送数据,并对数据做一些处理
     */
    public List<PushItem> queryPushItemFromServer(Context context, SPushMustData pushMustData) {
        // A null context or data returns null before any database or network access.
        if (context == null || pushMustData == null) {
            return null;
        }
        // 请求参数
        HashMap<String, Object> params = new HashMap<>();
        // 获取maxid
        long maxMessageid = getPushItemMaxId(context, pushMustData);
        params.put("msgId", maxMessageid);

        // 请求头
        Map<String, String> headers = new HashMap<>();
        headers.put("device-user", getDeviceUserHead(generateRequestJson(context, pushMustData)));
        // 生成带参数的url
        String url = UrlUtils.buildUrl(pushMustData.getUrlPush(context), params);


        // A non-200 status gives null, and Gson returns null for a null string, so the method then
        // returns null.
        String response = getHttpResponse(url, headers, 15000, 15000);
        List<PushItem> pushItems = null;
        // 解析数据,后处理
        HashSet set = new HashSet(); // removal duplicated
        // Items are checked in order, so the first item with a given uniqueKey stays and later
        // ones go, e.g. keys A, A, B keep the first A and B; items without a key are never treated
        // as duplicates. The key is recorded before the category check, so an unsupported item's
        // key still removes later items that share it. An exception midway returns the list
        // filtered only up to that point.
        try {
            Gson gson = new Gson();
            ResponseItems responseItems = gson.fromJson(response, new TypeToken<ResponseItems>() {
            }.getType());
            if (responseItems != null && responseItems.data != null) {
                pushItems = responseItems.data.items;
                if (pushItems != null && !pushItems.isEmpty()) {
                    Iterator<PushItem> iterator = pushItems.iterator();
                    while (iterator.hasNext()) {
                        PushItem pushItem = iterator.next();
                        if (pushItem.remark != null && !TextUtils.isEmpty(pushItem.remark.uniqueKey)) {
                            if (set.contains(pushItem.remark.uniqueKey)) {
                                iterator.remove();    //移除重复的key
                                continue;
                            } else {
                                set.add(pushItem.remark.uniqueKey);
                            }
                        }
                        // 删除不支持的消息
                        if (!pushMustData.getSupportMessageCategories().contains(pushItem.category)) {
                            iterator.remove();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pushItems;
    }

    /**
     * 请求头组装
     */
    private HashMap<String, Object> generateRequestJson(Context context, SPushMustData pushMustData) {
        HashMap<String, Object> headersMap = new HashMap<>();
        if (context == null || pushMustData == null) {
            return headersMap;
        }
        try {
            // An exception inside this try skips the fields after it; when the package queried at
            // the end is not installed, getPackageInfo throws NameNotFoundException and only the
            // two version fields after it are missing.
            headersMap.put("chid", ApkInfo.readMainChannel(context));
            headersMap.put("subchid", ApkInfo.readSubChannel(context));
            headersMap.put("pkg", context.getPackageName());
            headersMap.put("ver", ApkInfo.getApkVersionCode(context));
            headersMap.put("mainver", ApkInfo.getCurrentMainVersion(context));
            headersMap.put("compver", pushMustData.getCompVersion(context));
            headersMap.put("vn", ApkInfo.getApkVersionName(context));
            headersMap.put("api", android.os.Build.VERSION.SDK_INT);
            headersMap.put("sdkV", android.os.Build.VERSION.RELEASE);
            headersMap.put("brand", DeviceInfo.getBrand().replace(" ", "").toLowerCase().trim());
            headersMap.put("model", DeviceInfo.getModel().replace(" ", "").toLowerCase().trim());
            headersMap.put("aid", DeviceInfo.getDeviceId(context));
            PackageInfo packagInfo = context.getPackageManager()
                    .getPackageInfo("com.tencent.mm", 0);
            headersMap.put("wxCode", packagInfo.versionCode);
            headersMap.put("wxVerName", packagInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // rid is sent only when logged in, and ouid only when the user id is non-null; fillParams
        // runs after every fixed field has been set.
        if (pushMustData.isLoginStatus(context)) {
            headersMap.put("rid", pushMustData.getRid(context)); // tell server
        }
        String userId = pushMustData.getUserId(context);
        if (userId != null) {
            headersMap.put("ouid", userId);
        }

        headersMap.put("issl", "1");
        // 添加额外的字段
        pushMustData.fillParams(headersMap);
        return headersMap;
    }

    /**
     * 请求头的数据编码
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private String getDeviceUserHead(HashMap<String, Object> headers) {
        JSONObject object = new JSONObject();
        try {
            // Each map entry becomes a JSON field; the JSON text is UTF-8 encoded and passed
            // through Base642.encode, and an encoding failure leaves the header an empty string.
            for (Map.Entry<String, Object> entry : headers.entrySet()) {
                object.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String userHead = "";
        try {
            userHead = new String(Base642.encode(object.toString().getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return userHead;
    }

    private String getHttpResponse(String url, Map<String, String> headers, int connTimeout,
                                   int readTimeout) {

        StatsLogger.Builder builder = new StatsLogger.Builder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        builder.url(url);
        HttpResponse response = new HttpClient.Builder()
                .readTimeout(readTimeout) //读取超时
                .connectTimeout(connTimeout) //连接超时
                .enableLog()
                .request(builder.build())
                .execute();
        // Only HTTP 200 yields a body; any other status returns null.
        if (response.code() == HttpURLConnection.HTTP_OK) {
            return response.body().string();
        }
        return null;
    }

    private long getPushItemMaxId(Context context, SPushMustData pushMustData) {
        long maxMessageid = 0;
        List<String> categories = pushMustData.getSupportMessageCategories();
        try {
            SPushDBHelper pushDBHelper = SPushDBHelper.getInstance(context);
            List<PushItem> maxIdItems;
            // Asks each supported category for its newest row (a count of 1 with
            // FROM_TYPE_UPLOAD_MAX_ID, so show_status is not filtered) and keeps the largest id,
            // e.g. 120 in one category and 95 in another gives 120. Illegal categories return null
            // and are skipped, 0 is returned when no rows exist, and an exception returns the
            // largest id found so far.
            for (String cate : categories) {
                if ((maxIdItems = pushDBHelper.queryLatestItems(cate, 1, SPushDBHelper.FROM_TYPE_UPLOAD_MAX_ID)) != null
                        && maxIdItems.size() > 0) {
                    maxMessageid = Math.max(maxMessageid, maxIdItems.get(0).id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxMessageid;
    }
}
