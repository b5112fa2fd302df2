/*
 * A shared runnable builds a ReportTask with a 30-second period and the context from g_2.E(), and
 * passes it to HandlerManager.execute; start posts that runnable after 100 ms. Each ReportTask
 * reads cached data and hands it, with the current config, to ReportManager. run never calls
 * scheduleAfter, so the period is not used here.
 */
package app.schedule;

import android.content.Context;
import android.os.Handler;

import com.apm.insight.g_2;

import java.util.Map;

import config.ReportConfig;
import manager.HandlerManager;
import manager.ReportManager;

/**
 *  任务：上报
 */
public class ReportTask extends TimedTask {

    public Context context;
    public static Runnable reportLoop = new Runnable() {
        @Override
        public void run() {
            // Removing pending posts of this runnable keeps repeated start calls from queuing
            // duplicates.
            HandlerManager.getInstance().getHandler().removeCallbacks(this);
            HandlerManager.getInstance().execute(new ReportTask(HandlerManager.getInstance().getHandler(), 0, 30 * 1000, g_2.E()));
        }
    };

    public ReportTask(Handler handler, long delay, long period, Context context) {
        super(handler, delay, period);
        this.context = context;
    }

    public static void start() {
        HandlerManager.getInstance().postDelayed(reportLoop, 100);
    }

    @Override
    public void run() {
        Map<String, Object> cache = null;
        // If reading the cache fails, it stays null and report is still called with null.
        try {
            cache = g_2.i().d();
        } catch (Throwable ignored) {
        }

        try {
            ReportManager.getInstance().report(cache, ReportConfig.getConfig());
        } catch (Throwable ignored) {
        }
    }
}
