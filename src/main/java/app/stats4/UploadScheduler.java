/*
 * Runs periodic basic-info uploads on a java.util.Timer for an ActionBase host. onCreate records
 * the current time in shared preferences and starts the timer. Each UploadTask run either restarts
 * the timer, when it fires within threshold ms of the previous run, or calls the UploadAction and
 * uploads once enough time has passed since UPDATA_TIME. onStart restarts the timer when the
 * stored start time lies ahead of the clock, and onDestroy stops it. Builder supplies every timing
 * value, in milliseconds.
 */
package app.stats4;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.base.ActionBase;
import app.stats2.StatUploader;

import java.util.Timer;
import java.util.TimerTask;

public class UploadScheduler extends ActionBase {

  public int threshold;

  public int retryDelay;

  public int period;

  public int uploadInterval;

  public int intervalMargin;

  /**
   * Static, so every scheduler shares it; at 0 the first run's gap from now is far above any
   * threshold, so that run goes ahead normally.
   */
  public static long lastRunTime;

  public UploadAction action;

  public Timer timer;


  public static SharedPreferences sp;

  public int initialDelay;

  public Context context;

  public UploadScheduler(Builder builder) {
    this.action = builder.action;
    this.initialDelay = builder.initialDelay;
    this.period = builder.period;
    this.retryDelay = builder.retryDelay;
    this.threshold = builder.threshold;
    this.uploadInterval = builder.uploadInterval;
    this.intervalMargin = builder.intervalMargin;
  }


  @Override
  public void onCreate(Context context) {
    this.context = context;
    // The null check keeps a repeated onCreate from starting a second timer; the first run comes
    // after retryDelay, 3 minutes by default, not after initialDelay.
    if (timer == null) {
      if (sp == null) {
        sp = context.getSharedPreferences("srvtime", Context.MODE_MULTI_PROCESS);
      }
      long cTime = System.currentTimeMillis();
      sp.edit().putLong("srv_time", cTime).commit();

      try {
        timer = new Timer();
        timer.scheduleAtFixedRate(new UploadTask(), retryDelay, period);
      } catch (Throwable ignored) {

      }
    }

  }

  @Override
  public synchronized void onDestroy() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }

  }

  @Override
  public boolean handle(Intent intent, String type, int flags) {
    return false;
  }

  @Override
  public synchronized void onStart() {
    if (sp == null) {
      sp = context.getSharedPreferences("srvtime", Context.MODE_MULTI_PROCESS);
    }
    long perTime = sp.getLong("srv_time", 0);
    long cTime = System.currentTimeMillis() + 5 * 1000;
    // Restarts only a timer that already exists, and only when the stored time is more than 5 s
    // ahead: stored 100,000 and now 90,000 give 95,000 < 100,000, so the timer restarts with
    // initialDelay.
    if (cTime < perTime) {
      if (timer != null) {
        timer.cancel();
        timer = null;

        try {
          timer = new Timer();
          timer.scheduleAtFixedRate(new UploadTask(), initialDelay, period);
        } catch (Throwable ignored) {

        }
      }
    }
  }

  public class UploadTask extends TimerTask {
    @Override
    public void run() {
      // Fired again within the threshold of the last run: restart the timer after the retry delay.
      if (UploadScheduler.this.timer != null
          && Math.abs(System.currentTimeMillis() - lastRunTime) < getThreshold(
          UploadScheduler.this)) {
        // lastRunTime is cleared so the next run compares against 0 and goes ahead; with the
        // default 1000 ms threshold, runs 600 ms apart end up here.
        synchronized (UploadScheduler.this) {
        lastRunTime = 0;
        if (UploadScheduler.this.timer != null) {
          UploadScheduler.this.timer.cancel();
        }
        UploadScheduler.this.timer = null;

        try {
          UploadScheduler.this.timer = new Timer();
          UploadScheduler.this.timer.scheduleAtFixedRate(new UploadScheduler.UploadTask(),
              getRetryDelay(UploadScheduler.this),
              getPeriod(UploadScheduler.this));
        } catch (Throwable ignored) {
        }
        }
      } else {
        UploadScheduler.this.action.onStart(context);
        long nowTime = System.currentTimeMillis();
        SharedPreferences sharedPreferences = context.getSharedPreferences("UPLOADTIME", Context.MODE_PRIVATE);
        long lastTime = sharedPreferences.getLong("UPDATA_TIME", 0);

        // With the defaults an upload needs 28,800,000 - 50 = 28,799,950 ms since UPDATA_TIME; a
        // missing time reads as 0, so the first run uploads, and abs also counts a stored time
        // that lies ahead of now.
        if (Math.abs(nowTime - lastTime) >= UploadScheduler.getUploadInterval(UploadScheduler.this)
            - UploadScheduler.getIntervalMargin(UploadScheduler.this)) {
          boolean sentFirst = context.getSharedPreferences("UPLOADTIME", Context.MODE_PRIVATE)
              .getBoolean("FIRST_SENT", false);
          // isFirstSend is true while FIRST_SENT is false or absent.
          UploadScheduler.this.action.upload(UploadScheduler.this.context, !sentFirst);
          context.getSharedPreferences("UPLOADTIME", Context.MODE_PRIVATE)
              .edit()
              .putLong("UPDATA_TIME", nowTime)
              .commit();
        }
        // Updated after every normal run, whether or not an upload happened.
        lastRunTime = System.currentTimeMillis();
      }
    }
  }

  public static int getThreshold(UploadScheduler scheduler) {
    return scheduler.threshold;
  }

  public static int getRetryDelay(UploadScheduler scheduler) {
    return scheduler.retryDelay;
  }

  public static int getPeriod(UploadScheduler scheduler) {
    return scheduler.period;
  }

  public static int getUploadInterval(UploadScheduler scheduler) {
    return scheduler.uploadInterval;
  }


  public static int getIntervalMargin(UploadScheduler scheduler) {
    return scheduler.intervalMargin;
  }


  /**
   * Carries the basic info for uploadBasicInfo, with type fixed at 19 and sendFlag false; onStart
   * does nothing here and runs before each interval check.
   */
  public static class UploadAction {

    public String appId;
    public String channel;
    public String product;
    public String appVersion;
    public boolean sendFlag;

    public int type;


    public UploadAction(String appId, String channel, String appVersion, String product) {
      this.type = 19;
      this.sendFlag = false;
      this.appId = appId;
      this.channel = channel;
      this.appVersion = appVersion;
      this.product = product;
    }

    public void onStart(Context context) {
    }

    public void upload(Context context, boolean isFirstSend) {
      StatUploader uploader = StatUploader.getInstance(context, this.product);
      uploader.uploadBasicInfo(this.appId, this.channel, this.type, this.sendFlag,
          this.appVersion, isFirstSend);
    }
  }


  public static class Builder {

    public UploadAction action;

    public int initialDelay = 3 * 1000;

    public int period = 10 * 60 * 1000;

    public int retryDelay = 3 * 60 * 1000;

    public int threshold = 20 * 50;

    public int uploadInterval = 8 * 60 * 60 * 1000;


    public int intervalMargin = 50;


    public Builder(UploadAction action) {
      this.action = action;
    }


    public UploadScheduler build() {
      // Every normal run calls the action, so a scheduler without one is refused.
      if (this.action == null) {
        throw new IllegalStateException("action can't null");
      } else {
        return new UploadScheduler(this);
      }
    }
  }


}
