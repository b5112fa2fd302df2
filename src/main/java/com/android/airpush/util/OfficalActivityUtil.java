/*
 * Reads stored official-activity push rows of type PushItem.TYPE_OFFICALACTIVITY from
 * AirPushDBHelper and builds an ActivityBean for an OfficalActivityCallBack. The Context overload
 * walks the cursor and parses each row with the static overload. A failed parse of non-empty data
 * ends the walk, and the parser has already reported onFailed. Otherwise the last row's bean, or
 * null, goes to onSuccessOfficalActivityBean, and any exception that callback throws is caught
 * here so it does not become an onFailed call. Besides the fields the news parser reads, this
 * parser also keeps targetActivity.
 */
package com.android.airpush.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.android.airpush.AirPushDBHelper;
import com.android.airpush.PushItem;
import com.android.airpush.bean.ActivityBean;
import com.android.airpush.hanlde.callBack.OfficalActivityCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficalActivityUtil {

    private static final String TAG = "OfficalActivityUtil";
    public static void getActivityBean(Context context, OfficalActivityCallBack officalActivityCallBack) {
        Log.d(TAG, "getActivityBean start");
        try {
            AirPushDBHelper helper = AirPushDBHelper.getInstance(context);
            // Each row replaces the previous value of activityBeans, so only the last row's bean
            // is delivered.
            Cursor cursor = helper.queryNotificationItem(PushItem.TYPE_OFFICALACTIVITY);
            ActivityBean activityBeans = null;
            if (cursor != null && cursor.moveToFirst()) {
                while (true) {
                    String data = cursor.getString(cursor.getColumnIndex("data"));
                    int index = cursor.getInt(cursor.getColumnIndex("index_"));
                    int show = cursor.getInt(cursor.getColumnIndex("show"));
                    int read = cursor.getInt(cursor.getColumnIndex("read"));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    activityBeans = getActivityBean(officalActivityCallBack, data, index, show, read, type);
                    // Non-empty data failed to parse: the cursor is closed and no success call is
                    // made, since onFailed was already sent.
                    if (activityBeans == null && !TextUtils.isEmpty(data)) {
                        cursor.close();
                        return;
                    }
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            if (officalActivityCallBack != null) {
                // A throw from the callback is only printed; without this inner catch, the outer
                // catch would report onFailed right after the success call.
                try {
                    officalActivityCallBack.onSuccessOfficalActivityBean(activityBeans);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            // Query or cursor column errors are reported through onFailed.
            e.printStackTrace();
            Log.d(TAG, "getActivityBean = " + e.getMessage());
            if (officalActivityCallBack != null) {
                officalActivityCallBack.onFailed(e.getMessage());
            }
        }
        Log.d(TAG, "getActivityBean end");
    }



    /**
     * Returns null for empty data. On a parse error it calls onFailed and returns null through the
     * reset below; otherwise it returns one DataBean built from the first array element.
     */
    public static ActivityBean getActivityBean(OfficalActivityCallBack officalActivityCallBack, String data,
                                               int index, int show, int read, String type) {
        Log.d(TAG, "data = " + data + ", index_ = " + index + ", show = " + show + ", read = " + read + ", type = " + type);
        ActivityBean activityBean = null;
        if (!TextUtils.isEmpty(data)) {
            activityBean = new ActivityBean();
            activityBean.setIndex_(index);
            activityBean.setShow(show);
            activityBean.setRead(read);
            activityBean.setType(type);

            List<ActivityBean.DataBean> dataBeanList = new ArrayList<>();
            try {
                // The data must be a JSON array whose first element is an object; later elements
                // are ignored.
                JSONArray newsJSONArray = new JSONArray(data);

                ActivityBean.DataBean newsDataBean = new ActivityBean.DataBean();
                JSONObject newsJSONObject = newsJSONArray.getJSONObject(0);
                newsDataBean.setPeriod(newsJSONObject.optString("period"));
                newsDataBean.setNetwork(newsJSONObject.optString("network"));
                // The id string is parsed as an int: "15" gives 15, while a missing or non-numeric
                // id throws and fails the row.
                newsDataBean.setId(Integer.parseInt(newsJSONObject.optString("id")));
                newsDataBean.setUrl(newsJSONObject.optString("url"));
                // targetActivity is read with optString, so a missing key gives an empty string
                // rather than an error.
                newsDataBean.setTargetActivity(newsJSONObject.optString("targetActivity"));
                ActivityBean.DataBean.MsgBean msgBean = new ActivityBean.DataBean.MsgBean();
                // Unlike the optional fields, msg must exist: a missing msg makes optJSONObject
                // return null and the next call throw.
                msgBean.setTitle(newsJSONObject.optJSONObject("msg").optString("title"));
                msgBean.setContent(newsJSONObject.optJSONObject("msg").optString("content"));
                newsDataBean.setMsg(msgBean);

                dataBeanList.add(newsDataBean);
                activityBean.setDataList(dataBeanList);

            } catch (Exception e) {
                Log.d(TAG, "exception = " + e.getMessage());
                e.printStackTrace();
                // Resetting to null discards the partly filled bean, so callers only ever see
                // fully parsed results.
                activityBean = null;
                if (officalActivityCallBack != null) {
                    officalActivityCallBack.onFailed(e.getMessage());
                }
            }
        }

        return activityBean;
    }


}
