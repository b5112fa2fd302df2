/*
 * Drives start-up of the main process, the one whose name equals the package name. onAttach moves
 * a legacy ".platformcache" directory to "platformcache", schedules dex optimisation of its jars
 * on the IO pool, clears modified ad libraries and starts core init. onCreate installs the crash
 * handler and app context and runs delayed init. Only when the service protocol is accepted does
 * it also fill the shared DataInfo ad fields, pull server city IPs and register activity lifecycle
 * tracking. The migration runs synchronously before the optimiser is queued, so the background
 * walk sees the renamed directory.
 */
package app.bootstrap;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.android.app.util.PrivApiUtil;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.avds.socket.AdAutoPubCntUtil;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.EmulatorUtil;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.network.ApiSeverManager;
import com.galtenor.kxqp.support.oaid.OaidUtil;
import com.galtenor.kxqp.swipe.LifeCycleUtil;
import com.galtenor.kxqp.ui.vip.VipManager;
import com.galtenor.kxqp.utils.LBPackageDexOptimizer;

import ad.version.DynamicJarUtils;
import app.boot.ServiceProtocolHelper;
import app.context.AppContextHolder;
import app.crash2.CrashHandler;
import app.info.ApkInfo;
import app.info.DeviceInfo;
import app.init.InitScheduler;
import app.log.Logger;
import app.plugin.resources.ClassRegistry;
import app.plugin.resources.ComponentLookup;
import app.util.AppInfoUtils;
import app.util.GameInfoUtil;
import app.util.ServerUrls;
import app.util.SystemPropertyUtil;
import network.NetworkApiProvider;

import java.io.File;

public class MainProcessDelegate extends ProcessAppDelegate {
    public static MainProcessDelegate instance;

    public MainProcessDelegate(Application application, String processName) {
        super(application, processName);
        DataInfo.setApplicationContext(application);
    }

    /**
     * Uses double-checked creation locked on the class; once the instance is built, later
     * arguments are ignored.
     */
    public static MainProcessDelegate getInstance(Application application, String processName) {
        if (instance == null) {
            synchronized (MainProcessDelegate.class) {
                if (instance == null) {
                    instance = new MainProcessDelegate(application, processName);
                }
            }
        }
        return instance;
    }

    /**
     * Static, so it can fill DataInfo from channel data, emulator and game checks, VIP state,
     * privacy consent, OAID, device ID and stored preferences without an instance. Every value is
     * read fresh on each call, so calling it again refreshes the shared fields.
     */
    public static void initAdInfo(Context context) {
        long start = System.currentTimeMillis();
        DataInfo.DEBUG_AD_LOG = false;
        DataInfo.setMainChId(ApkInfo.readMainChannel(context));
        DataInfo.setSubChId(ApkInfo.readSubChannel(context));
        DataInfo.setIsEmulator(EmulatorUtil.isEmulator(context));
        DataInfo.setIs_game(GameInfoUtil.isOverseaAccelerated(context) ? 1 : 0);
        DataInfo.setIsVip(VipManager.Companion.getInstance(context).isVip());
        DataInfo.setAgreePrivacy(ServiceProtocolHelper.Companion.isServiceProtocolAccepted(context));
        String oaid = OaidUtil.getOaid(context);
        // An empty or null OAID leaves both stored OAID fields untouched; the secondary OAID is
        // copied only for sub-channel 10.
        if (!TextUtils.isEmpty(oaid)) {
            DataInfo.setOaid(oaid);
            if (ApkInfo.readSubChannel(context) == 10) {
                DataInfo.setOaid2(oaid);
            }
        }
        // The app-list flag is written only for users who did not upgrade; for upgrade users it
        // keeps whatever DataInfo already holds.
        if (!AppInfoUtils.isUpgradeUser()) {
            DataInfo.setCanReadAppList(AdAutoPubCntUtil.canReadAppList(context));
        }
        DataInfo.setAid(DeviceInfo.getDeviceId(context));
        DataInfo.setS2sURL(ServerUrls.thirdPartyBaseUrl + "terrace_api.php");
        // Personalized ads default to on when the "sp_customization" preference has never been
        // saved.
        boolean curCustomizationAd = SpUtils.getInstance(context, "sp_customization").
                getBoolean("SP_KEY_CUSTOMIZATION_AD", true);
        DataInfo.setPersonalizedStatus(curCustomizationAd);
        Logger.d("MainProcess", "initAdInfo: dataInfo = " + DataInfo.printString());
        long end = System.currentTimeMillis();
        new StringBuilder().append("initAdInfo: end = ").append(end - start);
    }

    /**
     * Wrapper passed as the task to the IO pool in onAttach.
     */
    private void prepareDexCache() {
        prepareDexOptimizer(application);
    }

    @Override
    public void onAttach(Context base) {
        super.onAttach(base);
        AppContextHolder.attach(application);
        // Must finish before prepareDexCache is queued on the next line, because the optimiser
        // walks "platformcache", not the old dotted name.
        migratePlatformCache(application);
        ThreadPool.io(this::prepareDexCache);
        DynamicJarUtils.clearAdSoIfModified(base, processName);
        InitScheduler.getInstance().initCore(base);
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        SystemPropertyUtil.emptyInit();
        CrashHandler.getInstance().init(context);
        AppContextHolder.init((Application) context);
        InitScheduler.getInstance().initDelayed(context);
        HomeKeyEventReceiver.init(context.getPackageName());

        // Ad info, the server IP pull and lifecycle tracking are skipped entirely until the
        // service protocol is accepted; this method does not retry them.
        if (ServiceProtocolHelper.Companion.isServiceProtocolAccepted(context)) {
            initAdInfo(context);
            ApiSeverManager.pullServerCityIp(context);
            LifeCycleUtil.registerActivityLifeCycle(application, context.getPackageName());
        }
        // 注册 ComponentLookup 的实现
        ClassRegistry.register(ComponentLookup.class, NetworkApiProvider.class);
        // Called last, after the registration and all initialisation above.
        InitScheduler.getInstance().releaseResources();
    }

    /**
     * Recursively walks directoryPath and compiles each ".jar" file into outputPath, extending the
     * output path with each subdirectory name and skipping subdirectories whose names start with
     * "lib". For example, platformcache/a/x.jar is compiled with output path tempDex2Oat/a. Work
     * happens only on Android Q or later, with target SDK Q or later, in the main process; the SDK
     * check also keeps Application.getProcessName, added in API 28, off older devices.
     */
    public final void optimizeDexDirectory(Application application, String directoryPath, String outputPath) {
        ApplicationInfo appInfo = application.getApplicationInfo();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && appInfo.targetSdkVersion >= Build.VERSION_CODES.Q
                && TextUtils.equals(Application.getProcessName(), appInfo.packageName)) {
            File file = new File(directoryPath);
            if (file.exists() && file.isDirectory()) {
                File[] childFiles = file.listFiles();
                // A missing, non-directory or empty path does nothing; listFiles returns null on
                // an I/O error, which is treated the same way.
                if (childFiles != null && childFiles.length > 0) {
                    for (File child : childFiles) {
                        if (child != null && child.exists()) {
                            if (child.isFile()) {
                                if (child.getName().endsWith(".jar")) {
                                    LBPackageDexOptimizer.getInstance(application)
                                            .compile(null, child.getAbsolutePath(), outputPath, null, null, null);
                                }
                            } else {
                                if (child.isDirectory()) {
                                    String dirName = child.getName();
                                    if (!dirName.startsWith("lib")) {
                                        optimizeDexDirectory(application, child.getAbsolutePath(), outputPath + File.separator + dirName);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds dataDir/platformcache as the source and dataDir/tempDex2Oat as the output root,
     * initialises the private API helper, then runs the optimiser. It uses the same version and
     * process gate as optimizeDexDirectory, so PrivApiUtil is initialised only when work can
     * follow.
     */
    public final void prepareDexOptimizer(Application application) {
        ApplicationInfo appInfo = application.getApplicationInfo();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && appInfo.targetSdkVersion >= Build.VERSION_CODES.Q
                && TextUtils.equals(Application.getProcessName(), appInfo.packageName)) {
            String baseDir = new StringBuilder().append(application.getApplicationInfo().dataDir).append(File.separator).toString();
            String platformCache = baseDir + ("platformcache");
            String dexTempDirectory = baseDir + "tempDex2Oat";
            PrivApiUtil.initPrivApi();
            optimizeDexDirectory(application, platformCache, dexTempDirectory);
        }
    }

    /**
     * Moves a file or a whole tree. Files are renamed into place, with missing parent directories
     * created and made world-readable. Directories are recreated at the destination, their
     * children moved one by one, and the source then removed. A missing source does nothing. If a
     * rename does not succeed, the file stays at the source, and its directory, still not empty,
     * is not removed.
     */
    public final void moveRecursively(String source, String destination) {
        File sourceFile = new File(source);
        if (!sourceFile.exists()) {
            return;
        }
        File destFile = new File(destination);
        if (sourceFile.isDirectory()) {
            if (!destFile.exists()) {
                destFile.mkdirs();
                destFile.setReadable(true, false);
            }
            File[] childFiles = sourceFile.listFiles();
            if (childFiles != null) {
                for (File childFile : childFiles) {
                    String src = childFile.getAbsolutePath();
                    String dst = destination + File.separator + childFile.getName();
                    moveRecursively(src, dst);
                }
            }
            // Children were moved first, so the directory is empty here when every rename
            // succeeded; File.delete removes only empty directories.
            sourceFile.delete();
        } else if (sourceFile.isFile()) {
            if (destFile.getParentFile() != null && !destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
                destFile.getParentFile().setReadable(true, false);
            }
            sourceFile.renameTo(destFile);
        }
    }

    public final void migratePlatformCache(Application application) {
        String srcFile = application.getApplicationInfo().dataDir + File.separator + ".platformcache";
        if (new File(srcFile).exists()) {
            // For example, "<dataDir>/.platformcache" becomes "<dataDir>/platformcache".
            String targetFile = srcFile.replace(".platformcache", "platformcache");
            moveRecursively(srcFile, targetFile);
        }
    }
}
