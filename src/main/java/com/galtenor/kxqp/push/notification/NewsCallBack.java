/*
 * Handles news pushes. getIntent builds an intent that opens AliWebViewActivity with the item's
 * url, or MainActivity when the url is empty. handle shows that intent as a notification under the
 * news type. simulateClick launches it directly, logs a failed launch and records the click id.
 * onFailed only logs the message.
 */
package com.galtenor.kxqp.push.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.airpush.PushItem;
import com.android.airpush.bean.NewsBean;
import com.galtenor.kxqp.push.NotificationManagerUtil;
import com.galtenor.kxqp.push.ui.AliWebViewActivity;
import com.galtenor.kxqp.ui.MainActivity;

public class NewsCallBack extends com.android.airpush.hanlde.callBack.NewsCallBack {

    private static final String TAG = "NewsCallBack";

    public NewsCallBack(Context context) {
        super(context);
    }

    @Override
    public void handle(NewsBean bean, NewsBean.DataBean child) {
        Intent intent = getIntent(bean,child);
        NotificationManagerUtil.createNotification(mContext, PushItem.TYPE_NEWS, child.getMsg().getTitle(),
                child.getMsg().getContent(), intent, child.getId(), false);
    }

    @Override
    public boolean simulateClick(NewsBean bean, NewsBean.DataBean child) {
        Intent intent = getIntent(bean,child);
        try {
            // addFlags adds NEW_TASK without clearing other flags; a non-Activity context needs it
            // to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "simulateClick: " + e);
        }
        NotificationStatistics.handle(mContext, intent);
        // Returns true even when startActivity threw.
        return true;
    }

    @Override
    public void onFailed(String message) {
        Log.d(TAG, "failedInfo = " + message);
    }

    private Intent getIntent(NewsBean bean, NewsBean.DataBean child) {
        Intent intent = new Intent();
        intent.putExtra("notification", PushItem.TYPE_NEWS);
        int index = bean.getIndex_();
        Log.d(TAG,"index_ = " + index);
        intent.putExtra("index", index);
        String url = child.getUrl();
        // TextUtils.isEmpty treats null and "" alike, so both fall back to MainActivity with no
        // click_url extra.
        if(!TextUtils.isEmpty(url)) {
            intent.setComponent(new ComponentName(mContext.getPackageName(),
                    AliWebViewActivity.class.getName()));
            intent.putExtra("click_url", url);
        }else {
            intent.setComponent(new ComponentName(mContext.getPackageName(),
                    MainActivity.class.getName()));
        }
        // NotificationStatistics.handle reads this id back; without it the default -1 is read and
        // nothing is logged.
        intent.putExtra(NotificationStatistics.NOTIFICATION_ID, child.getId());
        return intent;
    }
}
