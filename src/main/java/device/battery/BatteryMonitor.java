/*
 * Caches charging state, status, level and temperature from the sticky battery-changed broadcast,
 * refreshing at most once per five seconds. Callers call updateBatteryStatus and then read the
 * public fields; the method is synchronized on the instance.
 */
package device.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;

import core.BaseMonitor;

import options.MonitorConfig;

/**
 * @Description 电池监控器
 */
public class BatteryMonitor extends BaseMonitor {
    //目前是否正在充电
    public boolean charging = false;
    //电池当前状态
    public int status = -1;
    //电池电量
    public int level = 0;
    //电池温度
    public float temperature = 0.0F;

    //上次更新时间
    public long lastUpdateTime = 0L;

    //电源管理
    public PowerManager powerManager;
    //电池信息管理
    public BatteryManager batteryManager;

    public BatteryMonitor(Context context, MonitorConfig mc) {
        super(context, mc);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // Uses the context field set by the base constructor, so super must run first.
        batteryManager = (BatteryManager) this.context.getSystemService(Context.BATTERY_SERVICE);
    }


    public final synchronized void updateBatteryStatus() {
        //5s更新一次
        long now = SystemClock.elapsedRealtime();
        // A zero lastUpdateTime lets the first call through; with a previous update at 10000 ms, a
        // call at 13000 ms sees 3000 < 5000 and keeps the old values.
        if (lastUpdateTime != 0 && (now - lastUpdateTime) < 5 * 1000) {
            return;
        }
        lastUpdateTime = now;

        // 通过注册BroadcastReceiver来实现数据的接受
        // null – 可以进行函数性的监测
        // 参考文档：https://developer.android.com/training/monitoring-device-state/battery-monitoring#java
        // 推荐直接检测电池变化的广播Intent.ACTION_BATTERY_CHANGED
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Passing a null receiver only returns the current sticky intent; the time stamp is
        // already set, so a null result still blocks updates for five seconds.
        if (intent == null) {//不知道为什么取不到
            return;
        }

        //参考文档： https://developer.android.com/training/monitoring-device-state/battery-monitoring#java
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                charging = true;
                break;
            // A full battery may still be plugged in, so on API 23 and up
            // BatteryManager.isCharging decides; older devices report false.
            case BatteryManager.BATTERY_STATUS_FULL:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && batteryManager != null) {
                    charging = batteryManager.isCharging();
                } else {
                    charging = false;
                }
                break;
            default:
                charging = false;
        }

        // Level is the raw extra, not scaled by EXTRA_SCALE; temperature comes in tenths of a
        // degree, so 312 becomes 31.2.
        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

        //0.1摄氏度
        temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0F;
    }

}
