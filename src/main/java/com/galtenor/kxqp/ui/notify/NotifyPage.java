/*
 * Shows the message page for notifications, using NotifyMessageAdapter for rows and keeping only
 * items that pass the base filter and have subType 5.
 */
package com.galtenor.kxqp.ui.notify;

import android.content.Context;

import com.android.spush.PushItem;
import com.galtenor.kxqp.ui.common.adapter.BaseListAdapter;
import com.galtenor.kxqp.ui.common.page.BaseMessagePage;

public class NotifyPage extends BaseMessagePage {

    @Override
    protected String getPageName() {
        return "notify";
    }

    @Override
    protected BaseListAdapter<PushItem> createAdapter(Context context) {
        return new NotifyMessageAdapter(context);
    }

    @Override
    protected boolean filterItem(PushItem item) {
        return super.filterItem(item) && item.subType == 5;
    }
}
