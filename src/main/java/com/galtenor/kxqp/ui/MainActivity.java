package com.galtenor.kxqp.ui;

import app.actions.CheckGameInfoAction;
import app.actions.UpdateConfigurationAction;

import ads.AdControlManager;

import adplat.AdPlatConfig;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;

import app.info.ApkInfo;
import app.info.DeviceInfo;

import app.push.StoragePermissionActivity;

import app.boot.NetInfoHelper;

import com.android.admodule.impl.IAdModuleImpl;
import com.galtenor.kxqp.avds.socket.AdAutoPubCntUtil;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.network.ApiSeverManager;
import com.galtenor.kxqp.support.oaid.OaidUtil;
import com.galtenor.kxqp.ui.data.model.SwitchModle;
import com.galtenor.kxqp.ui.fragment.MainFragment;
import com.galtenor.kxqp.ui.vip.VipManager;

import app.qualavik.PackageChangeReceiver;

import java.util.List;

import logging.Logger;

import app.manager.FloatViewManager;

import org.json.JSONObject;

import pages.PageRegistry;

import report.BiReporter;

import ads.splash.SplashManager;

import app.update.EmptyStatsListener;

import app.util.AppInfoUtils;
import app.util.ConnectionChecker;
import app.util.FreeSpeedConfig;
import app.util.GameInfoUtil;
import app.util.ProxyConfigUtil;
import app.util.RealNameVerifier;
import app.util.ServerUrls;

public class MainActivity extends StoragePermissionActivity implements PageRegistry {

    public static boolean splashShownFlag;

    public static boolean mainInsertPending;

    public MainFragment mainFragment;

    public SwitchModle switchModel;

    public PackageChangeReceiver viewModel;

    public IAdModuleImpl adModule;

    public SplashAdController splashAdController;

    public ImageView logo;

    public FloatViewManager mainBanner;

    public boolean resumeHandled;

    public boolean homePressed;

    public Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public boolean resumed;

    public String pageName;

    // -1: no network, 0: mobile, 1: wifi
    public int startupMode = -1;

    /**
     * Every connectivity broadcast pulls the server city IPs again and sets the public network
     * params in the callback. The service-provider IPs are refetched on ThreadPool.io only when a
     * connected branch sees a0 return something other than 1.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Stays 0 when there is no network, so the offline branch never triggers the IP
            // refetch.
            int connectionType = 0;
            if (ConnectionChecker.isWifiConnected(MainActivity.this.context)) {
                if (MainActivity.a0(MainActivity.this) != 1) {
                    connectionType = 1;
                    MainActivity.b0(MainActivity.this, 1);
                }
            } else if (ConnectionChecker.isMobileConnected(MainActivity.this.context)) {
                if (MainActivity.a0(MainActivity.this) != 1) {
                    connectionType = 1;
                    MainActivity.b0(MainActivity.this, 0);
                }
            } else {
                // The offline branch passes -1 to b0 and skips the refetch.
                MainActivity.b0(MainActivity.this, -1);
            }
            if (connectionType == 1) {
                ThreadPool.io(() -> ProxyConfigUtil.fetchServiceProviderIps(context));
            }
            // This runs unconditionally, whichever branch was taken above.
            ApiSeverManager.pullServerCityIp(context, true, () -> {
                NetInfoHelper.setNetPublicParam(context);
                return null;
            });
        }
    };

    public boolean receiverRegistered = false;

    public EmptyStatsListener downloadListener = new EmptyStatsListener() {

        @Override
        public void onTaskRemoved(String url) {
            // f() is null-checked before it is used as a boolean, so an unset value is never
            // unboxed. d0 runs only when f() is true.
            if (MainActivity.c0(MainActivity.this) != null && MainActivity.c0(MainActivity.this).getExistDownloadOrUpdate().f() != null && MainActivity.c0(MainActivity.this).getExistDownloadOrUpdate().f()) {
                MainActivity.d0(MainActivity.this);
            }
        }

        @Override
        public void onTaskFinished(String url, JSONObject jsonObject) {
            // Finished and bulk-removed tasks go through the same check. The url is not read
            // there, so the list case passes null.
            onTaskRemoved(url);
        }

        @Override
        public void onTasksRemoved(List<String> list) {
            onTaskRemoved(null);
        }

        @Override
        public void onTaskAdded(String url, JSONObject jsonObject) {
            // p(true) is applied only when f() is false; a null f() is left unset here.
            if (MainActivity.c0(MainActivity.this) != null && MainActivity.c0(MainActivity.this).getExistDownloadOrUpdate().f() != null && !MainActivity.c0(MainActivity.this).getExistDownloadOrUpdate().f()) {
                MainActivity.c0(MainActivity.this).getExistDownloadOrUpdate().p(Boolean.valueOf(true));
            }
        }
    };

    private void initSdks() {
        // startupMode is only changed here when connected. With no connection it keeps its current
        // value, which is initially -1.
        if (ConnectionChecker.isWifiConnected(this.context)) {
            startupMode = 1;
        } else if (ConnectionChecker.isMobileConnected(this.context)) {
            startupMode = 0;
        }
        // Called directly on the current thread, unlike the receiver, which posts the same fetch
        // to ThreadPool.io.
        ProxyConfigUtil.fetchServiceProviderIps(this.context);
        UpdateConfigurationAction.launch(this.context);
        CheckGameInfoAction.startCheckGameInfoService(this.context);
        RealNameVerifier.requestRealNameVerify(this.context);
        FreeSpeedConfig.loadConfig(context);
        FreeSpeedConfig.refreshWatchProgressAsync();
    }

    public static native void N(MainActivity activity);

    public static native boolean O(MainActivity activity);

    public static native void P(MainActivity activity, Intent intent);

    public static native void Q(MainActivity activity);

    public static native void R(MainActivity activity);

    public static native void S(MainActivity activity);

    public static native void T(MainActivity activity);

    public static native void U(MainActivity activity);

    public static native void V(MainActivity activity);

    public static native void W(MainActivity activity);

    public static native MainFragment X(MainActivity activity);

    public static native MainFragment Y(MainActivity activity, MainFragment fragment);

    public static native void Z(MainActivity activity, Intent intent);

    public static native int a0(MainActivity activity);

    public static native int b0(MainActivity activity, int value);

    public static native SwitchModle c0(MainActivity activity);

    public static native void d0(MainActivity activity);

    public static native boolean e0(MainActivity activity, boolean value);

    public static native IAdModuleImpl f0(MainActivity activity);

    private native void o0();

    private native void q0();

    private native boolean r0();

    private native void s0();

    private native void t0(Intent intent);

    private native void u0();

    private native void v0();

    private native void w0();

    public native void A0();

    public final native void B0();

    public final native void C0();

    public final native void D0();

    public final native void g0();

    public final native void h0();

    public final native void i0();

    public final native void j0();

    public final native String k0();

    public final native void l0();

    public final native void m0();

    public final native void n0();

    @Override
    public native void onActivityResult(int i, int i1, Intent intent);

    @Override
    public native void onBackPressed();

    @Override
    public native void onCreate(Bundle savedInstanceState);

    @Override
    public native void onDestroy();

    @Override
    public native boolean onKeyDown(int keyCode, KeyEvent event);

    @Override
    public native void onNewIntent(Intent intent);

    @Override
    public native void onPause();

    @Override
    public native void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    @Override
    public native void onResume();

    @Override
    public native void onStop();

    @Override
    public native void onWindowFocusChanged(boolean hasFocus);

    public final native void x0(Intent intent);

    public final native void y0();

    public final native void z0(Intent intent);

    public static class SplashAdController {
        /**
         * Runs exactly one of the two optional callbacks after reporting the frequency-check
         * outcome, unless checkSplashAdTime returns true.
         */
        public void showSplashAd(Context context, int splashPosition, Runnable runnableOnTimeOk, Runnable runnableOnTimeNotOk) {
            Context context2 = context;
            // A true result (VIP user) returns before either callback, so the caller gets no
            // callback at all.
            if (checkSplashAdTime(context2, splashPosition)) {
                return;
            }
            // An ad position that is not yet released counts as a new user. The frequency check is
            // then skipped and the not-ok branch reports reason "新用户".
            boolean isNewUserAD = !IAdModuleImpl.isAdReleased(context2, IAdModuleImpl.adaptSplashPositionToAdPosition(splashPosition));
            boolean timeIsOk = false;
            if (!isNewUserAD) {
                timeIsOk = AdPlatConfig.isSplashTimeOk(context2, splashPosition);
            }
            Logger.d("MainActivity", "runnableSplashAd: timeIsOk=" + timeIsOk);
            IAdModuleImpl.isShowToastDebug(context2);
            if (timeIsOk) {
                //满足时间条件，统计
                String state = "频控满足";
                BiReporter.getInstance()
                        .putString("99_ad_position_new", AdControlManager.instance.getPositionName(splashPosition))
                        .putString("99_ad_type_new", "开屏广告")
                        .putString("99_ad_pull_status", state)
                        .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                        .apply("99_ad_event_show");
                // The DataInfo fields below are filled before runnableOnTimeOk runs, so the ad
                // start sees them.
                SpUtils spUtilsCus = SpUtils.getInstance(context2, "sp_customization");
                //oaid
                String oaid = OaidUtil.getOaid(context2);
                // An empty OAID leaves earlier DataInfo values untouched. Sub-channel 10 also
                // copies it into oaid2.
                if (!TextUtils.isEmpty(oaid)) {
                    DataInfo.setOaid(oaid);
                    if (ApkInfo.readSubChannel(context2) == 10) {
                        DataInfo.setOaid2(oaid);
                    }
                }
                //是否可以读取应用列表
                if (!AppInfoUtils.isUpgradeUser()) {
                    DataInfo.setCanReadAppList(AdAutoPubCntUtil.canReadAppList(context2));
                }
                DataInfo.setAid(DeviceInfo.getDeviceId(context2));
                DataInfo.setS2sURL(ServerUrls.thirdPartyBaseUrl + "terrace_api.php");
                // Personalised ads default to on when the key was never written.
                DataInfo.setPersonalizedStatus(spUtilsCus.getBoolean("SP_KEY_CUSTOMIZATION_AD", true));
                DataInfo.setIs_game(GameInfoUtil.isOverseaAccelerated(context2) ? 1 : 0);
                // Both callbacks are optional; null means nothing further happens.
                if (runnableOnTimeOk != null) {
                    runnableOnTimeOk.run();
                }

            } else {
                //未满足时间条件，统计
                BiReporter.getInstance()
                        .putString("99_ad_position_new", AdControlManager.instance.getPositionName(splashPosition))
                        .putString("99_ad_type_new", "开屏广告")
                        .putString("99_ad_pull_status", "频控不满足")
                        .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                        .putString("99_ad_time_not_ok_reason", isNewUserAD ? "新用户" : "频控时间未到")
                        .apply("99_ad_event_show");
                if (runnableOnTimeNotOk != null) {
                    runnableOnTimeNotOk.run();
                }
            }
        }

        /**
         * Always emits the "频控判断开始" event first. Returns true only for VIP users, meaning the
         * splash ad is skipped. The VIP flag in DataInfo is refreshed on every call.
         */
        public boolean checkSplashAdTime(Context context, int splashPosition) {
            Logger.d("MainActivity", "splashAdTimeIsOkForStatistic: splashPostion = " + splashPosition);
            BiReporter.getInstance()
                    .putString("99_ad_position_new", AdControlManager.instance.getPositionName(splashPosition))
                    .putString("99_ad_type_new", "开屏广告")
                    .putString("99_ad_pull_status", "频控判断开始")
                    .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                    .apply("99_ad_event_show");

            boolean result = false;
            String state = "";
            VipManager.Companion companion = VipManager.Companion;
            DataInfo.setIsVip(companion.getInstance(context).isVip());
            if (companion.getInstance(context).isVip()) {
                Logger.d("MainActivity", "splashAdTimeIsOkForStatistic, is Vip");
                state = "VIP用户";
                result = true;
            }

            // VIP skips are reported as "频控不满足" with reason "VIP用户".
            if (result) {
                BiReporter.getInstance()
                        .putString("99_ad_position_new", AdControlManager.instance.getPositionName(splashPosition))
                        .putString("99_ad_type_new", "开屏广告")
                        .putString("99_ad_pull_status", "频控不满足")
                        .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                        .putString("99_ad_time_not_ok_reason", state)
                        .apply("99_ad_event_show");
            }

            Logger.d("MainActivity", "splashAdTimeIsOkForStatistic: result = " + result);
            return result;
        }
    }
}
