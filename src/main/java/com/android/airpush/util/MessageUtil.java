/*
 * Loads stored message push rows of a given type from AirPushDBHelper and turns them into a
 * MessageBean for a MessageCallBack. The Context overload walks the cursor and parses each row
 * with the static parser. A row whose non-empty data fails to parse stops the walk, and the parser
 * has already sent onFailed by then. Otherwise the bean from the last row goes to
 * onSuccessNewsBean; it is null when there are no rows or that row's data is empty.
 */
package com.android.airpush.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.android.airpush.AirPushDBHelper;
import com.android.airpush.bean.MessageBean;
import com.android.airpush.hanlde.callBack.MessageCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageUtil {
    private static final String TAG = "MessageUtil";

    public static void getMessageBean(Context context, String type, MessageCallBack messageCallBack) {
        Log.d(TAG, "getMessageBean start");
        try {
            AirPushDBHelper helper = AirPushDBHelper.getInstance(context);
            // Rows come from queryNotificationItem for the given type; their order decides which
            // bean is delivered, because each row replaces the previous result.
            Cursor cursor = helper.queryNotificationItem(type);
            MessageBean messageBean = null;
            if (cursor != null && cursor.moveToFirst()) {
                while (true) {
                    String data = cursor.getString(cursor.getColumnIndex("data"));
                    int index = cursor.getInt(cursor.getColumnIndex("index_"));
                    int show = cursor.getInt(cursor.getColumnIndex("show"));
                    int read = cursor.getInt(cursor.getColumnIndex("read"));
                    String type1 = cursor.getString(cursor.getColumnIndex("type"));
                    // Each row overwrites messageBean, so with rows A then B only B's bean reaches
                    // the callback; a row with empty data leaves null unless a later row parses.
                    messageBean = getMessageBean(messageCallBack, data, index, show, read, type1);
                    // Null with non-empty data means parsing failed; the cursor is closed and the
                    // method returns without calling onSuccessNewsBean, since onFailed was already
                    // sent.
                    if (messageBean == null && !TextUtils.isEmpty(data)) {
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

            // May deliver null, for example when the query returned no rows.
            if (messageCallBack != null) {
                messageCallBack.onSuccessNewsBean(messageBean);
            }

        } catch (Exception e) {
            // Database or cursor column errors are reported through onFailed instead of
            // onSuccessNewsBean.
            e.printStackTrace();
            Log.d(TAG, "getMessageBean exception = " + e.getMessage());
            if (messageCallBack != null) {
                messageCallBack.onFailed(e.getMessage());
            }
        }
        Log.d(TAG, "getMessageBean end");
    }

    /**
     * Returns null for empty data, and also on any parse error after calling onFailed; otherwise a
     * bean that carries the row's index_, show, read and type plus a one-entry data list.
     */
    public static MessageBean getMessageBean(MessageCallBack messageCallBack, String data,
                                           int index, int show, int read, String type) {
        Log.d(TAG, "data = " + data + ", index_ = " + index + ", show = " + show + ", read = " + read + ", type = " + type);
        MessageBean messageBean = null;
        if (!TextUtils.isEmpty(data)) {
            messageBean = new MessageBean();
            messageBean.setIndex_(index);
            messageBean.setShow(show);
            messageBean.setRead(read);
            messageBean.setType(type);
            List<MessageBean.DataBean> dataBeanList = new ArrayList<>();
            try {
                // The data must be a JSON array; only its first object is read and any further
                // elements are ignored.
                JSONArray jsonArray = new JSONArray(data);

                MessageBean.DataBean dataBean = new MessageBean.DataBean();
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                dataBean.setPeriod(jsonObject.optString("period"));
                dataBean.setNetwork(jsonObject.optString("network"));
                // The id is read as a string and then parsed: "12" gives 12, while a missing or
                // non-numeric id throws NumberFormatException, which lands in the catch below.
                dataBean.setId(Integer.parseInt(jsonObject.optString("id")));
                MessageBean.DataBean.MsgBean msgBean = new MessageBean.DataBean.MsgBean();
                // A missing msg object makes optJSONObject return null and the chained call throw,
                // which fails the whole row.
                msgBean.setTitle(jsonObject.optJSONObject("msg").optString("title"));
                msgBean.setContent(jsonObject.optJSONObject("msg").optString("content"));
                msgBean.setTail(jsonObject.optJSONObject("msg").optString("tail"));
                dataBean.setMsg(msgBean);
                dataBeanList.add(dataBean);
                messageBean.setDataList(dataBeanList);
            } catch (Exception e) {
                Log.d(TAG, "exception = " + e.getMessage());
                e.printStackTrace();
                messageBean = null;
                if (messageCallBack != null) {
                    messageCallBack.onFailed(e.getMessage());
                }
            }
        }
        return messageBean;
    }

}
