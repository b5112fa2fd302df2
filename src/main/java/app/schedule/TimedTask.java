/*
 * Base for runnables posted to an Android Handler. schedule posts once after the initial delay;
 * subclasses call scheduleAfter from run to repeat, usually with getPeriod. A delay of zero or
 * less posts immediately.
 */
package app.schedule;

import android.os.Handler;

/**
 *  定时任务
 *  1、TimedTask，当前支持定时单次任务
 */
public abstract class TimedTask implements Runnable{

    public Handler handler;
    public final long delay;
    public final long period;

    public TimedTask(Handler handler, long delay, long period) {
        this.handler = handler;
        this.delay = delay;
        this.period = period;
    }

    public void schedule() {
        // Reads getDelay rather than the field, so a subclass override takes effect.
        long delay = getDelay();
        if (delay > 0) {
            handler.postDelayed(this, getDelay());
        } else {
            handler.post(this);
        }
    }

    public void scheduleAfter(long delay) {
        if (delay > 0) {
            handler.postDelayed(this, delay);
        } else {
            handler.post(this);
        }
    }

    /**
     * 首次执行的延迟时间
     */
    public long getDelay() {
        return delay;
    }

    /**
     * 下一次执行的间隔
     */
    public long getPeriod() {
        return period;
    }
}
