/*
 * Drives start-up work in the main process as a lazily built singleton. The constructor stores the
 * application in DataInfo. attachBaseContext adds a one-off new-user upload, gated by privacy
 * consent and a FIRST_SENT preference, and then loads the ad module's jar. onCreate sends version
 * recording and push setup to the IO pool. On the calling thread it then installs the crash
 * handler, initialises AppGlobal, starts third-party SDKs and loads ad assets. The static
 * m3rdSdkInited flag makes init3rdSdk run its work at most once per process after consent.
 */
package com.galtenor.kxqp.process;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.android.admodule.impl.IAdModuleImpl;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.helper.UserPrivacyHelper;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.push.PushLoader;
import com.galtenor.kxqp.service.crash.CrashHandler;
import com.galtenor.kxqp.statistics.BiLoader;
import com.galtenor.kxqp.thpool.ThreadPool;
import com.galtenor.kxqp.util.info.DualaidApkInfo;
import com.galtenor.staticslio.use.StatisticsBuilderRaw;
import com.umeng.commonsdk.UMConfigure;
import com.zero.support.common.AppGlobal;

/**
 * Describe : 主进程管理类
 */
public class MainProcess extends BaseProcess {
    /**
     * Lock used only by the double-checked creation in getInstance.
     */
    public static Object synObject = new Object();
    private static final String TAG = "MainProcess";
    /**
     * Becomes true only after every SDK call in init3rdSdk has returned. If one of them throws,
     * the flag stays false and a later call tries again.
     */
    public static boolean m3rdSdkInited = false;
    /**
     * Holds the result of PushLoader.loadPushSdk. It decides whether PushLoader.initPushSdk is
     * called.
     */
    private boolean mPushInitFlag;
    private static MainProcess instance;

    private MainProcess(Application application, String currentProcessName) {
        super(application, currentProcessName);

        DataInfo.setApplicationContext(application);
    }

    /**
     * The first caller's application and process name are stored. Arguments passed on later calls
     * are ignored.
     */
    public static MainProcess getInstance(Application application, String currentProcessName) {
        if (instance == null) {
            synchronized (synObject) {
                if (instance == null) {
                    instance = new MainProcess(application, currentProcessName);
                }
            }
        }
        return instance;
    }

    /**
     * The process name comes from /proc for the calling process, so whichever process calls first
     * fixes the stored processName.
     */
    public static MainProcess getInstance(Application application) {
        return getInstance(application, getCurrentProcessName());
    }

    @Override
    public void attachBaseContext(Context baseContext) {
        // The base call runs first, so logging is initialised and the statistics task is queued
        // before the upload check.
        super.attachBaseContext(baseContext);

        //用户同意隐私协议后才可进行初始化
        boolean isPrivacyAgreed = SpUtils.getInstance(baseContext, "SP_HELLO")
                .getBoolean("KEY_SERVICE_PROTOCOL", false);
        if (isPrivacyAgreed) {
            // From API 11, MODE_MULTI_PROCESS makes the file re-read on access, so values written
            // by other processes are seen.
            SharedPreferences mSpUploadtime = baseContext.getSharedPreferences("UPLOADTIME",
                    Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            // This class only reads FIRST_SENT. The upload is queued on every attach while the
            // value is missing or false.
            if (!mSpUploadtime.getBoolean("FIRST_SENT", false)) {
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "run: upload new user");
                        // Runs on the IO pool rather than the attach thread.
                        StatisticsBuilderRaw.getInstance().uploadNewUser(baseContext, "105",
                                "200", 19, false, "a");
                    }
                });
            }
        }

        // This step only logs. The actual push setup is done by initPushSdk inside the background
        // task that onCreate queues.
        loadPushSdk(baseContext);

        // The ad module's jar is loaded here, at attach time. Its assets are loaded later, in
        // onCreate.
        IAdModuleImpl.loadDynamicJarWithAd(baseContext);
    }

    @Override
    public void onCreate(Context baseContext) {
        super.onCreate(baseContext);

        //初始化数据
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    SpUtils spUtils = SpUtils.getInstance(baseContext, "hello");
                    //sp版本号
                    int spVersion = spUtils.getInt("first_version", 0);
                    // A stored positive value is never overwritten, so the first installed version
                    // is kept. For example, installed at 120 and upgraded to 130, the value stays
                    // 120.
                    if (spVersion <= 0) {
                        //version。如果低于0可能是第一次安装或者sp未初始化
                        PackageManager pm = baseContext.getPackageManager();
                        PackageInfo packageInfo = pm.getPackageInfo(baseContext.getPackageName(), 0);
                        int codeVersion = packageInfo.versionCode;

                        spUtils.putInt("first_version", codeVersion);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

                //push初始化
                initPushSdk(baseContext);
            }
        });

        // Runs on the calling thread, concurrently with the queued background task.
        CrashHandler.getInstance().init(baseContext);
        // The cast throws ClassCastException unless the context passed in is the Application
        // itself.
        AppGlobal.initialize((Application) baseContext);

        // This returns at once before privacy consent. Because it is public, it can be called
        // again once consent is given.
        init3rdSdk();

        IAdModuleImpl.loadDynamicAssetsWithAd(baseContext);
    }

    private void loadPushSdk(Context baseContext) {
        Log.d(TAG, "loadPushSdk: ");
    }

    /**
     * If loadPushSdk reports false, initialisation is skipped. Exceptions from initPushSdk are
     * swallowed, but those from loadPushSdk propagate.
     */
    public void initPushSdk(Context context) {
        mPushInitFlag = PushLoader.getInstance.loadPushSdk(context);
        Log.d(TAG, "initPushSdk: " + mPushInitFlag);
        if (mPushInitFlag) {
            try {
                PushLoader.getInstance.initPushSdk(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void init3rdSdk() {
        // The completion flag is checked before consent, so after a successful run the privacy
        // lookup is skipped.
        if (m3rdSdkInited || !UserPrivacyHelper.Companion.isPrivacyAgreed(mApplication)) {
            return;
        }

        Log.d(TAG, "begin init3rdSdk");
        //使用AppGlobal获取全局上下文
        com.zero.support.core.AppGlobal.inject(mApplication);
        BiLoader.init(mApplication);
        if (LogUtil.isDebug)
            UMConfigure.setLogEnabled(true);

        String umAppkey = "YOUR_UMENG_APP_KEY";
        // The channel joins the main and sub channels with a dash. For example, "xm" and "01" give
        // "xm-01".
        String umChannel = DualaidApkInfo.getApkMainCh(mApplication) + "-" + DualaidApkInfo.getApkSubCh(mApplication);
        // preInit is called before init, with the same key and channel.
        UMConfigure.preInit(mApplication, umAppkey, umChannel);//初始化组件化基础库
        UMConfigure.init(mApplication, umAppkey, umChannel, UMConfigure.DEVICE_TYPE_PHONE, null);
        m3rdSdkInited = true;
        Log.d(TAG, "init3rdSdk end");
    }
}
