/*
 * Builds the UI state and server queries for downloadable and installed games, and caches each
 * game's last-used route per package. setPg turns a GameInfo's install, download, subscribe and
 * update state into a ProgressView label and style. QueryDownloadInfoBuild collects package
 * entries into a JSON request, queryDownloadInfo posts it together with the device fields from
 * fillCommParm and decrypts the reply, and buildToDownInfo turns that reply into GameDecorate.Info
 * entries. The downLoad overloads then create target folders, record a task identification for
 * each entry, and either finish entries whose APK already exists or hand them to DownloadManager.
 * The remaining methods write and read the last node addresses, area name and line grades in the
 * "sp_node_cache" and "sp_vip_related" preference files, keyed by package name.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mibelor.na.R;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.download.DownloadManager;
import com.galtenor.kxqp.download.handle.GameDecorate;
import com.galtenor.kxqp.gs.util.Decrypt;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.network.multi.db.DownDao;
import com.galtenor.kxqp.network.multi.down.model.DownBean;
import com.galtenor.kxqp.network.multi.down.model.DownInfo;
import com.galtenor.kxqp.service.ProxyDelayService;
import com.galtenor.kxqp.support.GlobalGameInfoManager;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.data.model.ReginBean;
import com.galtenor.kxqp.ui.intercept.SubscribeInterceptor;
import com.galtenor.kxqp.ui.vip.VipManager;
import com.galtenor.kxqp.ui.widget.ProgressView;
import com.galtenor.kxqp.util.info.DualaidApkInfo;
import com.galtenor.kxqp.util.info.PhoneInfo;
import com.galtenor.kxqp.util.resource.ResourceUtil;
import com.github.shadowsocks.bean.DLAndLoginNode;
import com.github.shadowsocks.bean.NetNode;
import com.github.shadowsocks.bean.NodeType;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameInfoUtil {

    static Gson gson;

    public static final String ICON_CACHE_DIR = "/icon/cache/";
    public static final String CACHE_DIR = "/game/cache/";
    public static final String BASE_NAME = "base.apk";
    private static final String TAG = "GameInfoUtil";

    /**
     * Loaded from SubscribeInterceptor on the first setPg call that reaches the online == 2
     * branch, then reused for later calls; nothing in this class reloads it, so packages
     * subscribed afterwards appear only if other code updates or resets this set.
     */
    public static Set<String> subscribedSet;

    /**
     * Chooses one branch in a fixed order: installed and not in download state 1 or 2, then online
     * == 2 (subscription), then hidden when the recommend switch is off, and otherwise a download
     * label picked from the download state. The local state starts at 2 and keeps that value
     * unless a branch sets 0, 1 or 3. The progress value is written only in the last branch.
     */
    public static void setPg(Context context, ProgressView pg, GameInfo data) {
        boolean recommend = ViewSwitcher.mSwitch;
        String s = null;
        int state = 2;
        pg.setEnabled(true);

        // An installed game in download state 1 or 2 skips this branch and falls through to the
        // later ones, so a running or paused update still shows its pause or continue label.
        if (data.isInstalled() && data.getDownState() != 1
                && data.getDownState() != 2) {

                // The update label needs both needUpdate and button status 1; in every other case
                // an installed game shows the accelerate label with the default state 2.
                if (data.needUpdate(context) && data.getButtonStatus() == 1) {
                    s = context.getString(R.string.update_tilte);
                    state = 0;
                } else {
                    s = context.getString(R.string.accelerate_title);
                }
                pg.setVisibility(View.VISIBLE);
                pg.setText(s);
                pg.setState(state);

        } else if (data.online == 2) {
            if (subscribedSet == null) {
                subscribedSet = SubscribeInterceptor.getAlreadySuccess(context);
            }
            boolean alreadySubscribed = subscribedSet != null && subscribedSet.contains(data.packageName);
            s = alreadySubscribed ? context.getString(R.string.already_subscribe) : context.getString(R.string.subscribe);
            pg.setVisibility(View.VISIBLE);
            pg.setText(s);
            pg.setState(alreadySubscribed ? 3 : 0);
            pg.setDrawableLeft(null, ResourceUtil.dip2px(context, 3));
        } else if (!recommend) {
            pg.setVisibility(View.GONE);
        } else {
            // Button status 0 wins over every download state: the button shows the do-not-install
            // label and is disabled. For example, button status 1 with download state 2 reaches
            // the continue label with state 1.
            if (data.getButtonStatus() == 0) {
                s = context.getString(R.string.dont_install);
                state = 0;
                pg.setEnabled(false);
            } else if (data.getDownState() == 7) {
                s = context.getString(R.string.wait);
                state = 0;
            } else if (data.getDownState() == 5) {
                s = context.getString(R.string.check_resource);
            } else if (data.getDownState() == 1) {
                s = context.getString(R.string.pause);
                state = 1;
            } else if (data.getDownState() == 2) {
                s = context.getString(R.string.continu);
                state = 1;
            } else if (data.getDownState() == 0) {
                if (data.needUpdate(context)) {
                    s = context.getString(R.string.update_tilte);
                    state = 0;
                } else {
                    s = context.getString(R.string.state_download);
                    state = 0;
                }
            } else if (data.getDownState() == 4) {
                s = context.getString(R.string.install);
            } else if (data.getDownState() == 3) {
                s = context.getString(R.string.failed);
            } else {
                if (data.needUpdate(context)) {
                    s = context.getString(R.string.update_tilte);
                    state = 0;
                } else {
                    s = context.getString(R.string.state_download);
                    state = 0;
                }

            }
            pg.setVisibility(View.VISIBLE);
            pg.setText(s);
            pg.setProgress(data.getProgress());
            pg.setState(state);
            pg.setDrawableLeft(null, ResourceUtil.dip2px(context, 3));
        }
    }

    /**
     * True only for 1, 2 and 3, the states that setPg labels pause, continue and failed; 0, 4, 5,
     * 7 and any other value give false.
     */
    public static boolean isDownloadState(int downstate) {
        return downstate == 1 || downstate == 2 || downstate == 3;
    }

    /**
     * Builds <external storage>/ACC/game/cache/<pkg>/base.apk, creating the package folder first
     * if it is absent. For pkg "com.a.b" the result ends in "/ACC/game/cache/com.a.b/base.apk".
     * Only the folder is created, never the file itself.
     */
    public static String getApkCachePath(Context context, String pkg) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/ACC" + CACHE_DIR + pkg + "/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        String result;
        result = path + BASE_NAME;
        return result;
    }

    /**
     * 解析DownLoadInfo_gm
     */
    public static DownBean resetBean(Context context, String downLoadInfo_gm) {
        // The one-element array lets the anonymous callback store its result; the method returns
        // whatever the callback stored by the time query returns, and null for an empty key or
        // when no row is found.
        final DownBean[] bean = new DownBean[1];
        if (!TextUtils.isEmpty(downLoadInfo_gm)) {
            DownDao.getInstance(context).query(downLoadInfo_gm, new DownDao.Callback() {
                @Override
                public void exec(Cursor cursor) {
                    // Only the first row is read. A false result from resetInfo is only logged,
                    // and the bean is still returned.
                    if (cursor != null && cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex("path"));
                        String url = cursor.getString(cursor.getColumnIndex("url"));
                        String info = cursor.getString(cursor.getColumnIndex("info"));
                        DownInfo down = new DownInfo();
                        down.filePath = path;
                        down.downloadUrl = url;

                        bean[0] = new DownBean(down);
                        if (!bean[0].resetInfo(info, true)) {
                            Log.e(TAG, "resetBean: download error!!");
                        }
                        LogUtil.d(TAG, "exec: " + bean[0]);
                    }
                }
            });
        }
        return bean[0];
    }

    /**
     * Collects the package list for a download query; setDownloadInfos and setUpdateInfos each
     * replace all three fields through setPkgInfos, so only the last setter called before build
     * takes effect.
     */
    public static class QueryDownloadInfoBuild {
        JSONArray pkgInfos;
        String pkgs;
        boolean isUpdate = false;

        public QueryDownloadInfoBuild setDownloadInfos(String pkg) {
            Set<String> sp = new HashSet<>();
            sp.add(pkg);
            return setDownloadInfos(sp);
        }

        /**
         * Each package gives one entry with ver 0 and cpu 0, and pkgs joins the names with "||".
         * For the set {"a.x", "b.y"}, pkgs becomes "a.x||b.y" or "b.y||a.x", since HashSet
         * iteration order is not fixed. An empty set leaves pkgs empty, so build later returns "".
         */
        public QueryDownloadInfoBuild setDownloadInfos(Set<String> pkg) {
            JSONArray pkgs_arr = new JSONArray();
            StringBuffer pkgs = new StringBuffer();
            Iterator<String> it = pkg.iterator();
            while (it.hasNext()) {
                JSONObject pkgInfo = new JSONObject();
                String str = it.next();
                try {
                    pkgInfo.put("pkg", str);
                    pkgInfo.put("ver", 0);
                    pkgInfo.put("cpu", 0);
                    pkgs_arr.put(pkgInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pkgs.append((pkgs.length() > 0 ? "||" : "") + str);
            }
            setPkgInfos(pkgs_arr, false, pkgs.toString());
            return this;
        }

        /**
         * Unlike setDownloadInfos, each entry carries the installed versionCode, the local CPU
         * value with -1 mapped to 0, the base.apk MD5 and pos 0, and isUpdate is set to true so
         * the request gets "update": 1. getBaseApkMd5 may hash a cached file and persist the
         * result, so this loop can do disk I/O for each game.
         */
        public QueryDownloadInfoBuild setUpdateInfos(Context context, Collection<GameInfo> infos) {
            JSONArray pkgs_arr = new JSONArray();
            StringBuffer pkgs = new StringBuffer();
            for (GameInfo uggInfo : infos) {
                String packageName = uggInfo.packageName;
                Long versionCode = uggInfo.versionCode;
                int cpu = AppInfoUtils.getLocalAppCpuInfo(context, packageName);
                JSONObject pkgInfo = new JSONObject();
                try {
                    pkgInfo.put("pkg", packageName);
                    pkgInfo.put("ver", versionCode);
                    pkgInfo.put("cpu", (cpu == -1) ? 0 : cpu);
                    pkgInfo.put("md5", getBaseApkMd5(context, uggInfo));
                    pkgInfo.put("pos", 0);
                    pkgs_arr.put(pkgInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pkgs.append((pkgs.length() > 0 ? "||" : "") + uggInfo.packageName);
            }

            setPkgInfos(pkgs_arr, true, pkgs.toString());
            return this;
        }

        private QueryDownloadInfoBuild setPkgInfos(JSONArray pkgInfos, boolean isUpdate, String pkgs) {
            this.pkgInfos = pkgInfos;
            this.isUpdate = isUpdate;
            this.pkgs = pkgs;
            return this;
        }

        /**
         * Returns "" without a network call when no setter ran or the joined package string is
         * empty. Otherwise it returns the decrypted reply, which is null when the server gave no
         * body.
         */
        public String build(Context context) {
            if (pkgInfos == null) {
                LogUtil.fatal(context.getPackageName(), "pkgInfos==null");
                return "";
            }

            if (TextUtils.isEmpty(pkgs)) {
                LogUtil.fatal(context.getPackageName(), "isEmpty(pkgs)");
                return "";
            }

            return GameInfoUtil.queryDownloadInfo(context, pkgs, pkgInfos, isUpdate);
        }


        /**
         * Keeps two outcomes apart: null means the server gave no reply, while an empty list means
         * there was nothing to query or the reply had no "pkgs" array.
         */
        public List<GameDecorate.Info> buildToDownInfo(Context context) {
            List<GameDecorate.Info> infos = new ArrayList<>(2);
            String json = build(context);
            if (json == null) {
                return null;
            }
            if (TextUtils.isEmpty(json)) {
                return infos;
            }

            try {
                JSONObject object = new JSONObject(json);
                JSONArray pkgs = object.optJSONArray("pkgs");
                if (pkgs == null) {
                    return infos;
                }

                for (int i = 0; i < pkgs.length(); i++) {
                    JSONObject pkgObj = pkgs.getJSONObject(i);
                    // An entry with IsMulitApk == 1 becomes a placeholder with only isMulti set.
                    // It has no file path, so every caller that builds files skips it.
                    if(pkgObj.optInt("IsMulitApk") == 1){
                        GameDecorate.Info info = new GameDecorate.Info();
                        info.isMulti = true;
                        infos.add(info);
                    }else{
                        String pkgObj_pkg = pkgObj.optString("pkg");
                        String pkgObj_md5 = pkgObj.optString("md5");
                        String pkgObj_url = pkgObj.optString("url");
                        int pkgObj_ver = pkgObj.optInt("ver");
                        long length = pkgObj.optLong("length");
                        int ishas = pkgObj.optInt("ishas");
                        GameDecorate.Info info = new GameDecorate.Info();
                        info.setInfo(context, pkgObj_pkg, length, pkgObj_md5, pkgObj_url, pkgObj_ver);
                        // ishas == 1 marks the entry for single-threaded download; any other value
                        // leaves singleThread at its default.
                        if (ishas == 1) {
                            info.singleThread = true;
                        }
                        infos.add(info);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "buildToDownInfo: parseFromDownInfo error");
                e.printStackTrace();
            }
            return infos;
        }

    }

    /**
     * Adds the fields from fillCommParm, then the query fields, then device and locale fields. A
     * JSONException stops the filling, but the partly filled object is still posted.
     */
    private static String queryDownloadInfo(Context context, String pkgs, JSONArray pkgInfos, boolean bUpdate) {
        JSONObject jsonEncrypt = new JSONObject();
        try {
            fillCommParm(context, jsonEncrypt);
            jsonEncrypt.put("pkgs", pkgs);
            jsonEncrypt.put("pkgInfos", pkgInfos);
            jsonEncrypt.put("client",  0);
            jsonEncrypt.put("areas", 1);
            jsonEncrypt.put("key", "playGame");
            // An empty device or product name is replaced by a single space rather than being
            // omitted.
            jsonEncrypt.put("device", TextUtils.isEmpty(Build.DEVICE) ? " " : Build.DEVICE);
            String product_name = VersionManager.getInstance(context).getString("ro.product.name");
            jsonEncrypt.put("product_name", TextUtils.isEmpty(product_name) ? " " : product_name);
            jsonEncrypt.put("mainch", DualaidApkInfo.getApkMainCh(context, false));
            jsonEncrypt.put("subch", DualaidApkInfo.getApkSubCh(context, false));
            jsonEncrypt.put("apiPublicFlag", 18);
            jsonEncrypt.put("isHOS", DevicesUtilsKt.isHarmonyOS());
            // each ABI value is given as "key:value"
            String cpuAbi32 = DevicesUtilsKt.getSUPPORTED_32_BIT_ABIS();
            // Each ABI string must contain a colon, because index 1 of the split is read; a string
            // without one throws an index exception that the JSONException catch does not handle.
            // Only the text between the first and second colon becomes the value.
            jsonEncrypt.put(cpuAbi32.split(":")[0], cpuAbi32.split(":")[1]);
            String cpuAbi64 = DevicesUtilsKt.getSUPPORTED_64_BIT_ABIS();
            jsonEncrypt.put(cpuAbi64.split(":")[0], cpuAbi64.split(":")[1]);
            String cpuAbi = DevicesUtilsKt.getSUPPORTED_ABIS();
            jsonEncrypt.put(cpuAbi.split(":")[0], cpuAbi.split(":")[1]);
            jsonEncrypt.put("isyunos", DevicesUtilsKt.isYunOS());
            jsonEncrypt.put("dpi", context.getResources().getDisplayMetrics().densityDpi);
            jsonEncrypt.put("language", Locale.getDefault().toString());
            jsonEncrypt.put("controlapi", 1);

            if (bUpdate) {
                jsonEncrypt.put("update", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The two numeric arguments are the timeouts handed to NetUtils.postWithTimeOut. An empty
        // or null reply skips decryption and the method returns null.
        String result = NetUtils.postWithTimeOut("https://api.accelerator.example/apk/downloadnew", jsonEncrypt.toString(),
                120000, 60000);
        String decodeResult = null;
        if (!TextUtils.isEmpty(result)) {
            decodeResult = Decrypt.decrypt2(result, "utf-8");
        }
        LogUtil.d(TAG, "Tourist----result: " + result + "-----decodeResult:" + decodeResult);
        return decodeResult;
    }

    /**
     * Adds the app, channel, version and device fields shared by requests, writing into the
     * caller's object; it may throw JSONException partway, leaving some keys already set.
     */
    public static void fillCommParm(Context context, JSONObject jsonEncrypt) throws JSONException {
        jsonEncrypt.put("pkgName", context.getPackageName());
        jsonEncrypt.put("vc", DualaidApkInfo.getApkVersion(context));
        String apkVersion = DualaidApkInfo.getApkVersionName(context);

        jsonEncrypt.put("vn", apkVersion);
        // Concatenating with "" turns a null brand or manufacturer into the text "null" instead of
        // failing on toLowerCase.
        jsonEncrypt.put("brand", ("" + PhoneInfo.getBrand()).toLowerCase());
        jsonEncrypt.put("manufacturer", ("" + PhoneInfo.getManufacturer()).toLowerCase());
        jsonEncrypt.put("rid", VersionManager.getRid(context));

        jsonEncrypt.put("model", PhoneInfo.getModel());
        jsonEncrypt.put("product", PhoneInfo.getProduct());
        jsonEncrypt.put("apkmainch", DualaidApkInfo.getApkMainCh(context));
        jsonEncrypt.put("apksubch", DualaidApkInfo.getApkSubCh(context));
        jsonEncrypt.put("otaVersion", DualaidApkInfo.getOTAVersion(context));

        jsonEncrypt.put("currcompver", DualaidApkInfo.getCurrentCompVersion(context));
        jsonEncrypt.put("compver", DualaidApkInfo.getCompVersion(context));
        jsonEncrypt.put("uid", VersionManager.getUserId(context));
        jsonEncrypt.put("andid", PhoneInfo.getAndroidId(context));
        jsonEncrypt.put("release", PhoneInfo.getOsVersion());
        jsonEncrypt.put("sdkInt", PhoneInfo.getSDKVersion());

        jsonEncrypt.put("currmainver", DualaidApkInfo.getCurrentMainVersion(context));
        jsonEncrypt.put("mainver", DualaidApkInfo.getMainVersion(context));
        jsonEncrypt.put("issl", 1);

        jsonEncrypt.put("CPU_ABI", PhoneInfo.getAbi());
        jsonEncrypt.put("CPU_ABI2", PhoneInfo.getAbi2());
        jsonEncrypt.put("CPU_ABI_RAM", PhoneInfo.getStringOfProperty("ro.product.cpu.abi"));
        jsonEncrypt.put("CPU_ABI2_RAM", PhoneInfo.getStringOfProperty("ro.product.cpu.abi2"));
    }

    /**
     * Runs the same server query as the package-name downLoad overload and creates the parent
     * folder of each non-multi entry, but starts no download and records no identification. A null
     * reply is returned as null.
     */
    public static List<GameDecorate.Info> getDownloadConfig(Context context, String pkg) {
        List<GameDecorate.Info> infos = new GameInfoUtil.QueryDownloadInfoBuild()
                .setDownloadInfos(pkg)
                .buildToDownInfo(context);

        if (infos != null) {
            for (GameDecorate.Info info : infos) {
                if(info.isMulti){
                    continue;
                }
                File parent = new File(info.filePath).getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
            }
        }

        return infos;
    }

    /**
     * @param pkgsKey 每个下载任务的标识会添加到其中
     */
    public static List<GameDecorate.Info> downLoad(Context context, String pkgs, Set<String> pkgsKey) {
        // Each non-multi entry gets its parent folder created, and its identification is added to
        // pkgsKey before the existing-APK check, so completed and newly queued tasks are both
        // recorded.
        List<GameDecorate.Info> infos = new GameInfoUtil.QueryDownloadInfoBuild()
                .setDownloadInfos(pkgs)
                .buildToDownInfo(context);

        // No reply gives an empty list, which callers report as a failed download.
        if (infos == null) {
            return new ArrayList<>();
        }
        for (GameDecorate.Info info : infos) {
            if (info.isMulti) {
                continue;
            }
            File parent = new File(info.filePath).getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            DownBean bean = new DownBean(info);
            pkgsKey.add(bean.getIndentification());
            // An existing APK is passed straight to handleCompleted with false and is not queued
            // again.
            if (info.apkExist(context)) { //已下载，校验成功
                Log.d(TAG, "run: " + info);
                GameDecorate.handleCompleted(context, info, bean.getIndentification(), false);
                continue;
            }
            DownloadManager.getInstance(context).downLoad(bean);

        }

        return infos;
    }

    /**
     * Processes a list the caller already has, with no server query. Unlike the package-name
     * overload it does not skip isMulti entries, so every entry needs a filePath for the File
     * construction.
     */
    public static List<GameDecorate.Info> downLoad(Context context, List<GameDecorate.Info> infos, Set<String> pkgsKey) {
        for (GameDecorate.Info info : infos) {
            File parent = new File(info.filePath).getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            DownBean bean = new DownBean(info);
            pkgsKey.add(bean.getIndentification());
            if (info.apkExist(context)) { //已下载，校验成功
                Log.d(TAG, "run: " + info);
                GameDecorate.handleCompleted(context, info, bean.getIndentification(), false);
                continue;
            }
            DownloadManager.getInstance(context).downLoad(bean);

        }

        return infos;
    }

    /**
     * Creates the icon cache folder under PathUtil.getDataPkgPath if needed and returns
     * "<folder>/<packageName>.png"; the PNG itself is written by saveBitmapToFile.
     */
    public static String getIconCachePath(Context context, String packageName) {
        String path = PathUtil.getDataPkgPath(context) + ICON_CACHE_DIR + "/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path + packageName + ".png";
    }

    /**
     * A null bitmap or an empty path returns without writing. The parent folder is created before
     * the stream is opened, and PNG output is lossless, so the quality value 100 does not change
     * the result.
     */
    public static void saveBitmapToFile(Bitmap bm, String path) {
        if (bm == null || path == null || path.length() == 0) {
            return;
        }
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) file.getParentFile().mkdirs();
        try {
            OutputStream outputStream = new FileOutputStream(path);
            bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
        } catch (Exception e) {
            // write failures are ignored
        }
    }

    /**
     * Copies the label only when the stored name is empty, but always overwrites versionCode and
     * the icon path. The icon file is written before gameinfo.update persists the new path.
     */
    public static void updateInfoFromApk(Context context, LocalApplicationInfo localApplicationInfo) {
        GameInfo gameinfo = GlobalGameInfoManager.Companion.getGameInfo(context, localApplicationInfo.packagename);
        if (TextUtils.isEmpty(gameinfo.name)) {
            gameinfo.name = localApplicationInfo.label;
        }
        gameinfo.versionCode = localApplicationInfo.versionCode;
        String path = getIconCachePath(context, localApplicationInfo.packagename);
        saveBitmapToFile(ResourceUtil.drawableToBitmap(localApplicationInfo.icon), path);
        gameinfo.icon_native = path;
        gameinfo.update(context);
    }

    /**
     * 获取base.apk的md5
     */
    public static String getBaseApkMd5(Context context, GameInfo info) {
        // The hash is computed only when info.baseApkMd5 is empty and the cache path exists; the
        // result is stored on info and persisted, so later calls return the saved value without
        // hashing. Otherwise the current value is returned, which may be empty or null.
        String cachePath = getApkCachePath(context, info.packageName);
        if (cachePath != null) {
            File fileCache = new File(cachePath);
            if (TextUtils.isEmpty(info.baseApkMd5) && fileCache.exists()) {
                // getApkCachePath returns the base.apk path itself, so this directory scan runs
                // only when that path is a folder, and then looks for a file named base.apk inside
                // it.
                if (fileCache.isDirectory()) {
                    File[] files = fileCache.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isFile() && TextUtils.equals(BASE_NAME, files[i].getName())) {
                            fileCache = files[i];
                            break;
                        }
                    }
                }
                if (fileCache.isFile()) {
                    info.baseApkMd5 = FileUtil.computeFileMd5(fileCache.getAbsolutePath());
                    info.update(context);
                    Log.d(TAG, "getBaseApkMd5: " + fileCache.getAbsolutePath() + "\t" + info.baseApkMd5);
                }
            }
        }
        return info.baseApkMd5;
    }

    /**
     * Creates one Gson on first use and shares it through the static field.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    //////////////////////////////////////////////////////记住游戏最后一次运行的线路Begin//////////////////////////////////////////////////////

    /**
     * 保存游戏最后一次登入的节点IP、加速的区域
     */
    public static void saveGameRegin(Context context, String packageName, ReginBean reginBean) {
        SpUtils.getInstance(context, "sp_node_cache").putString("sp_node_cache_game_pkg", packageName);
        String gameIp = reginBean.ip + ":" + reginBean.port;
        SpUtils.getInstance(context, "sp_node_cache")
                .putString("sp_node_cache_game_ip_" + packageName, gameIp);
        LogUtil.d(TAG, "save last gameIp: " + gameIp);
        DLAndLoginNode dlAndLoginNode = null;
        try {
            // Only the common node type of the download and login maps is stored as "ip:port".
            // When it is missing, "" is written, so an older value for the package does not
            // survive into the next run.
            dlAndLoginNode = new DLAndLoginNode(new JSONObject(reginBean.dlAndLoginNode));
            boolean containsDlNode = false;
            Map<NodeType, NetNode> dlNode = dlAndLoginNode.getDlNode();
            if(dlNode != null && dlNode.containsKey(NodeType.common)){
                NetNode netNode = dlNode.get(NodeType.common);
                if(netNode != null){
                    String dlIp = netNode.getIp() + ":" + netNode.getPort();
                    SpUtils.getInstance(context, "sp_node_cache")
                            .putString("sp_node_cache_dl_ip_" + packageName, dlIp);
                    LogUtil.d(TAG, "save last dlIp: " + dlIp);
                    containsDlNode = true;
                }
            }
            if(!containsDlNode){
                SpUtils.getInstance(context, "sp_node_cache")
                        .putString("sp_node_cache_dl_ip_" + packageName, "");
            }

            boolean containsLoginNode = false;
            Map<NodeType, NetNode> loginNode = dlAndLoginNode.getLoginNode();
            if(loginNode != null && loginNode.containsKey(NodeType.common)){
                NetNode netNode = loginNode.get(NodeType.common);
                if(netNode != null){
                    String loginIp = netNode.getIp() + ":" + netNode.getPort();
                    SpUtils.getInstance(context, "sp_node_cache")
                            .putString("sp_node_cache_login_ip_" + packageName, loginIp);
                    LogUtil.d(TAG, "save last login Ip: " + loginIp);
                    containsLoginNode = true;
                }
            }
            if(!containsLoginNode){
                SpUtils.getInstance(context, "sp_node_cache")
                        .putString("sp_node_cache_login_ip_" + packageName, "");
            }

            boolean vip = VipManager.Companion.getInstance(context).isVip();
            int gameLineGrade = getGameLineGrade(context, packageName);
            // VIP users whose saved run grade for this package is 3 get a fixed area label. All
            // others get the city name for the region, or "" when no region was passed.
            if(vip && gameLineGrade == 3){
                SpUtils.getInstance(context, "sp_node_cache")
                        .putString("sp_node_cache_dl_area_name_" + packageName, "专属节点");
            }else{
                if(!TextUtils.isEmpty(reginBean.region)){
                    String regionName = ProxyDelayService.getCityName(context, reginBean.region);
                    SpUtils.getInstance(context, "sp_node_cache")
                            .putString("sp_node_cache_dl_area_name_" + packageName, regionName);
                }else{
                    //未传区域名，则清空区域名
                    SpUtils.getInstance(context, "sp_node_cache")
                            .putString("sp_node_cache_dl_area_name_" + packageName, "");
                }

            }
            // Read back only to log the value that was just saved.
            String nodeArea = SpUtils.getInstance(context, "sp_node_cache")
                    .getString("sp_node_cache_dl_area_name_" + packageName, "");
            LogUtil.d(TAG, "save last node area name: " + nodeArea);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These four getters return "" for a null context or empty package, and also when nothing has
     * been saved for that package.
     */
    public static String getGameLastNodeIp(final Context context, String packageName) {
         if(context == null || TextUtils.isEmpty(packageName)){
            return "";
        }
        return SpUtils.getInstance(context, "sp_node_cache").getString("sp_node_cache_game_ip_" + packageName, "");
    }

    public static String getGameLastDownloadIp(final Context context, String packageName){
        if(context == null || TextUtils.isEmpty(packageName)){
            return "";
        }
        return SpUtils.getInstance(context, "sp_node_cache").getString("sp_node_cache_dl_ip_" + packageName, "");
    }

    public static String getGameLastLoginIp(final Context context, String packageName){
        if(context == null || TextUtils.isEmpty(packageName)){
            return "";
        }
        return SpUtils.getInstance(context, "sp_node_cache").getString("sp_node_cache_login_ip_" + packageName, "");
    }

    public static String getGameLastNodeArea(final Context context, String packageName){
        if(context == null || TextUtils.isEmpty(packageName)){
            return "";
        }
        return SpUtils.getInstance(context, "sp_node_cache").getString("sp_node_cache_dl_area_name_" + packageName, "");
    }
    //////////////////////////////////////////////////////记住游戏最后一次运行的线路以及区域End//////////////////////////////////////////////////////

    //////////////////////////////////////////////////////记录游戏选择的线路档次以及运行加速的线路档次 Begin//////////////////////////////////////////////////////
    /**
     * 保存游戏选择的节线路档次
     */
    public static void saveGameSelectedLineGrade(Context context, String packageName, int lineGrade) {
        // Stores the grade as its decimal text, for example 3 as "3", through the AES helper in
        // "sp_vip_related". This is kept apart from the run grade in "sp_node_cache".
        SharedPreferences sp = SpUtils.getInstance(context, "sp_vip_related").getSp();
        SpUtils.setStringSPValueWithAesEncripty(sp, "SP_KEY_VIP_SELECTED_LINE_GRADE_" + packageName, "" + lineGrade);
    }

    public static int getGameSelectedLineGrade(Context context, String packageName) {
        SharedPreferences sp = SpUtils.getInstance(context, "sp_vip_related").getSp();
        // A missing key yields the default "0", and text that does not parse as an integer is
        // logged and also gives 0.
        String value = SpUtils.getStringSPValueWithAesDecript(sp, "SP_KEY_VIP_SELECTED_LINE_GRADE_" + packageName, "0");
        int result = 0;
        try{
            result = Integer.parseInt(value);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 保存游戏运行加速的线路档次
     */
    public static void saveGameLineGrade(Context context, String packageName,
                                          int lineGrade) {
        // The run grade is written to "sp_node_cache"; saveGameRegin reads it through
        // getGameLineGrade to choose the area label.
        SharedPreferences sp = SpUtils.getInstance(context, "sp_node_cache").getSp();
        SpUtils.setStringSPValueWithAesEncripty(sp, "sp_node_cache_key_line_grade_" + packageName, "" + lineGrade);
    }

    /**
     * Same decoding as getGameSelectedLineGrade: a missing or unparsable value gives 0, so it
     * never matches the grade-3 case in saveGameRegin.
     */
    public static int getGameLineGrade(Context context, String packageName) {
        SharedPreferences sp = SpUtils.getInstance(context, "sp_node_cache").getSp();
        String value = SpUtils.getStringSPValueWithAesDecript(sp, "sp_node_cache_key_line_grade_" + packageName, "0");
        int result = 0;
        try{
            result = Integer.parseInt(value);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
    //////////////////////////////////////////////////////记录游戏选择的线路档次以及运行加速的线路档次  End//////////////////////////////////////////////////////

}
