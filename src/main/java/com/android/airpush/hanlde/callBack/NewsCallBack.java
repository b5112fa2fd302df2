/*
 * Receives parsed news content and always registers under the news type. A bean whose show flag is
 * 0 has its first entry displayed through the subclass's handle when the period check allows, and
 * then show=1 is stored for the bean's index. simulateClick re-parses a stored PushItem and
 * forwards its first entry to the subclass.
 */
package com.android.airpush.hanlde.callBack;

import android.content.Context;
import android.util.Log;

import com.android.airpush.AirPushDBHelper;
import com.android.airpush.AirPushTiming;
import com.android.airpush.PushItem;
import com.android.airpush.bean.NewsBean;
import com.android.airpush.util.NewsUtil;

import java.util.List;

public abstract class NewsCallBack implements PushCallBack {

    protected static final String TAG = "NewsCallBack";

    protected Context mContext;
    public boolean updateShowOrRead = true;

    public NewsCallBack(Context model) {
        this.mContext = model;
    }

    @Override
    public String getType() {
        // The type is fixed, so two news callbacks in one handler chain share a key and the later
        // one replaces the earlier in PushUser's map.
        return PushItem.TYPE_NEWS;
    }


    public void onSuccessStr(String responseStr) {

    }

    public void onSuccessNewsBean(NewsBean newsBean) {
        Log.d(TAG, "newsBean = " + newsBean);
        // For a null bean or an empty list, nothing is displayed or recorded.
        if (newsBean == null) {
            return;
        }
        List<NewsBean.DataBean> dataList = newsBean.getDataList();
        if (dataList == null || dataList.size() <= 0) {
            return;
        }

        try {
            //只出一条
            if(newsBean.getShow() == 0){
                NewsBean.DataBean dataBean = dataList.get(0);
                //判断该时间段是否需要显示
                boolean newsResult = AirPushTiming.isAdjust(AirPushTiming.getPeriodArray(dataBean.getPeriod()), true, 0L);
                Log.d(TAG, "news result = " + newsResult);
                // The mark is written only after handle finishes without throwing. Any exception
                // in this block is caught and logged, so onSuccessNewsBean never propagates it.
                if (newsResult) {
                    handle(newsBean, dataBean);
                    if (updateShowOrRead) {
                        // Written under the fixed news type, so it pairs with the index of the
                        // bean just handled.
                        AirPushDBHelper.getInstance(mContext).updateShowOrRead(PushItem.TYPE_NEWS, newsBean.getIndex_(), "show", 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
        }
    }


    public void onFailed(String failedInfo) {
        Log.d(TAG, "failedInfo = " + failedInfo);
    }

    public abstract void handle(NewsBean newsBean, NewsBean.DataBean dataBean);

    @Override
    public boolean simulateClick(PushItem item, int width, int height) {
        // The item's data is converted with toString, so it must be non-null or this throws before
        // the null check below.
        NewsBean newsBean = NewsUtil.getNewsBean(this, item.getData().toString(), item.getIndex(), width, height, item.getType());
        if (newsBean == null) {
            return false;
        }
        // Only the first entry is forwarded; an empty or missing list reports false.
        List<NewsBean.DataBean> datas = newsBean.getDataList();
        if (datas != null && !datas.isEmpty()) {
            NewsBean.DataBean dataBean = datas.get(0);
            return simulateClick(newsBean, dataBean);
        } else {
            return false;
        }
    }

    public abstract boolean simulateClick(NewsBean newsBean, NewsBean.DataBean dataBean);
}
