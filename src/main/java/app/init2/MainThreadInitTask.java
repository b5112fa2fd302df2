/*
 * Defers analytics setup: run only posts initDelayed to the main thread with a 700 ms delay. The
 * delayed step initialises AnalyticsSdk, and sets the channel only if the service protocol has
 * been accepted.
 */
package app.init2;

import android.app.Application;
import android.content.Context;

import com.galtenor.kxqp.gs.thpool.ThreadPool;

import analytics.AnalyticsSdk;
import app.boot.ServiceProtocolHelper;
import app.info.ApkInfo;
import log.Logger;

public class MainThreadInitTask extends BaseInitTask {

    public MainThreadInitTask(Context context) {
        super(context, 0);
    }

    private void initDelayed() {
        // Casts context to Application, so this task must be built with the Application itself or
        // the cast throws.
        AnalyticsSdk.init((Application) context);
        //判断是否同意服务协议
        if (ServiceProtocolHelper.Companion.isServiceProtocolAccepted(context)) {
            // Main and sub channel are joined with no separator. For example, "a" and 10 give
            // "a10".
            AnalyticsSdk.setChannel(ApkInfo.readMainChannel(context) + "" + ApkInfo.readSubChannel(context));
        }
    }

    @Override
    public void run() {
        Logger.d("InitTask", "");
        ThreadPool.mainThreadDelayed(this::initDelayed, 700L);
    }
}
