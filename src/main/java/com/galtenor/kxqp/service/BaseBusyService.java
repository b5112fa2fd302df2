/*
 * Keeps a service process alive while work is in flight and ends it once idle. Work is counted by
 * a static counter (addBusyObject/removeBusyObject) and a static set of named pending messages
 * (scheduleMessage), and isBusy is true while either is non-empty. When the last unit finishes, an
 * unbind broadcast is queued for five seconds later and a process kill for ten, and each re-checks
 * isBusy on the handler thread before acting.
 */
package com.galtenor.kxqp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.HashSet;
import java.util.Set;

import app.plugin.resources.PluginResources;

import app.qualavik.VersionManager;

public class BaseBusyService extends Service {
	public Looper looper;
	public BusyHandler handler;
	public Context context;
	public static int busyCount = 0;
	public static Set<String> busyMessages = new HashSet<String>();

	/**
	 * Codes 1 and 2 are taken by the idle timers; a subclass message with either code would be
	 * handled as a timer and never reach onMessage.
	 */
	static private final int INVALID_MSGWHAT_KILLSELF = 1;
	static private final int INVALID_MSGWHAT_UNBIND = 2;

    public Resources getResources() {
        return PluginResources.getHostResourcesFallback(this);
    }

	public final class BusyHandler extends Handler {
		public BusyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
              case INVALID_MSGWHAT_KILLSELF:
                  // 仍在忙碌, 等完成再退出.
                  synchronized (BaseBusyService.this) {
                      if (!isBusy()) {
                          exitProcess();
                      }
                  }
                  break;

              case INVALID_MSGWHAT_UNBIND:
                  if (!isBusy()) {
                    String action = BaseBusyService.this.getPackageName() + ".action.unbindreq";
                    Intent intent = new Intent(action);
                    BaseBusyService.this.sendBroadcast(intent);
                  }
                  break;

              default:
                  onMessage(msg);
                  break;
			}

			// Releases what was taken when the message was queued: arg2 == 1 marks a
			// scheduleMessage entry and drops its name, while arg2 == 0 marks a sendIntentMessage
			// and releases its count.
			switch (msg.what) {
                case INVALID_MSGWHAT_KILLSELF:
                case INVALID_MSGWHAT_UNBIND:
                    break;
                default:
                    if (msg.arg2 == 1) {
                        removeBusyMessage(BaseBusyService.this, msg.what);
                    } else {
                        removeBusyObject(BaseBusyService.this);
                    }
                    break;
			}
		}
	}

	public void onMessage(Message msg) {

	}

	public void onIntent(Intent intent) {
	}
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		HandlerThread hthread = new HandlerThread("BaseBusyService");
		hthread.start();
		looper = hthread.getLooper();
		handler = new BusyHandler(looper);
		context = this;

    VersionManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		looper.quit();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	/**
	 * The service counts itself busy while onIntent runs so no idle timer can fire midway; if
	 * onIntent queues work with sendIntentMessage, the count stays above zero after the release
	 * below and no timers are scheduled.
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		addBusyObject(this);
        
		if ((intent != null) && (intent.getAction() != null)) {
			String action = intent.getAction();
			String bindreq = BaseBusyService.this.getPackageName() + ".action.bindreq";
			new StringBuilder().append("onStartCommand action=").append(action);
			this.sendBroadcast(new Intent(bindreq));
            
            onIntent(intent);
			removeBusyObject(this);
			return START_NOT_STICKY;
		}
		removeBusyObject(this);

		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	public void exitProcess() {
	  try {
		  stopSelf();
		  android.os.Process.killProcess(android.os.Process.myPid());
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	}

	public void sendIntentMessage(int msgWhat, Intent intent) {
		this.addBusyObject(this);
		Message msg = handler.obtainMessage(msgWhat, intent);
		msg.arg2 = 0;
		handler.sendMessage(msg);
	}

	public boolean isBusy() {
		return (busyCount > 0) || !busyMessages.isEmpty();
	}

	public synchronized void addBusyObject(Object object) {
		busyCount++;
		new StringBuilder().append("add o=")
				.append(object.getClass().getName()).append(", busyCount=")
				.append(busyCount + busyMessages.size());

	}

	public synchronized void removeBusyObject(Object object) {
		busyCount--;
		new StringBuilder().append("remove o=")
				.append(object.getClass().getName()).append(", busyCount=")
				.append(busyCount + busyMessages.size());
		// Worked case: with one unit busy and no pending messages, this call takes the count to 0,
		// so an unbind is queued at +5000 ms and a kill at +10000 ms; if new work starts at +7000
		// ms, the kill finds the service busy and does nothing.
		if (!isBusy()) {
			scheduleMessage(BaseBusyService.this, INVALID_MSGWHAT_UNBIND, 5000);
			scheduleMessage(BaseBusyService.this, INVALID_MSGWHAT_KILLSELF,
					10000);
		}

	}

	public synchronized void addBusyMessage(Object object, int msgWhat) {
		String name = object.getClass().getName() + msgWhat;
		busyMessages.add(name);
		new StringBuilder().append("add msg=").append(name)
				.append(", busyCount=").append(busyCount + busyMessages.size());
	}

	public synchronized void removeBusyMessage(Object object, int msgWhat) {
		String name = object.getClass().getName() + msgWhat;
		if (busyMessages.contains(name)) {
			busyMessages.remove(name);
			new StringBuilder().append("remove msg=").append(name)
					.append(", busyCount=")
					.append(busyCount + busyMessages.size());
			if (!isBusy()) {
				scheduleMessage(BaseBusyService.this, INVALID_MSGWHAT_UNBIND,
						5000);
				scheduleMessage(BaseBusyService.this,
						INVALID_MSGWHAT_KILLSELF, 10000);
			}
		}

	}

	public final void scheduleMessage(Context context, int msgWhat,
			int timeoutMillis) {
		if (msgWhat != INVALID_MSGWHAT_KILLSELF
				&& msgWhat != INVALID_MSGWHAT_UNBIND) {
			addBusyMessage(BaseBusyService.this, msgWhat);
		}
		// Dropping queued messages with the same code first makes a reschedule restart the delay
		// instead of adding a second delivery.
		handler.removeMessages(msgWhat);
		Message msg = handler.obtainMessage(msgWhat);
		msg.arg2 = 1;
		handler.sendMessageDelayed(msg, timeoutMillis);
	}

}
