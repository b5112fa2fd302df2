/*
 * Keeps a repeating timer alive inside a service action so that an activity report is sent at most
 * once per active interval. onCreate records the creation time in the "srvtime" preferences and
 * schedules EmptyTask. Each tick runs the Action's hook, then compares the clock with UPDATA_TIME
 * in the "UPLOADTIME" preferences; once the interval has passed, it calls the Action's upload
 * method and stores the new time. onStartCommandInit rebuilds the timer when the clock reads
 * earlier than the stored creation time, and onDestroy cancels it. The timer field is guarded by
 * the instance lock, while the preferences handle and the last-run time are static and shared by
 * every instance.
 */
package com.galtenor.staticslio.use;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.galtenor.compontent.action.ServiceAction;
import com.galtenor.kxqp.util.log.LogUtil;
import com.galtenor.staticslio.extra.use.StatistUseByReflect;

import java.util.Timer;
import java.util.TimerTask;

public class ActiveStatics extends ServiceAction {

    private final static String TAG = "ActiveStatics";
    /**
     * 记录服务创建时间的sp
     */
    protected static SharedPreferences mSpSrvTime;

    /**
     * Wall-clock time at which the last EmptyTask finished, shared across instances. It starts at
     * 0, so the first tick's gap is the whole epoch time and always passes the run guard.
     */
    protected static long runTime;
    /**
     * EmptyTask定时器，默认每隔600秒执行一次
     */
    protected Timer emptyTimer;

    Context mContext;
    Action action;

    /**
     * Milliseconds copied from the Builder: startCommandDelay is the first delay after a
     * clock-rollback rebuild, createDelay the first delay after creation or a run-guard reset, and
     * duration the fixed period.
     */
    private int startCommandDelay;
    private int duration;
    private int createDelay;
    /**
     * A tick that starts less than this many milliseconds after the previous one is treated as a
     * burst and restarts the schedule instead of doing work.
     */
    private int runTimeMinDuration;
    /**
     * Minimum gap between uploads. With the defaults of 8 hours and a 50 ms tolerance, an upload
     * needs a gap of at least 28,799,950 ms.
     */
    private int activeDuarion;
    /**
     * 单位是毫秒，默认是50
     */
    private int tolerantTime;

    public ActiveStatics(Builder builder) {
        this.action = builder.action;
        this.startCommandDelay = builder.startCommandDelay;
        this.duration = builder.duration;
        this.createDelay = builder.createDelay;
        this.runTimeMinDuration = builder.runTimeMinDuration;
        this.activeDuarion = builder.activeDuarion;
        this.tolerantTime = builder.tolerantTime;
    }

    @Override
    public void onCreate(Context context) {
        this.mContext = context;
        // Guarded so that a repeated onCreate on the same instance neither reschedules nor
        // overwrites the recorded creation time.
        if (emptyTimer == null) {
            if (mSpSrvTime == null) {
                // API levels below 11 use MODE_PRIVATE and later ones use mode 4;
                // onStartCommandInit repeats the same choice.
                int mode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : 4;
                mSpSrvTime = mContext.getSharedPreferences("srvtime", mode);
            }

            long time = System.currentTimeMillis();
            // The stored time is the reference for the rollback check in onStartCommandInit.
            mSpSrvTime.edit().putLong("srv_time", time).commit();

            try {
                emptyTimer = new Timer();
                // The first tick comes after createDelay (3 minutes by default), then one every
                // duration. Any failure while creating or scheduling is ignored, for example the
                // IllegalArgumentException Timer throws for a negative delay or a non-positive
                // period.
                emptyTimer.scheduleAtFixedRate(new EmptyTask(), createDelay, duration);
            } catch (Throwable e) {

            }
        }
    }

    @Override
    public synchronized void onStartCommandInit() {
        if (mSpSrvTime == null) {
            int mode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : 4;
            mSpSrvTime = mContext.getSharedPreferences("srvtime", mode);
        }
        long srvTime = mSpSrvTime.getLong("srv_time", 0L);
        long currentTime = System.currentTimeMillis();
        // 系统时间被回拨时重建定时器
        if (currentTime + 5000L < srvTime && emptyTimer != null) {
            // The 5,000 ms margin ignores small corrections. Stored 100,000 and now 96,000 gives
            // 101,000, which is not below, so nothing happens; now 90,000 gives 95,000 and the
            // timer is rebuilt. A missing key reads as 0, so nothing happens before onCreate
            // stores a time. srv_time is not rewritten here, so each later call made while the
            // clock stays that far behind rebuilds again.
            emptyTimer.cancel();
            emptyTimer = null;
            try {
                emptyTimer = new Timer();
                // Uses startCommandDelay (3 seconds by default) rather than createDelay for the
                // first tick.
                emptyTimer.scheduleAtFixedRate(new EmptyTask(), startCommandDelay, duration);
            } catch (Throwable e) {

            }
        }
    }

    @Override
    public synchronized void onDestroy() {
        // Holds the same lock as EmptyTask's guard and onStartCommandInit, so a tick cannot
        // rebuild the timer halfway through this cancel.
        if (emptyTimer != null) {
            emptyTimer.cancel();
            emptyTimer = null;
        }
    }

    @Override
    public boolean onStartCommand(Intent intent, String command, int startId) {
        return false;
    }


    /**
     * 构建者模式
     */
    public static class Builder {
        Action action;
        /**
         * Defaults in milliseconds: 50 tolerance, 3 s start-command delay, 10 min period, 3 min
         * creation delay, 1 s run guard and 8 h active interval.
         */
        int tolerantTime = 50;
        int startCommandDelay = 3000;
        int duration = 10 * 60 * 1000;
        int createDelay = 3 * 60 * 1000;
        int runTimeMinDuration = 1000;
        int activeDuarion = 8 * 60 * 60 * 1000;

        public Builder(Action action) {
            this.action = action;
        }

        public Builder setStartCommandDelay(int startCommandDelay) {
            this.startCommandDelay = startCommandDelay;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setCreateDelay(int createDelay) {
            this.createDelay = createDelay;
            return this;
        }

        public Builder setRunTimeMinDuration(int runTimeMinDuration) {
            this.runTimeMinDuration = runTimeMinDuration;
            return this;
        }

        public Builder setActiveDuarion(int activeDuarion) {
            this.activeDuarion = activeDuarion;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it cannot be placed inside a call chain.
         */
        public void setTolerantTime(int tolerantTime) {
            this.tolerantTime = tolerantTime;
        }

        public ActiveStatics build() {
            // Only the Action is required; the numeric values pass through unchecked.
            if (action == null) {
                throw new IllegalStateException("action can't null");
            }
            ActiveStatics activeStatics = new ActiveStatics(this);
            return activeStatics;
        }
    }

    /**
     * 用于实现自定义
     */
    public static class Action {

        /**
         * funcid，默认19
         */
        public int funcid = 19;
        /**
         * 记录是否为支付用户，默认false
         */
        public boolean isPay = false;

        /**
         * Handed unchanged to StatistUseByReflect in whenUploadAtive; staticsManagerClass goes to
         * its getInstance together with the context.
         */
        protected String productID;
        protected String channel;
        protected String type;
        protected String staticsManagerClass;

        public Action(String productID, String channel, String type, String staticsManagerClass) {
            this.productID = productID;
            this.channel = channel;
            this.type = type;
            this.staticsManagerClass = staticsManagerClass;
        }

        /**
         * 上传活跃数的时候会调用的方法，重写该方法可以在里面上传一些自定义数据
         *
         * @param context
         */
        public void whenUploadAtive(Context context, boolean isFirst) {
            // Reads funcid and isPay at call time, so changes to those public fields apply to the
            // next upload.
            StatistUseByReflect.getInstance(context, staticsManagerClass).upLoadBasicInfoStaticData(productID, channel, funcid, isPay, type, isFirst);
        }

        /**
         * 每次定时器执行都会走的方法，重写它可以在这里面作一些动作
         *
         * @param context
         */
        public void whenCommonAtionTime(Context context) {

        }
    }

    /**
     * Timer的Task
     */
    class EmptyTask extends TimerTask {
        public void run() {
            if (LogUtil.isDebug) {
                Log.d(TAG, "EmptyTask run...");
            }
            // Only the run-guard check holds the outer lock; the hook and the upload below run
            // without it.
            synchronized (ActiveStatics.this) {
            if ((emptyTimer != null)
                    && (emptyTimer != null)) {
                // abs also makes the guard fire when the clock has moved back to within
                // runTimeMinDuration of the last run. Example: with the default 1,000 ms, a tick
                // 300 ms after the last one resets runTime to 0, replaces the timer with one that
                // first fires after createDelay, and skips the upload.
                long abs = Math.abs(System.currentTimeMillis() - runTime);
                if (abs < runTimeMinDuration) {
                    runTime = 0L;
                    emptyTimer.cancel();
                    emptyTimer = null;
                    try {
                        emptyTimer = new Timer();
                        emptyTimer.scheduleAtFixedRate(new EmptyTask(), createDelay, duration);
                    } catch (Throwable e) {
                    }
                    return;
                }
            }
            }
            // The hook runs on the timer thread on every tick that passes the guard, before the
            // interval check.
            action.whenCommonAtionTime(mContext);
            //检查是否需要上传statics
            long currentTime = System.currentTimeMillis();
            SharedPreferences sp = mContext.getSharedPreferences("UPLOADTIME", 0);
            // A missing key reads as 0, so the first tick after install uploads.
            long lastTime = sp.getLong("UPDATA_TIME", 0);
            if (LogUtil.isDebug) {
                Log.d(TAG, "time diff: " + (currentTime - lastTime));
            }
            long abs = Math.abs(currentTime - lastTime);
            // abs also lets a large backward clock jump trigger an upload. Example: with the
            // default threshold of 28,799,950 ms, a gap of 28,800,000 ms uploads and a gap of
            // 28,000,000 ms does not.
            if (abs >= activeDuarion - tolerantTime) {
                if (LogUtil.isDebug) {
                    Log.d(TAG, "EmptyTask running.");
                }
                // FIRST_SENT is only read here, so isFirst stays true until uploadNewUser in
                // StatisticsBuilderRaw writes the flag.
                boolean first = !sp.getBoolean("FIRST_SENT", false);
                action.whenUploadAtive(mContext, first);
                SharedPreferences.Editor edt = sp.edit();
                // The time is stored regardless of how the upload went, because whenUploadAtive
                // returns no result.
                edt.putLong("UPDATA_TIME", currentTime).commit();
            }
            // Set after all the work, so the guard measures from the end of this tick.
            runTime = System.currentTimeMillis();
        }
    }
}
