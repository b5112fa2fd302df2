/*
 * Handler link that asks NewsUtil for news content with the given context and hands it to the
 * attached news callback.
 */
package com.android.airpush.hanlde;

import android.content.Context;

import com.android.airpush.hanlde.callBack.NewsCallBack;
import com.android.airpush.util.NewsUtil;

/**
 * 新闻
 */
public class NewsNotificationHandle extends BaseNotificationHandle<NewsCallBack> {

    @Override
    void handleForNotification(Context context) {
        NewsUtil.getNewsBean(context, getCallBack());
    }
}
