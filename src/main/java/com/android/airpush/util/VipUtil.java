package com.android.airpush.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.android.airpush.AirPushDBHelper;
import com.android.airpush.PushItem;
import com.android.airpush.bean.VipBean;
import com.android.airpush.hanlde.callBack.VipCallBack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipUtil {

    private static final String TAG = "VipUtil";

    /**
     * 获取VipBean消息bean
     */
    public static void getVipBean(final Context context, final VipCallBack vipCallBack) {
        Log.d(TAG, "getVipBean start");
                Log.d(TAG, "thread start");
                VipBean vipBean = null;
                try {
                    final Cursor cursor = AirPushDBHelper.getInstance(context).queryNotificationItem(PushItem.TYPE_VIP);
                    if (cursor != null && cursor.moveToFirst()) {//数据库有数据
                        do {
                            String data = cursor.getString(cursor.getColumnIndex("data"));
                            vipBean = getVipBean(vipCallBack, data
                                    , cursor.getInt(cursor.getColumnIndex("index_"))
                                    , cursor.getInt(cursor.getColumnIndex("show"))
                                    , cursor.getInt(cursor.getColumnIndex("read"))
                                    , cursor.getString(cursor.getColumnIndex("type")));
                            if (vipBean == null && !TextUtils.isEmpty(data)) {
                                cursor.close();
                                Log.d(TAG, "getVipBean end");
                                return;
                            }
                        } while (cursor.moveToNext());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (vipCallBack != null) {
                        vipCallBack.onSuccessVipBean(vipBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "getVipBean exception = " + e.getMessage());
                    if (vipCallBack != null) {
                        vipCallBack.onFailed(e.getMessage());
                    }
                }
        Log.d(TAG, "getVipBean end");
    }

    /**
     * 从缓存数据获取VipBean
     */
    public static VipBean getVipBean(VipCallBack vipCallBack, String data, int index, int show, int read, String type){
        Log.d(TAG, "data = " + data + ", index_ = " + index + ", show = " + show + ", read = " + read + ", type = " + type);
        VipBean vipBean = null;
        if(!TextUtils.isEmpty(data)){
            vipBean = new VipBean();
            vipBean.setIndex_(index);
            vipBean.setShow(show);
            vipBean.setRead(read);
            vipBean.setType(type);
            ArrayList<VipBean.DataBean> dataList = new ArrayList<>();
            try{
                JSONArray arr = new JSONArray(data);
                for(int i=0; i<1; i++){//这次就放一个
                    VipBean.DataBean dataBean = new VipBean.DataBean();
                    JSONObject jo = arr.getJSONObject(i);
                    dataBean.setMemberShipDue(jo.optString("memberShipDue"));
                    dataBean.setPeriod(jo.optString("period"));
                    dataBean.setNetwork(jo.optString("network"));

                    dataBean.setId(Integer.parseInt(jo.optString("id")));
                    VipBean.DataBean.MsgBean msgBean = new VipBean.DataBean.MsgBean();
                    msgBean.setTitle(jo.optJSONObject("msg").optString("title"));
                    msgBean.setContent(jo.optJSONObject("msg").optString("content"));
                    dataBean.setMsg(msgBean);

                    dataList.add(dataBean);
                }
                vipBean.setDataList(dataList);
            }catch (Exception e){
                Log.d(TAG, "exception = " + e.getMessage());
                e.printStackTrace();
                vipBean = null;
                if(vipCallBack != null){
                    vipCallBack.onFailed(e.getMessage());
                }
            }
        }
        return vipBean;
    }
}
