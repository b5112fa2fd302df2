/*
 * Sets up crash reporting and APM performance monitoring in two phases. init registers both SDKs
 * with the Application, and start begins collection, so init must run first. Crash monitoring is
 * built with autoStart(false), so nothing is collected until start reaches crashStart. Shared
 * static state links the phases: monitorCrash is kept from init for start, and biConfigJson from
 * setBIConfig is read lazily by the dynamic-params callbacks, so the did and ssid values follow
 * whatever config was set last when the SDK asks.
 */
package com.android.app.apm;

import android.app.Application;

import com.apm.insight.ExitType;
import com.apm.insight.MonitorCrash;
import com.apm.insight.log.VLog;
import com.bytedance.apm.insight.ApmInsight;
import com.bytedance.apm.insight.ApmInsightInitConfig;
import com.bytedance.apm.insight.IDynamicParams;

import app.util.ProcessUtil;

import logging.LogUtil;

import org.json.JSONObject;

public class BIApm {
    private static final String TAG = "BIApm";
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_TOKEN = "YOUR_APP_TOKEN";

    /**
     * The same id and token are passed to both the crash SDK and the APM SDK.
     */
    private static String mAppId = APP_ID;
    private static String mToken = APP_TOKEN;
    /**
     * Null until setBIConfig is called; until then the did and ssid callbacks return null.
     */
    private static JSONObject biConfigJson;
    /**
     * Null until crashInit runs; crashStart skips starting when it is still null.
     */
    private static MonitorCrash monitorCrash;

    public static final int DEFAULT_CODE = 0;

    /**
     * Crash monitoring is registered before APM; neither collects anything until start is called.
     */
    public static void init(Application application) {
        crashInit(application);
        apmInit(application);
    }

    /**
     * 开始采集
     * @param channel
     */
    public static void start(String channel) {
        // Crash collection is started before APM so crashes during APM startup can be captured.
        crashStart();
        apmStart(channel);
    }

    private static void crashInit(Application application) {
        long start = System.currentTimeMillis();
        new StringBuilder().append("crashInit: ").append(application).append(", ").append(getProcessName());
        // autoStart(false) keeps the monitor idle until crashStart calls start() on the returned
        // instance.
        monitorCrash = MonitorCrash.init(application,
                MonitorCrash.Config.app(mAppId)
                        .token(mToken)
                        .exitType(ExitType.EXCEPTION)
                        .enableApmPlusLog(true)
                        .autoStart(false)
                        .debugMode(false)
                        .build());
        new StringBuilder().append("crashInit: end = ").append(System.currentTimeMillis() - start)
                .append(", ").append(application.getPackageName());
    }

    private static void apmInit(Application application) {
        long start = System.currentTimeMillis();
        new StringBuilder().append("apmInit: ").append(application).append(", ").append(getProcessName());
        ApmInsight.getInstance().init(application);
        VLog.init(application, 20);
        new StringBuilder().append("apmInit: end = ").append(System.currentTimeMillis() - start)
                .append(", ").append(getProcessName());
    }

    private static void crashStart() {
        new StringBuilder().append("crashStart: ").append(monitorCrash).append(", ").append(getProcessName());
        long start = System.currentTimeMillis();
        if (monitorCrash != null) {
            monitorCrash.start();
        }
        new StringBuilder().append("crashStart: end = ").append(System.currentTimeMillis() - start)
                .append(", ").append(getProcessName());
    }

    private static void apmStart(String channel) {
        long start = System.currentTimeMillis();
        new StringBuilder().append("apmStart: ").append(channel).append(", ").append(getProcessName());
        // Only block and serious-block detection are switched on; every other monitor below is
        // explicitly turned off.
        ApmInsightInitConfig.Builder builder = ApmInsightInitConfig.builder();

        builder.aid(mAppId);
        builder.token(mToken);
        builder.blockDetect(true);
        builder.seriousBlockDetect(true);

        builder.fpsMonitor(false);
        builder.enableHybridMonitor(false);
        builder.memoryMonitor(false);
        builder.batteryMonitor(false);
        builder.cpuMonitor(false);
        builder.diskMonitor(false);
        builder.trafficMonitor(false);

        builder.operateMonitor(false);
        builder.startMonitor(false);
        builder.pageMonitor(false);

        builder.netMonitor(false);

        builder.debugMode(false);
        // The caller's channel is attached to the APM session config.
        builder.channel(channel);
        builder.enableLogRecovery(false);
        builder.enableAPMPlusLocalLog(false);
        // The SDK calls these methods itself, so values are read at call time rather than captured
        // when start runs.
        builder.setDynamicParams(new IDynamicParams() {
            @Override
            public String getAbSdkVersion() {
                return null;
            }

            @Override
            public String getDid() {
                // optString yields an empty string when the key is absent; null comes back only
                // when no config has been set.
                String did = biConfigJson != null ? biConfigJson.optString("did") : null;
                LogUtil.d(TAG, "getDid: " + did);
                return did;
            }

            @Override
            public String getUserId() {
                return "userid";
            }

            @Override
            public String getUserUniqueID() {
                return null;
            }

            @Override
            public String getSsid() {
                String ssid = biConfigJson != null ? biConfigJson.optString("ssid") : null;
                LogUtil.d(TAG, "ssid = " + ssid);
                return ssid;
            }
        });
        // The built config takes effect only here; changing the builder afterwards has no effect.
        ApmInsight.getInstance().start(builder.build());
        new StringBuilder().append("apmStart: end = ").append(System.currentTimeMillis() - start)
                .append(", ").append(getProcessName());
    }

    /**
     * Can be called before or after start, because the callbacks read this field each time they
     * run; a later call replaces the earlier config.
     */
    public static void setBIConfig(JSONObject json) {
        LogUtil.d(TAG,"" + "setBIConfig: " + json);
        biConfigJson = json;
    }

    private static String getProcessName() {
        return ProcessUtil.getProcessName();
    }
}
