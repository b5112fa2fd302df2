/*
 * Main screen: it hosts the tab container fragment and wires the connectivity, package, home-key
 * and download listeners. It also starts the SDKs and the background checks and shows the
 * cold-start splash ad and interstitial. onCreate runs createModels first, because the receivers,
 * the download observer and the ad calls use switchModel, packageReceiver, adModule and
 * splashAdController. Then come the content view (which finds or adds the MainFragment and handles
 * the launch intent), the registrations, SDK start-up, background tasks and start ads. The static
 * methods forward to instance members for the helper tasks and callbacks. onDestroy undoes the
 * registrations and tells the ad module.
 */
package com.galtenor.kxqp.ui;

import app.actions.CheckGameInfoAction;
import app.actions.UpdateConfigurationAction;

import ads.AdControlManager;

import adplat.AdPlatConfig;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import app.info.ApkInfo;
import app.info.DeviceInfo;

import app.push.StoragePermissionActivity;

import app.boot.NetInfoHelper;

import cn.fly.verify.FlyVerify;

import com.android.admodule.impl.IAdModuleImpl;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.avds.socket.AdAutoPubCntUtil;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.network.ApiSeverManager;
import com.galtenor.kxqp.support.oaid.OaidUtil;
import com.galtenor.kxqp.ui.data.model.SwitchModle;
import com.galtenor.kxqp.ui.fragment.MainFragment;
import com.galtenor.kxqp.ui.vip.VipManager;
import com.mibelor.na.R;
import com.open.netacc.App;

import app.qualavik.PackageChangeReceiver;

import java.util.List;

import logging.Logger;

import app.manager.FloatViewManager;

import org.json.JSONObject;

import page.PageRegistry;

import ads.report.BiReporter;

import ads.splash.SplashManager;

import app.update.EmptyStatsListener;

import app.util.AppInfoUtils;
import app.util.ConnectionChecker;
import app.util.FreeSpeedConfig;
import app.util.GameInfoUtil;
import app.util.ProxyConfigUtil;
import app.util.RealNameVerifier;
import app.util.RemoteSwitchManager;
import app.util.ServerUrls;

import vip.VipUtilsKt;

public class MainActivity extends StoragePermissionActivity implements PageRegistry {

    public static boolean splashShownFlag;

    /**
     * Set from mainUiOnCreate's result at cold start. HomeLifecycleCallbacks reads it and resets
     * it to false on the first matching resume where the splash home-ad flag is set.
     */
    public static boolean mainInsertPending;

    public MainFragment mainFragment;

    public SwitchModle switchModel;

    public PackageChangeReceiver packageReceiver;

    public IAdModuleImpl adModule;

    public SplashAdController splashAdController;

    public ImageView logo;

    public FloatViewManager mainBanner;

    /**
     * Keeps handleFirstFocus to one run per activity instance.
     */
    public boolean resumeHandled;

    /**
     * Set to true by HomeLifecycleCallbacks before a hot-start splash check, and cleared in every
     * onStop.
     */
    public boolean homePressed;

    public Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * True between handleResume and handlePause. resumeFloatView resumes the banner only while it
     * is set.
     */
    public boolean resumed;

    public String pageName;

    // -1: no network, 0: mobile, 1: wifi
    public int networkType = -1;

    /**
     * Every connectivity broadcast pulls the server city IPs again and sets the public network
     * params in the callback. The service-provider IPs are refetched on ThreadPool.io only when a
     * connected branch sees the stored network type change.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // typeChanged becomes 1 only when a connected branch finds a different stored type.
            // For example, stored 0 (mobile) with Wi-Fi now connected gives 1 and a refetch, while
            // a repeated Wi-Fi broadcast gives 0 and no refetch.
            int typeChanged = 0;
            // Wi-Fi is tested first, so with both Wi-Fi and mobile connected the stored type
            // becomes 1.
            if (ConnectionChecker.isWifiConnected(MainActivity.this.context)) {
                if (MainActivity.getNetworkType(MainActivity.this) != 1) {
                    typeChanged = 1;
                    MainActivity.setNetworkType(MainActivity.this, 1);
                }
            } else if (ConnectionChecker.isMobileConnected(MainActivity.this.context)) {
                if (MainActivity.getNetworkType(MainActivity.this) != 0) {
                    typeChanged = 1;
                    MainActivity.setNetworkType(MainActivity.this, 0);
                }
            } else {
                // The offline branch stores -1 and skips the refetch.
                MainActivity.setNetworkType(MainActivity.this, -1);
            }
            if (typeChanged == 1) {
                ThreadPool.io(() -> ProxyConfigUtil.fetchServiceProviderIp(context));
            }
            ApiSeverManager.pullServerCityIp(context, true, () -> {
                NetInfoHelper.INSTANCE.setNetPublicParam(context);
                return null;
            });
        }
    };

    /**
     * Lets registerReceivers and unregisterReceivers each act only once in a row. This avoids
     * registering twice or unregistering receivers that were never registered.
     */
    public boolean receiverRegistered = false;

    /**
     * Added to App.stateReceiver while the receivers are registered. Completed, installed and
     * app-update events all go through onInstalled, which rescans pending downloads only while the
     * tip flag is true.
     */
    public EmptyStatsListener downloadListener = new EmptyStatsListener() {

        @Override
        public void onInstalled(String url) {
            // getValue() is null-checked before it is used as a boolean, so an unset value is never
            // unboxed. checkExistDownloads runs only when getValue() is true.
            if (MainActivity.getSwitchModel(MainActivity.this) != null && MainActivity.getSwitchModel(MainActivity.this).getExistDownloadOrUpdate().getValue() != null && MainActivity.getSwitchModel(MainActivity.this).getExistDownloadOrUpdate().getValue()) {
                MainActivity.checkExistDownloads(MainActivity.this);
            }
        }

        @Override
        public void onCompleted(String url, JSONObject jsonObject) {
            onInstalled(url);
        }

        @Override
        public void onAppUpdate(List<String> list) {
            // onInstalled does not read the url, so null is passed.
            onInstalled(null);
        }

        @Override
        public void onDowning(String url, JSONObject jsonObject) {
            // setValue(true) is applied only when getValue() is false; a null value is left unset here.
            if (MainActivity.getSwitchModel(MainActivity.this) != null && MainActivity.getSwitchModel(MainActivity.this).getExistDownloadOrUpdate().getValue() != null && !MainActivity.getSwitchModel(MainActivity.this).getExistDownloadOrUpdate().getValue()) {
                // setValue applies the change at once, but LiveData allows it only on the main
                // thread. ExistDownloadCheckTask uses postValue instead.
                MainActivity.getSwitchModel(MainActivity.this).getExistDownloadOrUpdate().setValue(Boolean.valueOf(true));
            }
        }
    };

    private void initSdks() {
        // networkType is only changed here when connected. With no connection it keeps its current
        // value, which is initially -1.
        if (ConnectionChecker.isWifiConnected(this.context)) {
            networkType = 1;
        } else if (ConnectionChecker.isMobileConnected(this.context)) {
            networkType = 0;
        }
        // Called directly here, while the network receiver posts the same fetch to ThreadPool.io.
        ProxyConfigUtil.fetchServiceProviderIp(this.context);
        UpdateConfigurationAction.start(this.context);
        CheckGameInfoAction.startCheckGameInfoService(this.context);
        // the plug-in jars' update check (CheckUpdateJarAction in the background service)
        startService(new Intent(getPackageName() + ".CheckUpdateJarInfo").setClass(this, SmtServService.class));
        RealNameVerifier.requestRealNameVerify(this.context);
        FreeSpeedConfig.loadConfig(context);
        FreeSpeedConfig.refreshWatchProgressAsync();
    }

    /**
     * These static methods only forward to the private instance methods of the given activity.
     */
    public static void registerReceivers(MainActivity activity) {
        activity.registerReceivers();
    }

    public static boolean handleBack(MainActivity activity) {
        return activity.handleBack();
    }

    public static void startTargetIntent(MainActivity activity, Intent intent) {
        activity.startTargetIntent(intent);
    }

    public static void unregisterReceivers(MainActivity activity) {
        activity.unregisterReceivers();
    }

    public static void initContentView(MainActivity activity) {
        activity.initContentView();
    }

    public static void startBackgroundChecks(MainActivity activity) {
        activity.startBackgroundChecks();
    }

    public static void showStartAds(MainActivity activity) {
        activity.showStartAds();
    }

    public static void reportCurrentPageLater(MainActivity activity) {
        activity.reportCurrentPageLater();
    }

    public static void initSdks(MainActivity activity) {
        activity.initSdks();
    }

    public static void moveToBackground(MainActivity activity) {
        activity.moveTaskToBack(true);
    }

    public static MainFragment getMainFragment(MainActivity activity) {
        return activity.mainFragment;
    }

    /**
     * Returns the value it stores, as the other static setters do.
     */
    public static MainFragment setMainFragment(MainActivity activity, MainFragment fragment) {
        activity.mainFragment = fragment;
        return fragment;
    }

    /** Hands an intent that reached the main screen to its handlers, once the tabs exist. */
    public static void handleIntent(MainActivity activity, Intent intent) {
        // Each handler reads its own extra. "shortcut" and "targetIntent" are removed once read,
        // so handling the same intent again does not repeat them, while "exit" stays in the
        // intent.
        if (intent != null) {
            activity.handleExitExtra(intent);
            activity.handleShortcutExtra(intent);
            activity.startTargetIntent(intent);
        }
    }

    public static int getNetworkType(MainActivity activity) {
        return activity.networkType;
    }

    public static int setNetworkType(MainActivity activity, int value) {
        activity.networkType = value;
        return value;
    }

    public static SwitchModle getSwitchModel(MainActivity activity) {
        return activity.switchModel;
    }

    /** A download or update task went away: checks again whether any is left. */
    public static void checkExistDownloads(MainActivity activity) {
        // Each call queues a new task on ThreadPool.io; calls are not merged.
        ThreadPool.io(new ExistDownloadCheckTask(activity));
    }

    public static boolean setHomePressed(MainActivity activity, boolean value) {
        activity.homePressed = value;
        return value;
    }

    public static IAdModuleImpl getAdModule(MainActivity activity) {
        return activity.adModule;
    }

    /** Registers the connectivity, package and home-key receivers and the download handler. */
    private void registerReceivers() {
        if (receiverRegistered) {
            return;
        }
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a "package:" data URI, so without this scheme the filter would
        // match none of them.
        packages.addDataScheme("package");
        registerReceiver(packageReceiver, packages);
        HomeKeyEventReceiver.registerReceive(this);
        // The download handler shares the receiverRegistered flag, so it is added and removed
        // together with the receivers.
        App.stateReceiver.addHandler(downloadListener);
        receiverRegistered = true;
    }

    private void unregisterReceivers() {
        if (!receiverRegistered) {
            return;
        }
        unregisterReceiver(networkReceiver);
        unregisterReceiver(packageReceiver);
        HomeKeyEventReceiver.unRegisterReceive(this);
        App.stateReceiver.removeHandler(downloadListener);
        receiverRegistered = false;
    }

    /** Back on the main screen: the current tab may take it; otherwise the app goes to the background. */
    private boolean handleBack() {
        // The current tab gets the back key with a null event. If it does not consume it, the task
        // moves to the back instead of the activity finishing. True is returned either way, so the
        // default back handling never runs.
        if (mainFragment != null && mainFragment.onKeyDown(KeyEvent.KEYCODE_BACK, null)) {
            return true;
        }
        moveToBackground(this);
        return true;
    }

    /** The screen: the tab container goes into fl_contain. */
    private void initContentView() {
        setContentView(R.layout.activity_main);
        // Runs at once on this thread, right after setContentView, so fl_contain already exists. A
        // fragment restored under the "MainFragment" tag is reused rather than a second one being
        // added.
        new AddMainFragmentTask(this).run();
    }

    /** Starts the activity that a push or a link carried in "targetIntent". */
    private void startTargetIntent(Intent intent) {
        // The extra is removed before anything is started, so a repeated delivery of the same
        // intent does not start it again.
        Intent target = intent.getParcelableExtra("targetIntent");
        if (target != null) {
            intent.removeExtra("targetIntent");
            ComponentName component = target.resolveActivity(getPackageManager());
            // Only a target that resolves to an activity in this app's own package is started. An
            // unresolvable or foreign target is dropped without notice.
            if (component != null && getPackageName().equals(component.getPackageName())) {
                // The URI read and write grant flags are cleared, so the started activity receives
                // no URI grants carried by the target's flags.
                target.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(target);
            }
        }
    }

    /** The start-up checks that run in the background. */
    private void startBackgroundChecks() {
        // The three tasks are queued on ThreadPool.io with no order between them. The remote
        // switch sync and the pre-verify are started from this thread.
        ThreadPool.io(new AntiAddictionSwitchTask(this));
        ThreadPool.io(new PostCreateTask(this));
        ThreadPool.io(new ExistDownloadCheckTask(this));
        RemoteSwitchManager switcher = new RemoteSwitchManager(this);
        switcher.setListener(new SwitcherRefreshListener(this));
        switcher.requestSync();
        // Readies the one-tap login, so that the login screen has the number at hand.
        FlyVerify.preVerify(new PreVerifyPrefetchCallback(this));
    }

    /** The cold-start splash ad and the main screen's interstitial. */
    private void showStartAds() {
        // The launch count is raised before the check, as the hot-start path in
        // HomeLifecycleCallbacks also does, which uses position 4 instead of 1. The lambda runs
        // only when showSplashAd finds the time condition met, and it marks the splash loaded
        // before starting the ad activity.
        SplashManager.addLaunchCount();
        splashAdController.showSplashAd(this, 1, () -> {
            SplashManager.getInstance().setLoaded(true);
            IAdModuleImpl.startAdSplashActivity(this, false, R.drawable.acc_splash, R.drawable.icon, 1);
        }, null);
        // Holds mainUiOnCreate's result for HomeLifecycleCallbacks to read on a later resume.
        mainInsertPending = adModule.mainUiOnCreate(this, 1);
    }

    /** Reports the page now shown, once the tabs have settled. */
    private void reportCurrentPageLater() {
        // Runs on the main thread 500 ms after each resume.
        ThreadPool.mainThreadDelayed(new ReportCurrentPageTask(this), 500);
    }

    /** The floating entry of the main screen. */
    public void showFloatView() {
        // The first call creates the manager and checks whether to show the view. Later calls only
        // resume the existing manager.
        if (mainBanner == null) {
            mainBanner = new FloatViewManager();
            mainBanner.checkToShowFloatView(this);
        } else {
            mainBanner.resume();
        }
    }

    /** The VIP prompts of the main screen. */
    public final void showVipPrompts() {
        VipUtilsKt.checkPreVip(this);
        VipUtilsKt.showExpiringDialog(this);
    }

    /** Shows the tab tip while a download or an update is pending. */
    public final void observeDownloadTip() {
        // This activity is the owner, so updates arrive only while it is at least started and stop
        // when it is destroyed. A null or false value hides the tip, because switchTipHidden gets
        // true unless the value is TRUE. Nothing happens if the fragment has no "gameLibray" page.
        switchModel.getExistDownloadOrUpdate().observe(this, exist -> {
            if (mainFragment != null && mainFragment.pageIndexes.containsKey("gameLibray")) {
                mainFragment.switchTipHidden(!Boolean.TRUE.equals(exist), mainFragment.pageIndexes.get("gameLibray"));
            }
        });
    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    public final void unregisterLifecycleCallbacks() {
        if (lifecycleCallbacks != null) {
            getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
    }

    /**
     * Registered on the Application, so the callbacks see every activity of the app until
     * releaseOnDestroy removes them.
     */
    public final void registerLifecycleCallbacks() {
        lifecycleCallbacks = new HomeLifecycleCallbacks(this, "MainActivity");
        getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public final void createModels() {
        // ViewModelProvider(this) keeps the same SwitchModle across configuration changes of this
        // activity.
        switchModel = new ViewModelProvider(this).get(SwitchModle.class);
        packageReceiver = new PackageChangeReceiver();
        adModule = new IAdModuleImpl();
        splashAdController = new SplashAdController();
    }

    public final void handleResume() {
        resumed = true;
        // Read again at every resume; it is an empty string while the fragment is null.
        pageName = getCurrentPageName();
        reportCurrentPageLater();
        adModule.mainUiOnResume(this);
    }

    public final void handlePause() {
        resumed = false;
        adModule.mainUiPause();
    }

    /** The name of the tab shown now. */
    public final String getCurrentPageName() {
        return mainFragment == null ? "" : mainFragment.getCurrentPage();
    }

    /**
     * Both unregister steps return early if they have already run.
     */
    public final void releaseOnDestroy() {
        unregisterLifecycleCallbacks();
        unregisterReceivers();
        adModule.mainUiDestory();
    }

    /** The first focus of the main screen: the floating entry and the VIP prompts. */
    public final void handleFirstFocus() {
        if (!resumeHandled) {
            resumeHandled = true;
            showFloatView();
            showVipPrompts();
        }
    }

    public final void resumeFloatView() {
        // Does nothing before the first focus creates mainBanner, or while the activity is not
        // resumed. onResume calls this after handleResume has set resumed.
        if (mainBanner != null && resumed) {
            mainBanner.resume();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        handleBack(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createModels();
        initContentView(this);
        registerLifecycleCallbacks();
        registerReceivers(this);
        observeDownloadTip();
        initSdks(this);
        startBackgroundChecks(this);
        showStartAds(this);
    }

    @Override
    public void onDestroy() {
        releaseOnDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to handleBack, which returns true, so the default handling is
        // bypassed; other keys fall through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleBack(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent from now on.
        setIntent(intent);
        handleIntent(this, intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        handlePause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results reach the tab container only after it exists.
        if (mainFragment != null) {
            mainFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handleResume();
        resumeFloatView();
    }

    @Override
    public void onStop() {
        super.onStop();
        homePressed = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus counts; handleFirstFocus itself keeps the work to once.
        if (hasFocus) {
            handleFirstFocus();
        }
    }

    /** "exit": a caller closes the app through the main screen. */
    public final void handleExitExtra(Intent intent) {
        // A missing "exit" extra counts as false.
        if (intent.getBooleanExtra("exit", false)) {
            finish();
        }
    }

    public final void switchToAccelerateTab() {
        if (mainFragment != null) {
            mainFragment.switchPage("accelerate");
        }
    }

    /** "shortcut": a link or a push opens the accelerate tab ("openLaunch") or the VIP purchase ("openVip"). */
    public final void handleShortcutExtra(Intent intent) {
        String shortcut = intent.getStringExtra("shortcut");
        // Removed even when it holds neither known value, so an unknown shortcut is dropped.
        intent.removeExtra("shortcut");
        // Compared on the literal, so a null extra matches neither branch.
        if ("openLaunch".equals(shortcut)) {
            switchToAccelerateTab();
        } else if ("openVip".equals(shortcut)) {
            VipUtilsKt.openVipPurchase(this);
        }
    }

    /**
     * Decides whether a splash ad may show for a position, reporting each step to BiReporter as
     * the "99_ad_event_show" event. checkSplashAdTime blocks the ad for VIP users. Otherwise a
     * user whose ad position is not yet released counts as new and fails the time check without
     * AdPlatConfig being consulted.
     */
    public static class SplashAdController {
        public void showSplashAd(Context context, int splashPosition, Runnable runnableOnTimeOk, Runnable runnableOnTimeNotOk) {
            Context context2 = context;
            // A true result blocks the ad, and neither runnable runs.
            if (checkSplashAdTime(context2, splashPosition)) {
                return;
            }
            // If isAdReleased is false, isNewUserAD is true, timeIsOk stays false and the reason
            // reported below is the new-user one.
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
                // Records a passed frequency check with the position name, the splash ad type and
                // whether the launch is cold or hot.
                BiReporter.getInstance()
                        .putString("99_ad_position_new", AdControlManager.instance.getPositionName(splashPosition))
                        .putString("99_ad_type_new", "开屏广告")
                        .putString("99_ad_pull_status", state)
                        .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                        .apply("99_ad_event_show");
                SpUtils spUtilsCus = SpUtils.getInstance(context2, "sp_customization");
                //oaid
                String oaid = OaidUtil.getOaid(context2);
                // An empty OAID leaves the stored OAIDs unchanged; sub-channel 10 also stores it
                // as the second OAID.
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
                // Personalization defaults to true when the key was never stored.
                DataInfo.setPersonalizedStatus(spUtilsCus.getBoolean("SP_KEY_CUSTOMIZATION_AD", true));
                // Stored as 1 when an overseas game is being accelerated, else 0.
                DataInfo.setIs_game(GameInfoUtil.isOverseaAccelerated(context2) ? 1 : 0);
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
         * Reports the start of the check, then returns true only for VIP users. It stores the VIP
         * state in DataInfo on every call, and a blocked result sends a second event giving the
         * VIP reason.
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
