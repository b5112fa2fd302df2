/*
 * Receives parsed message content. onSuccessNewsBean displays at most the first entry of a bean
 * whose show flag is 0, only when that entry's period check passes, and then records show as 1 in
 * the database. Subclasses do the actual display in handle and the click action in the
 * two-argument simulateClick. The PushItem overload re-parses a stored item into a bean and
 * forwards its first entry. Unlike the other callbacks, the type key comes from the constructor.
 */
package com.android.airpush.hanlde.callBack;

import android.content.Context;
import android.util.Log;

import com.android.airpush.AirPushDBHelper;
import com.android.airpush.AirPushTiming;
import com.android.airpush.PushItem;
import com.android.airpush.bean.MessageBean;
import com.android.airpush.util.MessageUtil;

import java.util.List;

public abstract class MessageCallBack implements PushCallBack {

    private static final String TAG = "MessageCallBack";

    /**
     * Used both as the key PushUser registers this callback under and as the type written with the
     * show flag.
     */
    protected String type;

    public Context mContext;
    /**
     * Subclasses can set this false so an item is displayed without show=1 being written to the
     * database.
     */
    public boolean updateShowOrRead = true;

    public MessageCallBack(Context model, String type) {
        this.mContext = model;
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }


    public void onSuccessStr(String responseStr) {

    }

    public void onSuccessNewsBean(MessageBean messageBean) {
        Log.d(TAG, "messageBean = " + messageBean);
        // A null bean or an empty entry list returns before the try block, so handle is never
        // called for them.
        if (messageBean == null) {
            return;
        }
        List<MessageBean.DataBean> dataList = messageBean.getDataList();
        if (dataList == null || dataList.size() <= 0) {
            return;
        }

        try {
            //只出一条
            if (messageBean.getShow() == 0) {
                // Only index 0 is used; the size check above guarantees it exists. A bean whose
                // show is already non-zero is skipped entirely.
                MessageBean.DataBean dataBean = dataList.get(0);
                //判断该时间段是否需要显示
                boolean messageResult = AirPushTiming.isAdjust(AirPushTiming.getPeriodArray(dataBean.getPeriod()), true, 0L);
                Log.d(TAG, "message result = " + messageResult);
                // The show flag is written only after handle returns normally; if handle throws,
                // the catch below logs and nothing is written.
                if (messageResult) {
                    handle(messageBean, dataBean);
                    if (updateShowOrRead) {
                        updateShowOrRead(messageBean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
        }
    }

    private void updateShowOrRead(MessageBean messageBean) {
        // Sets the show column to 1 for this callback's type and the bean's server index.
        AirPushDBHelper.getInstance(mContext).updateShowOrRead(type, messageBean.getIndex_(), "show", 1);
    }

    public void onFailed(String failedInfo) {
        Log.d(TAG, "failedInfo = " + failedInfo);

    }

    public abstract void handle(MessageBean messageBean, MessageBean.DataBean dataBean);

    @Override
    public boolean simulateClick(PushItem item, int width, int height) {
        // Rebuilds the bean from the item's data string, index and type, passing width and height
        // through to the parser. The item's data must be non-null, because toString is called on
        // it before any check.
        MessageBean messageBean = MessageUtil.getMessageBean(this, item.getData().toString(), item.getIndex(), width, height, item.getType());
        // A null bean or empty list reports false without calling the subclass.
        if (messageBean == null) {
            return false;
        }
        List<MessageBean.DataBean> datas = messageBean.getDataList();
        if (datas != null && !datas.isEmpty()) {
            MessageBean.DataBean dataBean = datas.get(0);
            return simulateClick(messageBean, dataBean);
        } else {
            return false;
        }
    }

    public abstract boolean simulateClick(MessageBean messageBean, MessageBean.DataBean dataBean);
}
