package com.android.spush.control;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.spush.PushItem;
import com.android.spush.SPushDBHelper;
import com.android.spush.SPushMustData;
import com.android.spush.SPushPreferences;
import com.android.spush.SPushService;
import com.android.spush.SPushUtils;
import com.android.spush.handler.BaseNotificationHandler;
import com.google.gson.Gson;

/**
 * The push module as its host service uses it: the host forwards its lifecycle and the intents
 * addressed to it (see SPushUtils), and this pulls, stores, announces and opens push items.
 */
public class PushUser {

    /** Action suffix of a click on a push notification; the item travels as JSON in EXTRA_ITEM. */
    public static final String ACTION_PUSH_CLICK = ".action_push_click";
    public static final String EXTRA_ITEM = "pushItem";

    protected Context mContext;
    protected SPushService mSPushService;
    protected BaseNotificationHandler baseHandle;

    /** Time of the last pull started by PULL_INFO_ALARM; 0 lets the first alarm pull. */
    protected long lastPullInfoTime;

    public void onCreate(Context context, SPushMustData mustData) {
        mContext = context;
        mSPushService = new SPushService(context, mustData);
    }

    public void setHandle(BaseNotificationHandler handle) {
        baseHandle = handle;
    }

    public void start(Intent intent, int startId) {
        mSPushService.onStart(intent, startId);
    }

    /**
     * Returns whether the action was one of the push module's; an empty action falls back to the
     * intent's own.
     */
    public boolean handle(Intent intent, String action) {
        if (TextUtils.isEmpty(action)) {
            action = intent.getAction();
        }
        if (action == null) {
            return false;
        }
        String pkg = mContext.getPackageName();
        if (action.equals(pkg + SPushUtils.ACTION_PUSH_PULL_INFO_ALARM)) {
            // At most one pull in each interval; a clock moved back also pulls.
            if (SPushService.ENABLE && Math.abs(System.currentTimeMillis() - lastPullInfoTime) > SPushService.PUll_INTERVAL) {
                lastPullInfoTime = System.currentTimeMillis();
                mSPushService.pullDetailData();
            }
        } else if (action.equals(pkg + SPushUtils.ACTION_PUSH_PULL_INFO_FORCE)) {
            if (SPushService.ENABLE) {
                lastPullInfoTime = System.currentTimeMillis();
                mSPushService.pullDetailData();
            }
        } else if (action.equals(pkg + SPushUtils.ACTION_PUSH_RESET_TIME_ALARM)) {
            if (SPushService.ENABLE) {
                mSPushService.resetPushAlarm();
                SPushPreferences.setLastResetAlarmTimek(mContext);
                handlePushInfo();
                // Pulls when the last pull is an interval away, in either direction.
                if (Math.abs(System.currentTimeMillis() - SPushPreferences.getSPushTimeTick(mContext)) >= SPushService.PUll_INTERVAL) {
                    mSPushService.pullDetailData();
                }
            }
        } else if (action.equals(pkg + SPushUtils.ACTION_PUSH_SAVE_DB_OVER_ALARM)) {
            handlePushInfo();
        } else if (action.equals(pkg + ACTION_PUSH_CLICK)) {
            PushItem item = new Gson().fromJson(intent.getStringExtra(EXTRA_ITEM), PushItem.class);
            if (item != null) {
                SPushDBHelper.getInstance(mContext).setItemRead(item.category, item.id);
                onPushClick(mContext, item);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * A click on a push notification: by default the notification handler acts on it.
     */
    public void onPushClick(Context context, PushItem item) {
        if (baseHandle != null) {
            baseHandle.simulateClick(item);
        }
    }

    /**
     * Announces the stored items that were not shown yet, away from the caller's thread.
     */
    private void handlePushInfo() {
        if (SPushService.ENABLE && baseHandle != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    baseHandle.notification();
                }
            }).start();
        }
    }

    public void onDestroy() {
        if (mSPushService != null) {
            mSPushService.onDestroy();
            mSPushService = null;
        }
    }
}
