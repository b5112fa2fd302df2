package com.android.airpush.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.android.airpush.AirPushDBHelper;
import com.android.airpush.PushItem;
import com.android.airpush.bean.UpdateBean;
import com.android.airpush.hanlde.callBack.UpdateCallBack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateUtil {

    private static final String TAG = "UpdateUtil";

    /**
     * 获取UpdateBean消息bean
     */
    public static void getUpdateBean(Context context, UpdateCallBack updateCallBack){
        Log.d(TAG, "getUpdateBean start");
        UpdateBean updateBean = null;
        try{
            final Cursor cursor = AirPushDBHelper.getInstance(context).queryNotificationItem(PushItem.TYPE_UPDATE);
            if(cursor != null && cursor.moveToFirst()){//数据库有数据
                do{
                    String data = cursor.getString(cursor.getColumnIndex("data"));
                    updateBean = getUpdateBean(updateCallBack, data
                            , cursor.getInt(cursor.getColumnIndex("index_"))
                            , cursor.getInt(cursor.getColumnIndex("show"))
                            , cursor.getInt(cursor.getColumnIndex("read"))
                            , cursor.getString(cursor.getColumnIndex("type")));
                    if(!TextUtils.isEmpty(data) && updateBean == null){//解析失败，已回调onFailed
                        cursor.close();
                        return;
                    }
                }while (cursor.moveToNext());
            }
            if(cursor != null){
                cursor.close();
            }
            if(updateCallBack != null){
                updateCallBack.onSuccessUpdateBean(updateBean);
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "getUpdateBean exception = " + e.getMessage());
            if(updateCallBack != null){
                updateCallBack.onFailed(e.getMessage());
            }
        }
        Log.d(TAG, "getNewsBean end");
    }

    /**
     * 从缓存数据获取UpdateBean
     */
    public static UpdateBean getUpdateBean(UpdateCallBack updateCallBack, String data, int index, int show, int read, String type){
        Log.d(TAG, "data = " + data + ", index_ = " + index + ", show = " + show + ", read = " + read + ", type = " + type);
        UpdateBean updateBean = null;
        if(!TextUtils.isEmpty(data)){
            updateBean = new UpdateBean();
            updateBean.setIndex_(index);
            updateBean.setShow(show);
            updateBean.setRead(read);
            updateBean.setType(type);
            ArrayList<UpdateBean.DataBean> dataList = new ArrayList<>();
            try{
                JSONArray arr = new JSONArray(data);
                for(int i=0; i<1; i++) {//这次就放一个
                    UpdateBean.DataBean dataBean = new UpdateBean.DataBean();
                    JSONObject jo = arr.getJSONObject(i);
                    dataBean.setPeriod(jo.optString("period"));
                    dataBean.setNetwork(jo.optString("network"));

                    dataBean.setId(Integer.parseInt(jo.optString("id")));
                    dataBean.setUrl(jo.optString("url"));
                    dataBean.setMd5(jo.optString("md5"));
                    dataBean.setVerName(jo.optString("verName"));
                    dataBean.setVerCode(jo.optString("verCode"));
                    dataBean.setSize(jo.optString("size"));
                    UpdateBean.DataBean.MsgBean msgBean = new UpdateBean.DataBean.MsgBean();
                    msgBean.setTitle(jo.optJSONObject("msg").optString("title"));
                    msgBean.setContent(jo.optJSONObject("msg").optString("content"));
                    dataBean.setMsg(msgBean);

                    dataList.add(dataBean);
                }
                updateBean.setDataList(dataList);
            }catch (Exception e){
                Log.d(TAG, "exception = " + e.getMessage());
                e.printStackTrace();
                updateBean = null;
                if(updateCallBack != null){
                    updateCallBack.onFailed(e.getMessage());
                }
            }
        }
        return updateBean;
    }
}
