package com.android.airpush.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.android.airpush.AirPushDBHelper;
import com.android.airpush.PushItem;
import com.android.airpush.bean.ThirdAppBean;
import com.android.airpush.hanlde.callBack.ThirdAppCallBack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThirdAppUtil {

    private static final String TAG = "ThirdAppUtil";

    /**
     * 获取ThirdAppBean消息bean
     */
    public static void getThirdAppBean(Context context, ThirdAppCallBack thirdAppCallBack){
        Log.d(TAG, "getMessageBean start");
        ThirdAppBean thirdAppBean = null;
        try{
            final Cursor cursor = AirPushDBHelper.getInstance(context).queryNotificationItem(PushItem.TYPE_MESSAGE_FOR_THIRD_APP);
            if(cursor != null && cursor.moveToFirst()){//数据库有数据
                do{
                    thirdAppBean = getThirdAppBean(thirdAppCallBack, cursor.getString(cursor.getColumnIndex("data"))
                            , cursor.getInt(cursor.getColumnIndex("index_"))
                            , cursor.getInt(cursor.getColumnIndex("show"))
                            , cursor.getInt(cursor.getColumnIndex("read"))
                            , cursor.getString(cursor.getColumnIndex("type")));
                }while (cursor.moveToNext());
            }
            if(cursor != null){
                cursor.close();
            }
            if(thirdAppCallBack != null){
                thirdAppCallBack.onSuccessNewsBean(thirdAppBean);
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "getMessageBean exception = " + e.getMessage());
            if(thirdAppCallBack != null){
                thirdAppCallBack.onFailed(e.getMessage());
            }
        }
        Log.d(TAG, "getMessageBean end");
    }

    /**
     * 从缓存数据获取ThirdAppBean
     */
    public static ThirdAppBean getThirdAppBean(ThirdAppCallBack thirdAppCallBack, String data, int index, int show, int read, String type){
        Log.d(TAG, "data = " + data + ", index_ = " + index + ", show = " + show + ", read = " + read + ", type = " + type);
        ThirdAppBean thirdAppBean = null;
        if(!TextUtils.isEmpty(data)){
            thirdAppBean = new ThirdAppBean();
            thirdAppBean.setIndex_(index);
            thirdAppBean.setShow(show);
            thirdAppBean.setRead(read);
            thirdAppBean.setType(type);
            ArrayList<ThirdAppBean.DataBean> dataList = new ArrayList<>();
            try{
                JSONArray arr = new JSONArray(data);
                for(int i=0; i<1; i++) {//这次就放一个
                    ThirdAppBean.DataBean dataBean = new ThirdAppBean.DataBean();
                    JSONObject jo = arr.getJSONObject(i);
                    dataBean.setPeriod(jo.optString("period"));
                    dataBean.setNetwork(jo.optString("network"));
                    dataBean.setAppName(jo.optString("appName"));
                    dataBean.setPkgName(jo.optString("pkgName"));
                    String deepLink = jo.optString("deepLink");
                    if(!TextUtils.isEmpty(deepLink)){
                        deepLink = deepLink.trim();
                        dataBean.setDeepLink(deepLink);
                    }

                    dataBean.setId(Integer.parseInt(jo.optString("id")));
                    ThirdAppBean.DataBean.MsgBean msgBean = new ThirdAppBean.DataBean.MsgBean();
                    msgBean.setTitle(jo.optJSONObject("msg").optString("title"));
                    msgBean.setContent(jo.optJSONObject("msg").optString("content"));
                    dataBean.setMsg(msgBean);

                    dataList.add(dataBean);
                }
                thirdAppBean.setDataList(dataList);
            }catch (Exception e){
                Log.d(TAG, "exception = " + e.getMessage());
                e.printStackTrace();
                thirdAppBean = null;
                if(thirdAppCallBack != null){
                    thirdAppCallBack.onFailed(e.getMessage());
                }
            }
        }
        return thirdAppBean;
    }
}
