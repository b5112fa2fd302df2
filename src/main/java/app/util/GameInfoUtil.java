/*
 * Queries the download server for per-package download data and caches each game's chosen region
 * and node addresses in the "sp_node_cache" preferences. PkgQuery fills a package list and
 * per-package info array and hands them to requestPlayGame. requestPlayGame adds the
 * fillCommonParams device fields, posts the JSON and XOR-decodes the reply, and fetchResponses
 * turns the reply's "pkgs" array into DownloadResponse objects. saveRegionWithNode writes
 * per-package entries keyed by a fixed prefix plus the package name, and the getGameIp, getDlIp,
 * getLoginIp, getDlAreaName, getUdpBypass and getRegionBean readers read them back. Appids are
 * read separately from "sp_game_appids", and a detail fetch runs on the IO pool.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.download.bean.DownloadResponse;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.GsonUtils;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.gs.util.XorCipher;
import com.galtenor.kxqp.service.ProxyDelayService;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.data.model.NodeBeanWrapper;
import com.galtenor.kxqp.ui.data.model.RecommendGameInfo;
import com.galtenor.kxqp.ui.data.model.ReginBean;
import com.galtenor.kxqp.ui.vip.VipManager;
import com.galtenor.kxqp.util.FileUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import common.DbHelper;
import app.download3.DownBean;
import app.download3.DownInfo;
import app.download5.GameInfoCache;
import app.download2.GameDecorator.GameDownInfo;
import app.qualavik.GameUtil;
import app.qualavik.VersionManager;
import app.icon.IconCacheUtil;
import app.info.ApkInfo;
import app.info.DeviceInfo;
import app.log.Logger;
import app.nodes.NodeTier;
import app.nodes.PackageConfig;
import app.nodes.ServerNode;
import app.repository.GameDetailRepository;
import download2.DownloadUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameInfoUtil {
    /**
     * Shared Gson instance; it stays null until gson() first creates it, so callers go through
     * gson() rather than this field.
     */
    public static Gson gson;

    /**
     * Merges freshly read APK data into the cached GameInfo and persists it with update(context).
     * A name already on the GameInfo is kept, while versionCode and the native icon path are
     * always overwritten.
     */
    public static void applyUpdateInfo(Context context, ApkVersionInfo apkVersionInfo) {
        GameInfo gameInfo = GameInfoCache.Companion.getGameInfo(context, apkVersionInfo.packageName);

        if (TextUtils.isEmpty(gameInfo.name)) {
            gameInfo.name = apkVersionInfo.appName;
        }
        gameInfo.versionCode = apkVersionInfo.versionCode;

        String gameResPath = PathUtil.getGameResPath(context, apkVersionInfo.packageName);
        IconCacheUtil.cacheIcon(apkVersionInfo.icon, gameResPath);
        gameInfo.icon_native = gameResPath;
        // Once the installed versionCode reaches the advertised updateVersionCode, the pending
        // update paths are dropped. For example, 120 >= 120 clears downPathList, while 119 keeps
        // it.
        if (gameInfo.versionCode >= gameInfo.updateVersionCode) {
            gameInfo.downPathList = null;
        }
        gameInfo.update(context);
    }



    /**
     * Builds "<external files path>ACC/game/cache/<pkg>/" and creates the directory on every call,
     * so callers can write into it straight away.
     */
    public static String getGameCacheDir(Context context, String pkg) {
        String gameDir = PathUtil.getExternalFilesPath(context) + "ACC/game/cache/" + pkg + "/";
        PathUtil.ensureDirExists(gameDir);
        return gameDir;
    }

    public static String getBaseApkPath(Context context, String pkg) {
        return getGameCacheDir(context, pkg) + "base.apk";
    }

    /**
     * Computes the base APK's MD5 at most once per GameInfo. If baseApkMd5 is already set, or the
     * file is absent, the stored value is returned unchanged, and that value may be empty or null.
     */
    public static String getBaseApkMd5(Context context, GameInfo gameInfo) {
        String baseApkPath = getBaseApkPath(context, gameInfo.packageName);
        if (baseApkPath != null) {
            File baseApk = new File(baseApkPath);
            if (TextUtils.isEmpty(gameInfo.baseApkMd5) && baseApk.exists()) {
                // The base.apk path can be a directory. In that case the first regular file inside
                // it named "base.apk" is hashed instead, and if none exists, isFile() below fails
                // and nothing is computed.
                if(baseApk.isDirectory()) {
                    File[] files = baseApk.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        if (file.isFile() && TextUtils.equals("base.apk", file.getName())) {
                            baseApk = file;
                            break;
                        }
                    }
                }
                if(baseApk.isFile()) {
                    // The hash is written back through update(context), so later calls, including
                    // PkgQuery.forGames, reuse it without reading the file again.
                    gameInfo.baseApkMd5 = FileUtil.computeFileMd5(baseApk.getAbsolutePath());
                    gameInfo.update(context);
                }
            }
        }
        return gameInfo.baseApkMd5;
    }

    /**
     * Requests the download tasks of the game.
     *
     * @param context android context
     * @param pkg     game pkg
     * @return {@link GameDownInfo}
     */
    public static List<GameDownInfo> fetchDownloadItems(Context context, String pkg) {
        // A single-package query is sent. If buildRequestJson found no params, fetchResponses gets
        // "" and returns an empty list; if the server sent nothing, it returns null.
        List<DownloadResponse> downloadResponses = new PkgQuery().forPkg(pkg).fetchResponses(context);
        List<GameDownInfo> downloadInfos = new ArrayList<>();
        if (downloadResponses != null) {
            for (DownloadResponse downloadResponse : downloadResponses) {
                // Only the first response whose pkg matches is turned into tasks, and responses
                // for other packages are ignored. When nothing matches, the empty list from above
                // is returned.
                if (pkg.equals(downloadResponse.getPkg())) {
                    downloadInfos = DownloadUtil.createDownloadTasks(downloadResponse, context);
                    break;
                }
            }
        } else {
            downloadInfos = new ArrayList<>();
        }
        return downloadInfos;
    }

    /**
     * Reads the stored download record for pkg from DbHelper and rebuilds a DownBean from its
     * path, url and info columns. Returns null when pkg is empty or no row was delivered.
     */
    public static DownBean loadDownloadBean(final Context context, String pkg) {
        // A one-element array lets the anonymous callback assign the result. The value is read
        // right after query returns, so only a row handed to exec before then is seen.
        final DownBean[] downloadBean = {null};
        if (!TextUtils.isEmpty(pkg)) {
            DbHelper.getInstance(context).query(pkg, new DbHelper.DbCursorCallback() {
                @Override
                public void exec(Cursor cursor) {
                    // Only the first row of the cursor is used.
                    if (cursor != null && cursor.moveToNext()) {
                        String filePath = cursor.getString(cursor.getColumnIndex("path"));
                        String url = cursor.getString(cursor.getColumnIndex("url"));
                        String heads = cursor.getString(cursor.getColumnIndex("info"));
                        DownInfo info = new DownInfo();
                        info.filePath = filePath;
                        info.downloadUrl = url;
                        downloadBean[0] = new DownBean(info);
                        // A failed parse of the stored state JSON is only logged, and the partly
                        // filled bean is still returned.
                        if (!downloadBean[0].parseJsonState(heads, true)) {
                            Log.e("GameInfoUtil", "resetBean: download error!!");
                        }
                        Logger.d("GameInfoUtil", "exec: " + downloadBean[0]);
                    }
                }
            });
        }
        return downloadBean[0];
    }


    /**
     * Resolves the appid of a game.
     * The callback is only invoked when the appid is already cached;
     * the game detail is fetched in the background either way.
     *
     * @param context  android context
     * @param pkg      game pkg
     * @param callback AppIdCallback
     */
    public static void resolveAppId(final Context context, final String pkg, AppIdCallback callback) {
        // An empty string, not null, marks an appid that has never been stored, because getAppId
        // defaults to "".
        String appId = getAppId(context, pkg);
        Logger.d("GameInfoUtil", pkg + ", appid: " + appId);
        final GameDetailRepository repository = new GameDetailRepository(context);
        if (appId.isEmpty()) {
            // With no cached appid, AppIdTask fetches the detail, re-reads the preference
            // afterwards and posts the result to the main thread.
            ThreadPool.io(new AppIdTask(repository, pkg, context, callback));
        } else {
            if (callback != null) {
                callback.onAppId(appId);
            }
            // Even when an appid is cached, the game detail is refreshed in the background after
            // the callback has already run.
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    repository.fetchGameDetail(pkg);
                }
            });
        }
    }

    public static String getAppId(Context context, String pkg) {
        // Per-package key in the "sp_game_appids" store, for example "SP_KEY_GAME_APPID_PKG_com.a"
        // for package com.a.
        return SpUtils.getInstance(context, "sp_game_appids").getString("SP_KEY_GAME_APPID_PKG_" + pkg, "");
    }

    public interface AppIdCallback {
        void onAppId(String appId);
    }

    /**
     * True as soon as "sp_node_cache" holds any entry at all, including only the last game package
     * name.
     */
    public static boolean hasNodeCache(Context context) {
        Map<String, ?> all = SpUtils.getInstance(context, "sp_node_cache").getSp().getAll();
        return all != null && !all.isEmpty();
    }

    /**
     * Reads the flag that markOverseaAccelerated sets; it is false until that has run.
     */
    public static boolean isOverseaAccelerated(Context context) {
        return SpUtils.getInstance(context, "sp_launch_info").getBoolean("SP_KEY_ACCELERATED_OVERSEA_GAME", false);
    }

    /**
     * Returns json requested from server
     *
     * @param context   android context
     * @param pkgs      requested package names, separated by ||
     * @param pkgInfos  requested package infos
     *                  [{"pkg":package name,"ver":version code,"cpu":cpu},……]
     * @param needExtra Adds "update":1 to the request when true.
     * @return decoded json, or null if the server returned nothing
     */
    public static String requestPlayGame(Context context, String pkgs, JSONArray pkgInfos, boolean needExtra) {
        // Field order does not matter to the server object, but fillCommonParams runs first, so
        // any key it sets that is also put below is overwritten by the later value.
        JSONObject mainObjetc = new JSONObject();
        try {
            fillCommonParams(context, mainObjetc);
            mainObjetc.put("pkgs", pkgs);
            mainObjetc.put("pkgInfos", pkgInfos);
            mainObjetc.put("client", 0);
            mainObjetc.put("areas", 1);
            mainObjetc.put("key", "playGame");
            String device = android.os.Build.DEVICE;
            // A blank device or product name is sent as a single space, so the field is never
            // empty.
            if (TextUtils.isEmpty(device)) {
                device = " ";
            }
            mainObjetc.put("device", device);
            // Called only for its effect before the static property lookup; the returned instance
            // is discarded.
            VersionManager.getInstance(context);
            String productName = VersionManager.getSystemProperty("ro.product.name");
            if (TextUtils.isEmpty(productName)) {
                productName = " ";
            }
            mainObjetc.put("product_name", productName);
            mainObjetc.put("mainch", ApkInfo.getApkMainChannel(context, false));
            mainObjetc.put("subch", ApkInfo.getApkSubChannel(context, false));
            mainObjetc.put("apiPublicFlag", 19);
            mainObjetc.put("isHOS", DeviceUtils.INSTANCE.getOsBrandType());
            mainObjetc.put("sign", GameUtil.getSignatureMd5(context));
            // Each DeviceUtils ABI string is a "name:value" pair whose first segment becomes the
            // JSON key and second the value. Only the text between the first and second colon is
            // kept as the value.
            String abi32Pairs = DeviceUtils.INSTANCE.getSupported32BitAbis();
            mainObjetc.put(abi32Pairs.split(":")[0], abi32Pairs.split(":")[1]);
            String abi64Pairs = DeviceUtils.INSTANCE.getSupported64BitAbis();
            mainObjetc.put(abi64Pairs.split(":")[0], abi64Pairs.split(":")[1]);
            String abiAllPairs = DeviceUtils.INSTANCE.getSupportedAbis();
            mainObjetc.put(abiAllPairs.split(":")[0], abiAllPairs.split(":")[1]);
            mainObjetc.put("isyunos", DeviceUtils.INSTANCE.getYunosVersion());
            int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
            mainObjetc.put("dpi", densityDpi);
            String language = Locale.getDefault().toString();
            mainObjetc.put("language", language);
            mainObjetc.put("controlapi", 1);
            // needExtra carries PkgQuery.withMd5, so only forGames queries add "update":1.
            if (needExtra) {
                mainObjetc.put("update", 1);
            }

            String ipv4 = LocalIpCache.getCachedLocalIpv4(context);
            if (!TextUtils.isEmpty(ipv4)) {
                mainObjetc.put("ipv4", ipv4);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Blocking network call with timeouts of 120000 and 60000, so this method must not run on
        // the main thread.
        String result = NetworkUtils.postAutoWithTimeout(ServerUrls.apkDownloadUrl, mainObjetc.toString(), 120000, 60000);
        String decodeResult;
        // An empty or null server reply yields null, which fetchResponses passes on as null rather
        // than an empty list.
        if (!TextUtils.isEmpty(result)) {
            decodeResult = XorCipher.xorDecodeUtf8(result, "utf-8");
        } else {
            decodeResult = null;
        }
        Logger.d("GameInfoUtil", "Tourist----result: " + result + "-----decodeResult:" + decodeResult);
        return decodeResult;
    }

    /**
     * Thin alias of requestPlayGame that PkgQuery.buildRequestJson calls.
     */
    public static String requestPlayGameInfo(Context context, String pkgs, JSONArray pkgInfos, boolean needExtra) {
        return requestPlayGame(context, pkgs, pkgInfos, needExtra);
    }

    public static Set<String> pkgSet;

    /**
     * Clamps position into the list's bounds instead of throwing. For example, with size 3,
     * position -1 inserts at index 0, 1 inserts at index 1, and 5 appends at index 3.
     */
    public static <T> void insertAt(List<T> list, int position, T item) {
        if (position < 0) {
            list.add(0, item);
        } else if (position < list.size()) {
            list.add(position, item);
        } else {
            list.add(item);
        }
    }

    /**
     * Inserts recommended games into chartList in place and returns the same list. Installed games
     * are skipped.
     */
    public static List<GameInfo> mergeRecommended(Context mContext, List<GameInfo> chartList, List<RecommendGameInfo> recommends) {
        if (recommends != null && !recommends.isEmpty()) {
            for (RecommendGameInfo recommend : recommends) {
                GameInfo gameInfo = toRecommendedGameInfo(mContext, recommend);
                if (gameInfo.isInstalled()) {
                    continue;
                }
                // disPosition is treated as 1-based, so disPosition 1 goes to index 0. Each
                // insertion shifts later items, so earlier recommendations move the effective
                // slots of later ones.
                insertAt(chartList, recommend.getDisPosition() - 1, gameInfo);
            }
        }
        return chartList;
    }

    /**
     * Returns the cached GameInfo for the recommended package. For an uninstalled game, its
     * display fields are overwritten from the recommendation and recommendState is set to 1, with
     * no update(context) call, so nothing is persisted here.
     */
    public static GameInfo toRecommendedGameInfo(Context mContext, RecommendGameInfo recommend) {
        GameInfo gameInfo = GameInfoCache.Companion.getGameInfo(mContext, recommend.getPkg());
        if (gameInfo.isInstalled()) {
            return gameInfo;
        }
        gameInfo.recommendState = 1;
        gameInfo.name = recommend.getName();
        gameInfo.desc = recommend.getDesc();
        gameInfo.icon = recommend.getIcon();
        gameInfo.size = recommend.getSize();
        gameInfo.versionName = recommend.getVersion();
        gameInfo.setStar(recommend.getStar());
        gameInfo.setButtonStatus(recommend.getButtonStatus());
        gameInfo.setButtonText(recommend.getButtonText());
        return gameInfo;
    }

    /**
     * Puts the common request params into the object.
     *
     * @param context     Android context.
     * @param mainObject  The raw request params.
     */

    public static void fillCommonParams(Context context, JSONObject mainObject) throws JSONException {
        mainObject.put("pkgName", context.getPackageName());
        mainObject.put("vc", ApkInfo.getApkVersionCode(context));
        mainObject.put("vn", ApkInfo.getApkVersionName(context));
        // Concatenating with "" turns a null brand or manufacturer into the string "null" before
        // lowercasing, so toLowerCase never runs on null.
        mainObject.put("brand", ("" + DeviceInfo.getBrand()).toLowerCase());
        mainObject.put("manufacturer", ("" + DeviceInfo.getManufacturer()).toLowerCase());
        mainObject.put("rid", VersionManager.getReserved(context));
        mainObject.put("model", DeviceInfo.getModel());
        mainObject.put("product", DeviceInfo.getProduct());
        mainObject.put("apkmainch", ApkInfo.getMainChannel(context));
        mainObject.put("apksubch", ApkInfo.getSubChannel(context));
        mainObject.put("otaVersion", ApkInfo.getOtaVersion(context));
        // The current compat and main versions are only sent when present. A non-numeric value
        // throws NumberFormatException, which is not a JSONException and so propagates to the
        // caller.
        if (ApkInfo.getCurrentCompatVersion(context) != null) {
            mainObject.put("currcompver", Integer.valueOf(ApkInfo.getCurrentCompatVersion(context)));
        }
        mainObject.put("compver", ApkInfo.getCompatVersion(context));
        mainObject.put("uid", VersionManager.getUid(context));
        mainObject.put("andid", DeviceInfo.getDeviceId(context));
        mainObject.put("release", DeviceInfo.getOsRelease());

        // The SDK version string is sent as an Integer. The same NumberFormatException rule
        // applies if it is not numeric.
        mainObject.put("sdkInt", Integer.valueOf(DeviceInfo.getSdkVersionString()));
        if (ApkInfo.getCurrentMainVersion(context) != null) {
            mainObject.put("currmainver", Integer.valueOf(ApkInfo.getCurrentMainVersion(context)));
        }
        mainObject.put("mainver", ApkInfo.getMainVersion(context));
        mainObject.put("issl", 1);
        mainObject.put("CPU_ABI", DeviceInfo.getCpuAbi());
        mainObject.put("CPU_ABI2", DeviceInfo.getCpuAbi2());
        mainObject.put("CPU_ABI_RAM", DeviceInfo.getSystemProperty("ro.product.cpu.abi"));
        mainObject.put("CPU_ABI2_RAM", DeviceInfo.getSystemProperty("ro.product.cpu.abi2"));
    }

    /**
     * Holds an AppIdTask together with the appid it read once its detail fetch finished, and is
     * posted by AppIdTask.run to the main thread.
     */
    public static class AppIdPostTask implements Runnable {
        public final AppIdTask task;

        public AppIdPostTask(AppIdTask task, String appId) {
            this.task = task;
            this.appId = appId;
        }

        public final String appId;

        @Override
        public void run() {
            // Nothing is delivered on the main thread.
        }
    }

    /**
     * Builder for a download-info request: forPkg, forPkgs or forGames set pkgs, pkgInfos and
     * withMd5, and then fetchResponses sends it.
     */
    public static class PkgQuery {
        public String pkgs;
        public JSONArray pkgInfos;
        public boolean withMd5 = false;

        /**
         * Returns "" without any network call when forPkg, forPkgs or forGames has not set
         * pkgInfos or pkgs. Otherwise it returns the decoded server reply, which may be null.
         */
        public String buildRequestJson(Context context) {

            if (pkgInfos == null) {
                Logger.fatal(context.getPackageName(), "pkgInfos==null");
                return "";
            }
            if (TextUtils.isEmpty(pkgs)) {
                Logger.fatal(context.getPackageName(), "isEmpty(pkgs)");
                return "";
            }

            return requestPlayGameInfo(context, pkgs, pkgInfos, withMd5);
        }


        /**
         * Three results are possible: null when the server returned nothing, an empty list for
         * missing params or a reply without a "pkgs" array, or the parsed list.
         */
        public List<DownloadResponse> fetchResponses(Context context) {
            List<DownloadResponse> responses = new ArrayList<>(2);
            String json = buildRequestJson(context);
            if (json == null) return null;
            if (TextUtils.isEmpty(json)) return responses;

            try {
                JSONObject object = new JSONObject(json);
                JSONArray array = object.optJSONArray("pkgs");
                if (array == null) return responses;
                // If parsing fails partway, the catch keeps the responses already added. For
                // example, a bad third entry leaves the first two in the list.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject response = array.getJSONObject(i);
                    DownloadResponse downloadResponse = GsonUtils.fromJson(response.toString(), DownloadResponse.class);
                    responses.add(downloadResponse);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responses;
        }

        /**
         * Wraps one package into a set so that it shares forPkgs's encoding.
         */
        public PkgQuery forPkg(String pkg) {
            Set<String> pkgs = new HashSet<>();
            pkgs.add(pkg);
            forPkgs(pkgs);
            return this;
        }

        /**
         * Every entry is sent with ver 0 and cpu 0 and without an md5, and withMd5 stays false.
         * For the set {a, b} this builds pkgs "a||b" or "b||a", following HashSet order, with a
         * matching two-element pkgInfos array.
         */
        public PkgQuery forPkgs(Set<String> pkgs) {
            JSONArray array = new JSONArray();
            StringBuffer buffer = new StringBuffer();
            for (String pkg : pkgs) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("pkg", pkg);
                    obj.put("ver", 0);
                    obj.put("cpu", 0);
                    array.put(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The "||" separator goes before every package except the first, so one package
                // yields just its name.
                buffer.append((buffer.length() > 0 ? "||" : "") + pkg);
            }
            return setParams(array, false, buffer.toString());
        }

        /**
         * Overwrites all three request fields at once, so a PkgQuery reused through another
         * for-method fully replaces the earlier request.
         */
        public final PkgQuery setParams(JSONArray pkgInfos, boolean withMd5, String pkgsStr) {
            this.pkgInfos = pkgInfos;
            this.withMd5 = withMd5;
            this.pkgs = pkgsStr;
            return this;
        }

        /**
         * Sends each game's installed versionCode and its CPU support level, with -1 sent as 0,
         * plus its base APK MD5. getBaseApkMd5 may hash the file on disk and persist the result,
         * so this can be slow for many games.
         */
        public PkgQuery forGames(Context context, Collection<GameInfo> gameInfos) {

            JSONArray array = new JSONArray();
            StringBuffer buffer = new StringBuffer();
            for (GameInfo gameInfo : gameInfos) {
                String pkg = gameInfo.packageName;
                Long ver = gameInfo.versionCode;
                int cpu = AppInfoUtils.getAppSupportLevel(context, pkg);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("pkg", pkg);
                    obj.put("ver", ver);
                    obj.put("cpu", cpu == -1 ? 0 : cpu);
                    obj.put("md5", getBaseApkMd5(context, gameInfo));
                    obj.put("pos", 0);
                    array.put(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                buffer.append((buffer.length() > 0 ? "||" : "") + gameInfo.packageName);
            }
            // withMd5 true makes requestPlayGame add "update":1 to the request.
            return setParams(array, true, buffer.toString());
        }
    }

    public static boolean isValidState(int state) {
        // Only states 1, 2 and 3 are accepted; 0 and every other value are rejected.
        return state == 1 || state == 2 || state == 3;
    }

    public static class AppIdTask implements Runnable {
        public final GameDetailRepository repository;
        public final String pkg;
        public final Context context;

        // The callback is not kept; it is only invoked for appids that were already cached.
        public AppIdTask(GameDetailRepository repository, String pkg, Context context, AppIdCallback callback) {
            this.repository = repository;
            this.pkg = pkg;
            this.context = context;
        }

        @Override
        public void run() {
            // Runs on the IO pool. The appid is read from preferences only after fetchGameDetail
            // returns, so it reflects whatever was stored by then and may still be "".
            repository.fetchGameDetail(pkg);
            final String appId = getAppId(context, pkg);
            Logger.d("GameInfoUtil", pkg + "| appid: " + appId);

            ThreadPool.mainThread(new AppIdPostTask(this, appId));

        }
    }

    public static String getCachedGamePkg(Context context) {
        // Returns the package that saveRegionWithNode last saved a region for, or "" if none has
        // been saved.
        return SpUtils.getInstance(context, "sp_node_cache").getString("sp_node_cache_game_pkg", "");
    }

    /**
     * Reads the AES-protected line grade for pkg from "sp_node_cache" with a default of "0". An
     * unparsable value yields 0. saveVipLineGrade writes to "sp_vip_related" under a different
     * key, so this method does not read it.
     */
    public static int getLineGrade(Context context, String pkg) {
        String value = SpUtils.getStringSPValueWithAesDecript(SpUtils.getInstance(context, "sp_node_cache").getSp(), "sp_node_cache_key_line_grade_" + pkg, "0");
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Picks the download node of the region: the vip node for vip users if present,
     * otherwise the common node.
     *
     * @param reginBean region
     * @return ServerNode
     */
    public static ServerNode pickDlNode(Context context, ReginBean reginBean) {
        try {
            // Any problem parsing dlAndLoginNode, or a missing tier map, is caught and yields
            // null.
            JSONObject object = new JSONObject(reginBean.dlAndLoginNode);
            PackageConfig packageConfig = new PackageConfig(object);
            Map<NodeTier, ServerNode> xAreaCalculater = packageConfig.getXAreaNodes();

            // VIP users get the vip-tier node when one exists. Otherwise, and for everyone else,
            // the common-tier node is used, and with neither the result is null.
            if (VipManager.Companion.getInstance(context).isVip()) {
                if (xAreaCalculater.containsKey(NodeTier.vip)) {
                    return xAreaCalculater.get(NodeTier.vip);
                }
            }
            if (xAreaCalculater != null && xAreaCalculater.containsKey(NodeTier.common)) {
                return xAreaCalculater.get(NodeTier.common);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Picks the login node of the region: the vip node for vip users if present,
     * otherwise the common node.
     *
     * @param reginBean region
     * @return ServerNode
     */
    public static ServerNode pickLoginNode(Context context, ReginBean reginBean) {
        try {
            // Same selection as pickDlNode, but over the D-area node map rather than the X-area
            // map.
            JSONObject object = new JSONObject(reginBean.dlAndLoginNode);
            PackageConfig packageConfig = new PackageConfig(object);
            Map<NodeTier, ServerNode> dAreaCalculater = packageConfig.getDAreaNodes();

            if (VipManager.Companion.getInstance(context).isVip()) {
                if (dAreaCalculater.containsKey(NodeTier.vip)) {
                    return dAreaCalculater.get(NodeTier.vip);
                }
            }
            if (dAreaCalculater != null && dAreaCalculater.containsKey(NodeTier.common)) {
                return dAreaCalculater.get(NodeTier.common);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the "ip:port" download address that saveRegionWithNode stored, or "" for a null
     * context, an empty pkg or no entry.
     */
    public static String getDlIp(Context context, String pkg) {
        if (context != null && !TextUtils.isEmpty(pkg)) {
            return SpUtils.getInstance(context, "sp_node_cache").getString("sp_node_cache_dl_ip_" + pkg, "");
        }
        return "";
    }

    public static String getLoginIp(Context context, String pkg) {
        if (context != null && !TextUtils.isEmpty(pkg)) {
            return SpUtils.getInstance(context, "sp_node_cache").getString("sp_node_cache_login_ip_" + pkg, "");
        }
        return "";
    }

    public static String getDlAreaName(Context context, String pkg) {
        if (context != null && !TextUtils.isEmpty(pkg)) {
            return SpUtils.getInstance(context, "sp_node_cache").getString("sp_node_cache_dl_area_name_" + pkg, "");
        }
        return "";
    }

    /**
     * A failed read, for example a value stored under this key with another type, is logged and
     * the entry is removed, so later reads return the default 0.
     */
    public static int getUdpBypass(Context context, String pkg) {
        int udpBypass = 0;
        if (context != null && !TextUtils.isEmpty(pkg)) {
            try {
                udpBypass = SpUtils.getInstance(context, "sp_node_cache").getInt("sp_node_cache_key_udp_bypass_" + pkg, 0);
            } catch (Exception e) {
                e.printStackTrace();
                SpUtils.getInstance(context, "sp_node_cache").remove("sp_node_cache_key_udp_bypass_" + pkg);
            }
        }
        return udpBypass;
    }

    /**
     * Lazily creates one Gson on first use and returns the same instance afterwards.
     */
    public static Gson gson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Returns the "ip:port" game address written by saveRegionWithNode.
     */
    public static String getGameIp(Context context, String pkg) {
        if (context != null && !TextUtils.isEmpty(pkg)) {
            return SpUtils.getInstance(context, "sp_node_cache").getString("sp_node_cache_game_ip_" + pkg, "");
        }
        return "";
    }

    public static String getGameIpPriority(Context context, String pkg) {
        if (context != null && !TextUtils.isEmpty(pkg)) {
            return SpUtils.getInstance(context, "sp_node_cache").getString("sp_node_cache_game_ip_priority_" + pkg, "");
        }
        return "";
    }


    /**
     * Deserializes the region JSON that saveRegionWithNode stored. Returns null when there is no
     * context, the pkg is empty, nothing is stored or the JSON does not parse.
     */
    public static ReginBean getRegionBean(Context context, String pkg) {
        if (context != null && !TextUtils.isEmpty(pkg)) {
            String json = SpUtils.getInstance(context, "sp_node_cache").getString("sp_node_cache_region_" + pkg, "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    return gson().fromJson(json, ReginBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Saves the region's own addresses and ignores reginBean.node.
     */
    public static void saveRegion(Context context, String pkg, ReginBean reginBean) {
        saveRegionWithNode(context, pkg, reginBean, false);
    }

    /**
     * Persists everything the per-package readers above need. When the game cannot be sped up
     * (canSpeed != 1), the address, region and area entries are blanked instead; the UDP bypass
     * value and the last game package are left as they were.
     */
    public static void saveRegionWithNode(Context context, String pkg, ReginBean reginBean, boolean withNode) {
        GameInfo gameInfo = GameInfoCache.Companion.getGameInfo(context, pkg);
        SpUtils spUtils = SpUtils.getInstance(context, "sp_node_cache");

        if (gameInfo.canSpeed != 1) {
            spUtils.putString("sp_node_cache_region_" + pkg, "");
            spUtils.putString("sp_node_cache_game_ip_" + pkg, "");
            spUtils.putString("sp_node_cache_game_ip_priority_" + pkg, "");
            spUtils.putString("sp_node_cache_dl_ip_" + pkg, "");
            spUtils.putString("sp_node_cache_login_ip_" + pkg, "");
            spUtils.putString("sp_node_cache_dl_area_name_" + pkg, "");
            return;
        }

        spUtils.putString("sp_node_cache_game_pkg", pkg);
        String json = gson().toJson(reginBean);
        spUtils.putString("sp_node_cache_region_" + pkg, json);
        Logger.d("GameInfoUtil", "save last RegionBean: " + json);


        // The game address defaults to the region's ip:port. Only when withNode is true and the
        // node wrapper has a game bean is that bean's server and port used instead.
        String gameIp = reginBean.ip + ":" + reginBean.port;
        NodeBeanWrapper nodeBeanWrapper = withNode ? reginBean.node : null;
        NodeBeanWrapper.ZSNodeBean gameNode = nodeBeanWrapper != null ? nodeBeanWrapper.getZsGameValidateBean() : null;
        if (gameNode != null) {
            gameIp = gameNode.getServer() + ":" + gameNode.getServerPort();
        }
        spUtils.putString("sp_node_cache_game_ip_" + pkg, gameIp);
        spUtils.putString("sp_node_cache_game_ip_priority_" + pkg, reginBean.nodePriority);
        Logger.d("GameInfoUtil", "save last gameIp: " + gameIp);
        try {

            // Without a game node, download and login addresses come from the tier-selected nodes.
            // With one, they come from the same wrapper's download and login beans. Either way a
            // missing source stores "", so stale addresses are cleared.
            if (gameNode == null) {
                ServerNode dlNode = pickDlNode(context, reginBean);
                if (dlNode != null) {
                    String minDlNodeIp = dlNode.getIp() + ":" + dlNode.getPort();
                    spUtils.putString("sp_node_cache_dl_ip_" + pkg, minDlNodeIp);
                    Logger.d("GameInfoUtil", "save last dlIp: " + minDlNodeIp);
                } else {
                    spUtils.putString("sp_node_cache_dl_ip_" + pkg, "");
                }

                ServerNode loginNode = pickLoginNode(context, reginBean);
                if (loginNode != null) {
                    String minLoginNodeIp = loginNode.getIp() + ":" + loginNode.getPort();
                    spUtils.putString("sp_node_cache_login_ip_" + pkg, minLoginNodeIp);
                    Logger.d("GameInfoUtil", "save last login Ip: " + minLoginNodeIp);
                } else {
                    spUtils.putString("sp_node_cache_login_ip_" + pkg, "");
                }
            } else {
                NodeBeanWrapper.ZSNodeBean zsDownValidateBean = reginBean.node.getZsDownValidateBean();
                if (zsDownValidateBean != null) {
                    spUtils.putString("sp_node_cache_dl_ip_" + pkg, zsDownValidateBean.getServer() + ":" + zsDownValidateBean.getServerPort());
                } else {
                    spUtils.putString("sp_node_cache_dl_ip_" + pkg, "");
                }

                NodeBeanWrapper.ZSNodeBean zsLoginValidateBean = reginBean.node.getZsLoginValidateBean();
                if (zsLoginValidateBean != null) {
                    spUtils.putString("sp_node_cache_login_ip_" + pkg, zsLoginValidateBean.getServer() + ":" + zsLoginValidateBean.getServerPort());
                } else {
                    spUtils.putString("sp_node_cache_login_ip_" + pkg, "");
                }
            }

            // The area name is looked up by region id only when region text is set; otherwise ""
            // is stored.
            if (!TextUtils.isEmpty(reginBean.region)) {
                String areaName = ProxyDelayService.getCityName(context, reginBean.getReginId());
                spUtils.putString("sp_node_cache_dl_area_name_" + pkg, areaName);
            } else {
                spUtils.putString("sp_node_cache_dl_area_name_" + pkg, "");
            }
            Logger.d("GameInfoUtil", "save last node area name: " + spUtils.getString("sp_node_cache_dl_area_name_" + pkg, ""));
            spUtils.putInt("sp_node_cache_key_udp_bypass_" + pkg, reginBean.udpBypass);
            Logger.d("GameInfoUtil", "save last udp bypass: " + getUdpBypass(context, pkg));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the grade as an AES-encrypted string, for example 3 as "3", in "sp_vip_related".
     */
    public static void saveVipLineGrade(Context context, String pkg, int vipLineGrade) {
        SpUtils spUtils = SpUtils.getInstance(context, "sp_vip_related");
        SharedPreferences value = spUtils.getSp();
        SpUtils.setStringSPValueWithAesEncripty(value, "SP_KEY_VIP_SELECTED_LINE_GRADE_" + pkg, vipLineGrade + "");
    }

    /**
     * Sets the flag that isOverseaAccelerated reads; once set, nothing here clears it.
     */
    public static void markOverseaAccelerated(Context context) {
        SpUtils spUtils = SpUtils.getInstance(context, "sp_launch_info");
        spUtils.commitBoolean("SP_KEY_ACCELERATED_OVERSEA_GAME", true);
    }
}
