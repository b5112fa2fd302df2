/*
 * Runs a push-message cycle on top of a service helper. The constructor sets the host class name,
 * creates a Handler and registers a network-state listener. onStart posts one shake-hand message
 * per instance, which re-arms a fifteen-minute alarm aimed at the host service. pullDetailData
 * fetches push items on a new thread and passes them to savePushItemsToDb, which stores them,
 * sends broadcasts and starts the host's save-done action; mockPushDetailData feeds a given string
 * through the same save path. onDestroy unregisters the listener and drops pending handler
 * messages.
 */
package com.android.spush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.airpush.FakeServiceHelper;

import java.util.List;

import app.info.DeviceInfo;

public class SPushService extends FakeServiceHelper {

	/**
	 * 1800000 ms is 30 minutes.
	 */
	public static final int PUll_INTERVAL = 1800000;
	public static final int PUll_INTERVAL_FORCE = 0;

    public static final String ACTION_ALL_DATA_READ = ".allDataRead";
    /**
     * 有新的推送消息广播
     */
    public static final String ACTION_NEW_PUSH_MSG = ".hasNewPushMsg";
    /**
     * 有新的圈务推送消息广播(非运营消息)
     */
    public static final String ACTION_NEW_CIRCLE_PUSH_MSG = ".hasNewCirclePush";


	public static final int MSG_REQUEST_PUSH_SHAKE_HAND = 1;
	public static final int MSG_REQUEST_PUSH_DETAIL = 2;
	public static final int MSG_REQUEST_PUSH_SAVE_TO_DB = 3;
	public static boolean DEBUG;
	public static boolean ENABLE = true;
	
	private boolean first = true;

	final static String TAG = "SPushService";

	private Context mContext;

    private SPushMustData mSPushMustData;
    
    public SPushService(Context context, SPushMustData SPushMustData) {
    	super(context);
    	this.mSPushMustData = SPushMustData;
		// Set before any alarm or service intent is built, because resetPushAlarm and
		// SPushUtils.startDbOver both target this class name.
		SPushUtils.setHostClassName(mSPushMustData.getHostClassName(context));
        mContext = context;
		if(DEBUG){
			Log.e(TAG, "onCreate###");
		}
        // The no-argument Handler binds to the Looper of the constructing thread, so construction
        // needs a thread that has one.
        mServiceHandler = new ServiceHandler();
		
        NetworkStateReceiverHelper.registerNwkStateListener(mContext);
	}

    private ServiceHandler mServiceHandler;

	/**
	 * Only the shake-hand message does work; the detail and save messages just log when DEBUG is
	 * on.
	 */
	public final class ServiceHandler extends Handler {
		private ServiceHandler() {}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REQUEST_PUSH_SHAKE_HAND:
				if (DEBUG) {
					Log.e(TAG, "MSG_REQUEST_PUSH_SHAKE_HAND");
				}
	            handleCheckerShakeHandRequest();
				break;

			case MSG_REQUEST_PUSH_DETAIL:
                if (DEBUG) {
                    Log.e(TAG, "MSG_REQUEST_PUSH_DETAIL");
                }
				break;

			case MSG_REQUEST_PUSH_SAVE_TO_DB:
				if (DEBUG) {
		            Log.e(TAG, "MSG_REQUEST_PUSH_SAVE_TO_DB");
		        }
				break;

			default:
				break;
			}
		}
	}

	private void handleCheckerShakeHandRequest() {
		resetPushAlarm();
	}
	
	/**
	 * Runs on the worker thread when called from pullDetailData. A null or empty list only re-arms
	 * the alarm and broadcasts nothing.
	 */
	private void savePushItemsToDb(List<PushItem> beans) {
        if(beans == null || beans.size() == 0) {
            resetPushAlarm();
        } else {
            for(PushItem msg : beans){
                SPushDBHelper.getInstance(mContext).writeItemToDb(msg);
            }
			// An item counts as circle push when remark.uniqueKey is non-empty. For example, 3
			// items with 1 keyed give a count of 1, so both broadcasts go out.
			int circlePushMsgCount = 0;
			for(PushItem msg : beans){
				if(msg.remark != null && !TextUtils.isEmpty(msg.remark.uniqueKey)) {
					circlePushMsgCount++;
				}
			}
			if(beans.size() > circlePushMsgCount) {
				sendBroadcast(new Intent(getPackageName()+ACTION_NEW_PUSH_MSG));
			}
			if(circlePushMsgCount > 0) {
				sendBroadcast(new Intent(getPackageName()+ACTION_NEW_CIRCLE_PUSH_MSG));
			}
			SPushUtils.startDbOver(mContext);
        }
	}
	
	public void onStart(Intent intent, int startId) {
		{
				// once is per instance, so a new SPushService schedules the shake-hand again.
				if(once) {
					//代表app启动，就更新计时器
					once = false;
					scheduleLocalMsg(mContext, MSG_REQUEST_PUSH_SHAKE_HAND, 0);
				}
        }
	}

	private boolean once = true;

	public boolean isFirst() {
		return first;
	}

	public void mockPushDetailData(String result) {
		if (result != null) {
			new StringBuilder().append("mockPushDetailData result = ").append(result);
			List<PushItem> beans;
			beans = SPushRepository.INSTANCE().mockPushItems(result);
			savePushItemsToDb(beans);
		}
    }
	
	public void onDestroy() { 
		if(DEBUG){
			Log.e(TAG, "onDestroy###");
        }
		NetworkStateReceiverHelper.unregisterNwkStateListener(mContext);
		mServiceHandler.removeCallbacksAndMessages(null);
	}

	@SuppressWarnings({"unchecked", "ConstantConditions"})
	public void pullDetailData() {
        if(!DeviceInfo.isActiveNetworkConnected(mContext)){
            return;
        }
        if(DEBUG) {
        	Toast.makeText(mContext, "pullDetailData", Toast.LENGTH_SHORT).show();
        }
        // Stamped before the fetch starts, so it is updated even when the fetch returns nothing.
        SPushPreferences.setLastPushTimeTick(mContext);
		Runnable task = new Runnable() {
			@Override
			public void run() {
			    List<PushItem> beans;
			    beans = SPushRepository.INSTANCE().queryPushItemFromServer(mContext, mSPushMustData);

                new StringBuilder().append("item count: ").append(beans == null? 0 : beans.size());
				savePushItemsToDb(beans);
			}
		};
		new Thread(task).start();
	}
	public void resetPushAlarm() {
        try {
        	Intent intent = new Intent(mContext.getPackageName() +
                    SPushUtils.ACTION_PUSH_RESET_TIME_ALARM);
        	intent.setClassName(mContext, SPushUtils.getHostClassName());
            // The same intent with request code 0 yields a matching PendingIntent, so cancel
            // removes the previously set alarm before a new one is set.
            PendingIntent pi = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
            long time = System.currentTimeMillis();
            // RTC fires at now plus 15 minutes and does not wake a sleeping device.
            am.set(AlarmManager.RTC, time + (15 * 60 * 1000), pi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public void scheduleLocalMsg(Context context, int nMsg, int time) {
		if(DEBUG){
			new StringBuilder().append("scheduleLocalMsg nMsg=").append(nMsg).append(", time = ").append(time);
		}
		// Clearing first keeps at most one pending message per code; time is the delay in
		// milliseconds.
		mServiceHandler.removeMessages(nMsg);

		Message msg = mServiceHandler.obtainMessage(nMsg);
		msg.arg2 = 1;
		mServiceHandler.sendMessageDelayed(msg, time);
	}
	public void setNoFirst(){
		first = false;
	}
}
