/*
 * Reads stored news push rows of type PushItem.TYPE_NEWS from AirPushDBHelper and builds a
 * NewsBean for a NewsCallBack. The Context overload walks the cursor and parses each row with the
 * static parser. If a row with non-empty data fails to parse, the walk stops and only the parser's
 * onFailed reaches the callback. Otherwise the last row's bean, possibly null, goes to
 * onSuccessNewsBean. Unlike the message parser, this one also keeps the entry's url.
 */
package com.android.airpush.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.android.airpush.AirPushDBHelper;
import com.android.airpush.PushItem;
import com.android.airpush.bean.NewsBean;
import com.android.airpush.hanlde.callBack.NewsCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsUtil {

    private static final String TAG = "NewsUtil";

    public static void getNewsBean(Context context, NewsCallBack newsCallBack){
        Log.d(TAG, "getNesBean start");
        try {
            AirPushDBHelper helper = AirPushDBHelper.getInstance(context);
            // Each row replaces the previous result, so only the last row's bean is delivered.
            Cursor cursor = helper.queryNotificationItem(PushItem.TYPE_NEWS);
            NewsBean newsBean = null;
            if (cursor != null && cursor.moveToFirst()) {
                while (true) {
                    String data = cursor.getString(cursor.getColumnIndex("data"));
                    int index = cursor.getInt(cursor.getColumnIndex("index_"));
                    int show = cursor.getInt(cursor.getColumnIndex("show"));
                    int read = cursor.getInt(cursor.getColumnIndex("read"));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    newsBean = getNewsBean(newsCallBack, data, index, show, read, type);
                    // Non-empty data failed to parse: the parser already sent onFailed, so the
                    // method returns without a success call.
                    if (newsBean == null && !TextUtils.isEmpty(data)) {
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
            // Null is delivered when there were no rows or the last row had empty data.
            if (newsCallBack != null) {
                newsCallBack.onSuccessNewsBean(newsBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getNewsBean exception = " + e.getMessage());
            if (newsCallBack != null) {
                newsCallBack.onFailed(e.getMessage());
            }
        }
        Log.d(TAG, "getNewsBean end");
    }

    /**
     * Returns null for empty data, and also on a parse error after calling onFailed; otherwise a
     * bean whose data list holds one entry built from the first array element.
     */
    public static NewsBean getNewsBean(NewsCallBack newsCallBack, String data,
                                             int index, int show, int read, String type) {
        Log.d(TAG, "data = " + data + ", index_ = " + index + ", show = " + show + ", read = " + read + ", type = " + type);
        NewsBean updateBean = null;
        if (!TextUtils.isEmpty(data)) {
            updateBean = new NewsBean();
            updateBean.setIndex_(index);
            updateBean.setShow(show);
            updateBean.setRead(read);
            updateBean.setType(type);
            List<NewsBean.DataBean> dataBeanList = new ArrayList<>();
            try {
                JSONArray newsJSONArray = new JSONArray(data);

                NewsBean.DataBean newsDataBean = new NewsBean.DataBean();
                // Only element 0 is read; an empty array throws and fails the row.
                JSONObject newsJSONObject = newsJSONArray.getJSONObject(0);
                newsDataBean.setPeriod(newsJSONObject.optString("period"));
                newsDataBean.setNetwork(newsJSONObject.optString("network"));
                // The id arrives as a string: "7" parses to 7, while a missing key yields "" and a
                // NumberFormatException.
                newsDataBean.setId(Integer.parseInt(newsJSONObject.optString("id")));
                newsDataBean.setUrl(newsJSONObject.optString("url"));
                NewsBean.DataBean.MsgBean msgBean = new NewsBean.DataBean.MsgBean();
                // The msg object must be present; without it the chained optString call throws and
                // the row fails.
                msgBean.setTitle(newsJSONObject.optJSONObject("msg").optString("title"));
                msgBean.setContent(newsJSONObject.optJSONObject("msg").optString("content"));
                newsDataBean.setMsg(msgBean);
                dataBeanList.add(newsDataBean);
                updateBean.setDataList(dataBeanList);
            } catch (Exception e) {
                Log.d(TAG, "exception = " + e.getMessage());
                e.printStackTrace();
                if (newsCallBack != null) {
                    newsCallBack.onFailed(e.getMessage());
                }
                // Returns here instead of falling through, so a partly filled bean never reaches
                // the caller.
                return null;
            }
        }
        return updateBean;
    }
}
