/*
 * Models one server push entry: an index, a JSON data array and a type. generate parses a reply
 * into items, one per known type that carries an index, and copies the reply's period into a
 * caller's buffer. getAllIndex asks the database for the stored index of each known type, and
 * pushDetailData sends that back to the server. The pushJar type is not in TYPES, so it is neither
 * parsed nor reported.
 */
package com.android.airpush;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushItem {

    public static final String KEY_INDEX = "index_";
    public static final String KEY_DATA = "data";
    public static final String KEY_TYPE = "type";
    public static final String KEY_SHOW = "show";
    public static final String KEY_READ = "read";
    public static final String KEY_DELETE = "deleteStatus";

    /**
     * Shared empty array that getData returns when data is null, so callers never get null. Any
     * change a caller makes to it is seen by every item.
     */
    public static final JSONArray JSON_ARRAY = new JSONArray();
    private static final String TAG = "PushItem";

    public static String TYPE_VIP = "vip";
    public static String TYPE_UPDATE = "update";
    public static String TYPE_OFFICALACTIVITY = "officalActivity";
    public static String TYPE_NEWS = "news";
    public static String TYPE_MESSAGE_TARGET = "target";
    public static String TYPE_MESSAGE_BATCH = "batch";
    public static String TYPE_MESSAGE_SKIP_TARGET = "skipTarget";
    public static String TYPE_MESSAGE_FOR_THIRD_APP = "thirdApp";
    public static String TYPE_MESSAGE_PUSH_JAR = "pushJar";
    public boolean shown = false;

    /**
     * Fixes the order in which types are both parsed and queried.
     */
    private static final String TYPES[] = { TYPE_VIP, TYPE_UPDATE, TYPE_OFFICALACTIVITY, TYPE_NEWS,
            TYPE_MESSAGE_TARGET, TYPE_MESSAGE_BATCH, TYPE_MESSAGE_SKIP_TARGET, TYPE_MESSAGE_FOR_THIRD_APP};
    private int index;
    private JSONArray data;
    private String type;

    /**
     * For each type, reads the KEY_INDEX column of the first row the query returns, giving JSON
     * such as {"vip":12}. Types with no rows are left out, and any exception stops the loop,
     * returning what was gathered so far.
     */
    public static JSONObject getAllIndex(Context context) {
        JSONObject indexJson = new JSONObject();
        try {
            AirPushDBHelper airPushDbMan = AirPushDBHelper.getInstance(context);
            for (String dataType : TYPES) {
                Cursor lCursor = airPushDbMan.queryNotificationItem(dataType);
                if (lCursor != null && lCursor.getCount() > 0) {
                    if (lCursor.moveToFirst()) {
                        long index = lCursor.getLong(lCursor
                                .getColumnIndex(PushItem.KEY_INDEX));
                        indexJson.put(dataType, index);
                    }
                }
                if (lCursor != null) {
                    lCursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "indexJson = " + indexJson);
        return indexJson;
    }

    public PushItem(int index, JSONArray data, String type) {
        this.index = index;
        this.data = data;
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public JSONArray getData() {

        return data == null ? JSON_ARRAY : data;
    }
    public void setData(JSONArray data) {
        this.data = data;
    }

    /**
     * Invalid JSON is caught and yields an empty list with the period buffer untouched. Otherwise
     * the buffer is replaced by the reply's "period" value, or by empty text when that key is
     * missing.
     */
    public static List<PushItem> generate(String dataString, StringBuffer period) {
        List<PushItem> pushItems = new ArrayList<PushItem>();
        JSONObject pushJson = null;
        JSONObject lJsonObject = null;
        try {
            pushJson = new JSONObject(dataString);
            period.delete(0, period.length());
            period.append(pushJson.optString("period"));
            String indexStr;
            for (String type : TYPES) {
                lJsonObject = pushJson.optJSONObject(type);
                if (lJsonObject != null) {
                    indexStr = lJsonObject.optString(KEY_INDEX);
                    if (!TextUtils.isEmpty(indexStr) && indexStr.matches("")) {
                        pushItems.add(new PushItem(Integer.valueOf(indexStr), lJsonObject
                                .optJSONArray(KEY_DATA), type));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pushItems;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the public shown flag, which starts false.
     */
    public boolean getShow() {
        return shown;
    }

}
