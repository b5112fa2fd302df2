package com.android.airpush.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.android.airpush.AirPushDBHelper;
import com.android.airpush.PushItem;
import com.android.airpush.bean.SkipTargetBean;
import com.android.airpush.hanlde.callBack.SkipTicketCallBack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkipTargetUtil {

    private static final String TAG = "SkipTargetUtil";

    /**
     * 获取SkipTarget消息bean
     */
    public static void getSkipTargetBean(Context context, SkipTicketCallBack skipTicketCallBack){
        Log.d(TAG, "getMessageBean start");
        SkipTargetBean skipTargetBean = null;
        try{
            final Cursor cursor = AirPushDBHelper.getInstance(context).queryNotificationItem(PushItem.TYPE_MESSAGE_SKIP_TARGET);
            if(cursor != null && cursor.moveToFirst()){//数据库有数据
                do{
                    skipTargetBean = getSkipTargetBean(skipTicketCallBack, cursor.getString(cursor.getColumnIndex("data"))
                            , cursor.getInt(cursor.getColumnIndex("index_"))
                            , cursor.getInt(cursor.getColumnIndex("show"))
                            , cursor.getInt(cursor.getColumnIndex("read"))
                            , cursor.getString(cursor.getColumnIndex("type")));
                }while (cursor.moveToNext());
            }
            if(cursor != null){
                cursor.close();
            }
            if(skipTicketCallBack != null){
                skipTicketCallBack.onSuccessNewsBean(skipTargetBean);
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "getMessageBean exception = " + e.getMessage());
            if(skipTicketCallBack != null){
                skipTicketCallBack.onFailed(e.getMessage());
            }
        }
        Log.d(TAG, "getMessageBean end");
    }

    /**
     * 从缓存数据获取SkipTargetBean
     */
    public static SkipTargetBean getSkipTargetBean(SkipTicketCallBack skipTicketCallBack, String data, int index, int show, int read, String type){
        Log.d(TAG, "data = " + data + ", index_ = " + index + ", show = " + show + ", read = " + read + ", type = " + type);
        SkipTargetBean skipTargetBean = null;
        if(!TextUtils.isEmpty(data)){
            skipTargetBean = new SkipTargetBean();
            skipTargetBean.setIndex_(index);
            skipTargetBean.setShow(show);
            skipTargetBean.setRead(read);
            skipTargetBean.setType(type);
            ArrayList<SkipTargetBean.DataBean> dataList = new ArrayList<>();
            try{
                JSONArray arr = new JSONArray(data);
                for(int i=0; i<1; i++){//这次就放一个
                    SkipTargetBean.DataBean dataBean = new SkipTargetBean.DataBean();
                    JSONObject jo = arr.getJSONObject(i);
                    dataBean.setRaw(jo);
                    dataBean.setPeriod(jo.optString("period"));
                    dataBean.setNetwork(jo.optString("network"));
                    dataBean.setTargetActivity(jo.optString("targetActivity"));

                    dataBean.setId(Integer.parseInt(jo.optString("id")));
                    SkipTargetBean.DataBean.MsgBean msgBean = new SkipTargetBean.DataBean.MsgBean();
                    msgBean.setTitle(jo.optJSONObject("msg").optString("title"));
                    msgBean.setContent(jo.optJSONObject("msg").optString("content"));
                    dataBean.setMsg(msgBean);

                    dataList.add(dataBean);
                }
                skipTargetBean.setDataList(dataList);
            }catch (Exception e){
                Log.d(TAG, "exception = " + e.getMessage());
                e.printStackTrace();
                skipTargetBean = null;
                if(skipTicketCallBack != null){
                    skipTicketCallBack.onFailed(e.getMessage());
                }
            }
        }
        return skipTargetBean;
    }
}
