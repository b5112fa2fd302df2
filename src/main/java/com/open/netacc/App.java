/*
 * Sets up the application process. attachBaseContext calls NativeHelper, flushes the debug log and
 * creates a per-process delegate, whose onAttach and onCreate are forwarded only when it exists.
 * onCreate initializes the acceleration core, enables the proxy setting, and registers four
 * receivers: the VPN info receiver, the two download-engine receivers whose actions their own
 * helpers fill in, and the system download-complete receiver that hands the finished file to the
 * installer. Static maps shared across the app hold per-package download ids, connection info and
 * unattended-acceleration times. The VPN receiver replaces AccelerationManager.appInfos with the
 * broadcast's per-app numbers, rebroadcasts the raw JSON and reports a start-game event once per
 * pending accelratingPackage.
 */
package com.open.netacc;

import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galtenor.kxqp.download.handle.GameDecorate;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.nat.NativeHelper;
import com.galtenor.kxqp.ui.data.model.NetworkConnectionInfo;
import com.github.shadowsocks.LaunchActivity;

import app.boot.DebugLogger;
import app.bootstrap.ProcessAppDelegate;
import app.download2.GameDecorator;
import app.stats3.BiReporter;
import app.stats3.GameEventReporter;
import app.stats3.StatusReportKt;
import app.update.NetworkListener;
import app.util.ApkInstaller;
import app.util.GameInfoUtil;

import settings.ProxySettings;

import logging.Logger;

import proxy.AccelerationManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class App extends Application {

  /**
   * Registered in onCreate after registerActions fills its filter.
   */
  public static GameDecorator.DownloadReceiver stateReceiver =
      new GameDecorator.DownloadReceiver();

  /** The older download engine's receiver (download/handle): its handlers hear the same actions. */
  public static GameDecorate.Receiver downReceiver = new GameDecorate.Receiver();

  /**
   * 加速者代理
   */
  public ProcessAppDelegate accelerator;
  /**
   * Maps a package name to the live set of its download ids; read and grown through downloadIdsOf.
   */
  public static ConcurrentHashMap<String, Set<String>> packageNames = new ConcurrentHashMap<>();

  /**
   * 当前正在加速的应用包名
   */
  public static String accelratingPackage;

  /**
   * The native side's part of attaching. Its members now have Java bodies (NativeHelper loads no
   * library), so it only marks the attach in the debug log.
   */
  public final void logAttach(Context ctx) {
    DebugLogger.logInfo("APP attachBaseContext " + ctx.getPackageName());
  }

  @Override
  public void attachBaseContext(Context base) {
    // Called with the raw base context before super.attachBaseContext installs it.
    NativeHelper.onAttachBaseContext(base);
    super.attachBaseContext(base);
    DebugLogger.flushLog();
    // createForProcess may return null; then onAttach here and the onCreate forwarding later are
    // both skipped.
    accelerator = ProcessAppDelegate.createForProcess(this, base);
    if (accelerator != null) {
      accelerator.onAttach(base);
    }
    logAttach(base);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    DebugLogger.logError("APP attachBaseContext");
    // elapsedRealtime ignores wall-clock changes; a start of 1000 and an end of 1250 log cost=250
    // milliseconds.
    long start = SystemClock.elapsedRealtime();
    String processName = ProcessAppDelegate.currentProcessName();
    Logger.i("AppProfile",
        "onCreate: start----" + processName);
    // The acceleration core is set up with LaunchActivity before any receiver is registered.
    AccelerationManager.CoreInstance.init(this, LaunchActivity.class);
    ProxySettings.setEnabled(true);
    // The action is the package name plus ".act.vpn.connected.info" (package "p" gives
    // "p.act.vpn.connected.info"); RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
    registerReceiver(vpnInfoReceiver,
        new IntentFilter(getPackageName() + ".act.vpn.connected.info"),
        Context.RECEIVER_NOT_EXPORTED);
    // Forwarded only when attachBaseContext produced a delegate.
    if (accelerator != null) {
      accelerator.onCreate(this);
    }
    NetworkListener.startListening(this);
    IntentFilter filter = new IntentFilter();
    // registerActions must fill the filter before registerReceiver, since a filter with no actions
    // matches no broadcast.
    stateReceiver.registerActions(this, filter);
    registerReceiver(stateReceiver, filter);
    IntentFilter downFilter = new IntentFilter();
    // The same order holds for the other download engine's receiver.
    downReceiver.addDownAction(this, downFilter);
    registerReceiver(downReceiver, downFilter);
    IntentFilter fl = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    // Completions from the system DownloadManager go to downloadReceiver, which passes the file to
    // ApkInstaller.
    registerReceiver(downloadReceiver, fl);
    long end = SystemClock.elapsedRealtime();
    Logger.i("AppProfile",
        "onCreate: end----" + processName
            + ", cost=" + (end - start));
    DebugLogger.logError("APP onCreate");
  }

  /**
   * The ids of the running downloads of a package (kept in packageNames); the set is live, so
   * callers add and clear ids in it.
   */
  public static Set<String> downloadIdsOf(String pkg) {
    // computeIfAbsent creates an empty concurrent set on first use, so the result is never null
    // and repeated calls for one package return the same set.
    return packageNames.computeIfAbsent(pkg, k -> ConcurrentHashMap.newKeySet());
  }

  /** Maps each of the download ids to the package whose downloads hold it; unknown ids are left out. */
  public static Map<String, String> packagesOfDownloadIds(List<String> ids) {
    // Each id is checked against every package, costing ids times packages; with {a:[7], b:[7,8]}
    // and ids [7,9], 9 is left out and 7 maps to whichever of a or b the iteration reaches last.
    Map<String, String> result = new HashMap<>();
    for (String id : ids) {
      for (Map.Entry<String, Set<String>> e : packageNames.entrySet()) {
        if (e.getValue().contains(id)) {
          result.put(id, e.getKey());
        }
      }
    }
    return result;
  }

  /**
   * Alias of downloadIdsOf, like getDownloadIds, getConnections and getDownloadTasks below; all
   * four return the same live set.
   */
  public static Set<String> getIdSet(String pkg) {
    return downloadIdsOf(pkg);
  }

  public static Set<String> getDownloadIds(String pkg) {
    return downloadIdsOf(pkg);
  }

  public static Set<String> getConnections(String pkg) {
    return downloadIdsOf(pkg);
  }

  public static Set<String> getDownloadTasks(String pkg) {
    return downloadIdsOf(pkg);
  }

  /**
   * Alias of packagesOfDownloadIds, as is getPkgWithDownId.
   */
  public static Map<String, String> resolveKeys(List<String> ids) {
    return packagesOfDownloadIds(ids);
  }

  public static Map<String, String> getPkgWithDownId(List<String> ids) {
    return packagesOfDownloadIds(ids);
  }

  /**
   * A plain HashMap, with no locking of its own.
   */
  public static final HashMap<String, NetworkConnectionInfo> connectionInfos = new HashMap<>();

  /**
   * The same map object under a second name, so writes through either name show in both.
   */
  public static final HashMap<String, NetworkConnectionInfo> networkConnections = connectionInfos;

  /** Games whose acceleration ran long unattended, until they are stopped. */
  public static final Map<String, Long> longTimeUnAccInfo = new ConcurrentHashMap<>();

  /**
   * Handles the VPN's per-app info broadcast registered in onCreate.
   */
  public BroadcastReceiver vpnInfoReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The "info" extra is expected to be a JSON object mapping keys to numbers.
      String string = intent.getStringExtra("info");
      new StringBuilder().append("onReceive: ").append(string);
      Map<String, Long> map = new HashMap<>();
      // If the string is null or not a JSON object, the constructor throws and map stays empty, so
      // appInfos ends up cleared.
      try {
        JSONObject json = new JSONObject(string);
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
          String key = iterator.next();
          // optLong gives 0 for a value that is not a number: {"a":"x"} yields a=0, while
          // {"a":"12"} yields 12.
          long date = json.optLong(key);
          map.put(key, date);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // clear followed by putAll replaces the contents rather than merging them.
      AccelerationManager.appInfos.clear();
      AccelerationManager.appInfos.putAll(map);
      // The raw string is forwarded unchanged, even when parsing failed.
      Intent info = new Intent(getPackageName() + ".act.vpn.app");
      info.putExtra("acc_app_info", string);
      sendBroadcast(info);
      // Reports only when a package is pending and appears in the fresh info.
      if (!TextUtils.isEmpty(accelratingPackage)
          && AccelerationManager.appInfos.containsKey(accelratingPackage)) {
        GameEventReporter.getInstance(context).reportEvent15000(accelratingPackage);
        HashMap<String, String> param = new HashMap<>();
        // Each IP and the area name are added only when non-empty, so missing values leave their
        // keys out.
        String ip = GameInfoUtil.getDlIp(context, accelratingPackage);
        if (!TextUtils.isEmpty(ip)) {
          param.put("down_IP", ip);
        }
        ip = GameInfoUtil.getLoginIp(context, accelratingPackage);
        if (!TextUtils.isEmpty(ip)) {
          param.put("load_IP", ip);
        }
        ip = GameInfoUtil.getGameIp(context, accelratingPackage);
        if (!TextUtils.isEmpty(ip)) {
          param.put("node_IP", ip);
        }
        String name = GameInfoUtil.getDlAreaName(context, accelratingPackage);
        if (!TextUtils.isEmpty(name)) {
          param.put("node_area", name);
        }
        param.put("game_packagename", accelratingPackage);
        param.put("open_situation", "节点调用成功");
        param.put("is_udp_direct_out", StatusReportKt.describeDnsMode(context, accelratingPackage));
        BiReporter.reportStartGame(param);
        // Stores the package as the last accelerated one in the "sp_node_cache" preferences.
        SpUtils.getInstance(context, "sp_node_cache").putString(
            "SP_KEY_LAST_ACCELERATE_PKG", accelratingPackage);
        // Cleared so later broadcasts do not report the same start again until a new package is
        // set.
        accelratingPackage = null;
      }
    }
  };

  public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      // A null intent or null action is ignored.
      String action = intent == null ? null : intent.getAction();
      if (action == null) return;
      if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
        Uri downloadFileUri = null;
        // -1 when the extra is missing; the query then filters on that id.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        DownloadManager manager =
            (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = manager.query(query);
        // The local URI is read only when the first row reports STATUS_SUCCESSFUL.
        if (c != null && c.moveToFirst() &&
            c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                == DownloadManager.STATUS_SUCCESSFUL) {
          downloadFileUri = Uri.parse(
              c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
        }
        // The cursor is closed before installing, whether or not a row was read.
        if (c != null) {
          c.close();
        }
        ApkInstaller.installApk(getApplicationContext(), downloadFileUri);
      }
    }
  };
}
