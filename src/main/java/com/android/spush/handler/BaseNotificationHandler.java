package com.android.spush.handler;

import android.content.Context;

import com.android.spush.PushItem;
import com.android.spush.SPushDBHelper;

import java.util.List;

/**
 * Announces the stored push items of one category: each newest item not yet shown is handed to
 * pushNotification once and then marked shown. simulateClick acts as a click on an item.
 */
public abstract class BaseNotificationHandler {

    private static final int LATEST_ITEMS = 10;

    protected Context context;
    protected String category;

    public BaseNotificationHandler(Context context, String category) {
        this.context = context;
        this.category = category;
    }

    public void notification() {
        SPushDBHelper db = SPushDBHelper.getInstance(context);
        List<PushItem> items = db.queryLatestItems(category, LATEST_ITEMS, SPushDBHelper.FROM_TYPE_NOTIFY);
        if (items == null) {
            return;
        }
        for (PushItem item : items) {
            if (item.shown == 0) {
                pushNotification(item);
                db.setItemShown(category, item.id);
            }
        }
    }

    public abstract void pushNotification(PushItem pushItem);

    public abstract boolean simulateClick(PushItem pushItem);
}
