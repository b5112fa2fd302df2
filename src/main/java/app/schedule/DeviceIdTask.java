/*
 * Polls for a device id. Once one is known, the task stops. Otherwise it reads the id and either
 * stores it or reposts itself after the period, so with TaskScheduler's 15-second period it
 * retries every 15 seconds until a usable id appears.
 */
package app.schedule;

import android.os.Handler;
import android.text.TextUtils;

import com.apm.insight.g_2;

import app.util2.Logger;

/**
 *  任务：did查询
 */
public class DeviceIdTask extends TimedTask{

    public DeviceIdTask(Handler handler, long delay, long period) {
        super(handler, delay, period);
    }

    @Override
    public void run() {
        String log = "";
        String did = null;
        if (g_2.y().c()) {
            log = "[DeviceIdTask] did is done, stop check.";
        } else {
            did = g_2.i().f();
            // An empty id or "0" counts as not yet assigned.
            if (TextUtils.isEmpty(did) || "0".equals(did)) {    //did为空或为"0"时稍后重试
                log = "[DeviceIdTask] did is null, continue check.";
                scheduleAfter(getPeriod());
            } else {
                g_2.y().b(did);
                log = "[DeviceIdTask] did is " + did;
            }
        }

        Logger.log(log);
    }
}
