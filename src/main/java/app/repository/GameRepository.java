/*
 * Builds game lists and download state for the UI. fetchTotalList posts the device's installed
 * packages to the boost-list URL, decodes the reply with XorCipher, parses it with Gson and merges
 * each entry into the cached GameInfo. fetchRecommendList pulls a recommended list through the
 * HTTP API. initDownState works out a game's download state from saved download data, files on
 * disk and live connections. getLocalUnlistedGames returns installed non-system apps that are
 * missing from the mode-5 database query. Shared static state holds the top-right type as a plain
 * int and as LiveData, and fetchTotalList also rebuilds the protected-package set held by
 * GameInfoProgressView.
 */
package app.repository;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.gs.util.XorCipher;
import com.galtenor.kxqp.network.api.HttpApiManager;
import com.galtenor.kxqp.network.result.ApiResult;
import com.galtenor.kxqp.ui.data.model.AppInfo;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.data.model.RecommendGameList;
import com.galtenor.kxqp.ui.data.model.ResponseData;
import com.galtenor.kxqp.ui.widget.GameInfoProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.open.netacc.App;

import account.dialog.ApiConfig;
import account.dialog.UserManager;
import app.util.AppInfoUtils;
import app.util.GameInfoUtil;
import app.util.NetworkUtils;
import app.util.ServerUrls;
import app.download.DownloadModuleManager;
import app.download3.DownBean;
import app.download5.GameInfoCache;
import app.download5.GlobalDownloadSupport;
import app.icon.IconCacheUtil;
import app.log.Logger;
import download2.DownloadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRepository {
    private static final String TAG = "RankingRepository";

    /**
     * Holds top_right_type from the last parsed boost-list reply and starts at 1. It is updated
     * with postValue, which may be called off the main thread, as fetchTotalList is.
     */
    public static MutableLiveData<Integer> topRightTypeLive = new MutableLiveData<>(1);
    /**
     * Plain copy of the same value for synchronous readers; fetchTotalList writes it just before
     * posting to the LiveData.
     */
    public static int topRightType = 1;

    public static class ExtraParams {
        public Map<String, Object> values = new HashMap<>();
    }

    /**
     * Device metadata (icon, label, version) is filled from the PackageInfo only when the GameInfo
     * constructor left the name empty, so a name already known for the package is kept. The icon
     * file is written once at the game resource path and reused if it already exists. setInstalled
     * is called with false before returning in every case.
     */
    public static GameInfo createGameInfo(PackageInfo packageInfo, Context context) {
        GameInfo gameInfo = new GameInfo(packageInfo.packageName);
        if (TextUtils.isEmpty(gameInfo.name)) {
            PackageManager pm = context.getPackageManager();
            gameInfo.icon = PathUtil.getGameResPath(context, packageInfo.packageName);
            if (!new File(gameInfo.icon).exists()) {
                IconCacheUtil.saveIcon(pm, packageInfo.applicationInfo, gameInfo.icon);
            }
            gameInfo.name = packageInfo.applicationInfo.loadLabel(pm).toString();
            // getLongVersionCode exists only from API 28 (P), so older devices fall back to the
            // int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                gameInfo.versionCode = packageInfo.getLongVersionCode();
            } else {
                gameInfo.versionCode = packageInfo.versionCode;
            }
            gameInfo.versionName = packageInfo.versionName;
        }
        gameInfo.setInstalled(context, false);
        return gameInfo;
    }


    /**
     * 获取推荐游戏列表
     */
    public static RecommendGameList fetchRecommendList(Context context) {
        // The Retrofit execute call blocks the caller, with timeouts of 10_000 for both settings.
        // Data is returned only when HTTP succeeds and the ApiResult code is 1. An HTTP success
        // with another code or an empty body gives null, and so do an HTTP failure and any
        // exception.
        try {
            Response response = HttpApiManager.INSTANCE
                    .getHttpApi(context, 10_000L, 10_000L, true, ApiConfig.API_BASE_URL)
                    .getRecommendGameList().execute();
            Logger.d(TAG, "getRecommendGameList response: " + response);
            RecommendGameList recommendGameList = null;
            if (response.isSuccessful()) {
                // The raw Response type forces an unchecked cast, so the body is taken to be an
                // ApiResult wrapping RecommendGameList.
                ApiResult<RecommendGameList> result = (ApiResult<RecommendGameList>) response.body();
                Logger.d(TAG, "getRecommendGameList response.body: " + result);
                if (result != null && result.getCode() == 1) {
                    recommendGameList = result.getData();
                }
                return recommendGameList;
            } else {
                new StringBuilder().append("getRecommendGameList onFailed: ").append(response.message());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Games whose download callbacks the download support skips are left untouched. With no
     * downPathList, the state comes from the saved download bean or from the base APK on disk.
     * Otherwise it comes from DownloadUtil and the package's connections.
     */
    public static void initDownState(Context context, GameInfo gameInfo) {
        if (!GlobalDownloadSupport.Companion.shouldBlockSpeed(gameInfo)) return;
        Logger.d(TAG, "initNativeDownInfo, begin gameInfo: " + gameInfo.toSimpleString(context));
        // Single-path download: the saved bean gives a first state, then the download module's
        // live status for the bean's identification overrides it.
        if (gameInfo.downPathList == null || gameInfo.downPathList.isEmpty()) {
            DownBean downBean = GameInfoUtil.loadDownloadBean(context, gameInfo.downPath);
            if (downBean != null && downBean.isValid()) {
                if (downBean.startPos != null) {
                    // Progress and total size are copied only when the bean has start positions
                    // recorded.
                    gameInfo.setCurrentPosition(downBean.getCompletedSize());
                    gameInfo.size = downBean.downInfo.size;
                }
                gameInfo.setDownState(downBean.downInfo.downloadState);
                int downState = DownloadModuleManager.getInstance(context)
                        .getStatus(downBean.getIdentification());
                Logger.d(TAG, "convertGameInfo: " + downState + "\t" + gameInfo.sign
                        + "\t" + gameInfo.getCurrentPosition());
                // A non-zero module status wins, except 4, which is folded back to 0. A zero
                // status means the module has no live record, so the game shows state 2. Example:
                // the bean says 1 and the module returns 4, giving 0; the module returns 0, giving
                // 2.
                if (downState != 0) {
                    gameInfo.setDownState(downState);
                    if (gameInfo.getDownState() == 4) {
                        gameInfo.setDownState(0);
                    }
                } else {
                    gameInfo.setDownState(2);
                }
            } else {
                /**
                 * 若下载模块无数据
                 * 则检查安装目录是否存在相关文件信息
                 * 若不存在设置为未安装状态
                 */
                File file = new File(GameInfoUtil.getBaseApkPath(context, gameInfo.packageName));
                // A base APK together with a main or update OBB gives state 6. An APK with neither
                // OBB, or no APK at all, gives 0.
                if (file.exists()) {
                    if (gameInfo.obbFileExist(context) || gameInfo.obbUpdateFileExist(context)) {
                        gameInfo.setDownState(6);
                    } else {
                        gameInfo.setDownState(0);
                    }
                } else {
                    gameInfo.setDownState(0);
                }
            }
        } else {
            // Multi-path download: DownloadUtil checks completion across downPathList. Complete
            // with an OBB present gives 6, and complete without one gives 0.
            if (DownloadUtil.INSTANCE.isDownloadComplete(context, gameInfo)) {
                if (gameInfo.obbFileExist(context) || gameInfo.obbUpdateFileExist(context)) {
                    gameInfo.setDownState(6);
                } else {
                    gameInfo.setDownState(0);
                }
            } else if (!DownloadUtil.INSTANCE.hasDownloadPath(gameInfo)) {
                gameInfo.setDownState(0);
            } else {
                // The download is partial here, so progress and total are recomputed from the
                // files. The state is then 1 when the package still has open connections and 2
                // when it has none.
                gameInfo.setCurrentPosition(DownloadUtil.INSTANCE.getCurrentDownloadLength(context, gameInfo));
                gameInfo.size = DownloadUtil.INSTANCE.getTotalDownloadLength(context, gameInfo);
                // 下载暂停检查底层下载连接数量，没有说明暂停了
                Collection<String> units = App.getConnections(gameInfo.packageName);
                if (units.isEmpty()) {
                    gameInfo.setDownState(2);
                } else {
                    gameInfo.setDownState(1);
                }
            }
        }
        Logger.d(TAG, "initNativeDownInfo, end gameInfo: " + gameInfo.toSimpleString(context));
    }

    /**
     * 获取全部游戏列表
     */
    public static List<GameInfo> fetchTotalList(Context context, Map<String, PackageInfo> packagesFromPMS) {
        // Blocking network call with 15000 for both timeouts. It returns null when the reply is
        // empty, when it cannot be parsed into data, or when it has no data. Otherwise it returns
        // one GameInfo per server entry, in server order.
        long beginTime = System.currentTimeMillis();
        String cloudResult;
        Gson gson = GameInfoUtil.gson();
        JSONArray postsInfoArr = new JSONArray();
        StringBuilder appStringBuilder = new StringBuilder();
        // Each installed package adds a JSON entry (pkg, ver, cpu 1, pos 0) and adds its name to a
        // string joined with "||". For example, packages a.b and c.d give "a.b||c.d". A package
        // whose JSON put throws is still added to the joined string.
        for (PackageInfo packageInfo : packagesFromPMS.values()) {
            JSONObject object = new JSONObject();
            try {
                object.put("pkg", packageInfo.packageName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    object.put("ver", packageInfo.getLongVersionCode());
                } else {
                    object.put("ver", packageInfo.versionCode);
                }
                object.put("cpu", 1);
                object.put("pos", 0);
                postsInfoArr.put(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (appStringBuilder.length() > 0) {
                appStringBuilder.append("||");
            }
            appStringBuilder.append(packageInfo.packageName);
        }
        JSONObject params = NetworkUtils.buildPostParams(context);
        try {
            params.put("pkgs", appStringBuilder.toString());
            params.put("pkgInfos", postsInfoArr);
            params.put("client", 0);
            params.put("area", 1);
            params.put("update", 1);
            params.put("productId", 2);
            params.put("rid", UserManager.getUserId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts the request, then decodes a non-empty reply with XorCipher. An empty reply becomes
        // null so the single null check below covers both cases.
        cloudResult = NetworkUtils.postAutoWithTimeout(ServerUrls.BOOST_PKG_LIST_URL, params.toString(), 15000, 15000);
        if (!TextUtils.isEmpty(cloudResult)) {
            cloudResult = XorCipher.xorDecodeUtf8(cloudResult, "utf-8");
        } else {
            cloudResult = null;
        }
        if (cloudResult == null) {
            long endTime = System.currentTimeMillis();
            new StringBuilder().append("fail total time =  ").append(endTime - beginTime);
            return null;
        }
        try {
            // 获取顶部右侧类型
            JSONObject jsonObject = new JSONObject(cloudResult);
            // top_right_type is read apart from the Gson parse. optInt gives 0 when the key is
            // missing, so topRightType then becomes 0 rather than the initial 1.
            topRightType = jsonObject.optInt("top_right_type");
            topRightTypeLive.postValue(topRightType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResponseData<List<AppInfo>> resData = null;
        try {
            // A Gson failure leaves resData null, which leads to the null return below.
            resData = gson.fromJson(cloudResult, new TypeToken<ResponseData<List<AppInfo>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resData != null && resData.data != null) {
            int index = 0;
            boolean hasCanSpeed = false;
            List<GameInfo> result = new ArrayList<>();
            List<AppInfo> appInfos = resData.data;
            PackageManager pm = context.getPackageManager();
            // The protected-package set is cleared before the loop, so afterwards it holds only
            // the packages flagged in this reply.
            GameInfoProgressView.Companion.getProtectedPackages().clear();
            for (AppInfo appInfo : appInfos) {
                // startCount records the entry's position in the server list, 0 for the first.
                appInfo.startCount = index++;
                GameInfo gameInfo = GameInfoCache.Companion.getGameInfo(context, appInfo.packageName);
                // Metadata is filled from the device only when the cached GameInfo lacks a name or
                // version name and the package is installed. The server-supplied name is preferred
                // over the app label.
                if (TextUtils.isEmpty(gameInfo.name) || TextUtils.isEmpty(gameInfo.versionName)) {
                    PackageInfo pkgInfo = packagesFromPMS.get(gameInfo.packageName);
                    if (pkgInfo != null) {
                        if (!TextUtils.isEmpty(appInfo.packageName)) {
                            gameInfo.icon = PathUtil.getGameResPath(context, appInfo.packageName);
                            if (!new File(gameInfo.icon).exists()) {
                                IconCacheUtil.saveIcon(pm, pkgInfo.applicationInfo, gameInfo.icon);
                            }
                            if (!TextUtils.isEmpty(appInfo.name)) {
                                gameInfo.name = appInfo.name;
                            } else {
                                gameInfo.name = pkgInfo.applicationInfo.loadLabel(pm).toString();
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                gameInfo.versionCode = pkgInfo.getLongVersionCode();
                            } else {
                                gameInfo.versionCode = pkgInfo.versionCode;
                            }
                            gameInfo.versionName = pkgInfo.versionName;
                        }
                    }
                }
                // Server-driven fields are overwritten on every fetch, cached entries included.
                // free is true only for a price of exactly 0.
                gameInfo.detectUrl = appInfo.detectUrl;
                gameInfo.canSpeed = appInfo.speed;
                // 设置免费游戏
                gameInfo.free = (appInfo.price == 0);
                gameInfo.setInstalled(context, false);
                gameInfo.visibility = 0;
                // Each list is copied into a CopyOnWriteArrayList so the GameInfo does not share
                // the parsed AppInfo lists; a null list stays null.
                gameInfo.bigWords = appInfo.bigWords == null ? null : new CopyOnWriteArrayList<>(appInfo.bigWords);
                gameInfo.startCount = appInfo.startCount;
                // Only a value of exactly 1 sets ipProtection and adds the package to the
                // protected set; any other value clears the flag.
                if (appInfo.hasPubgLnode == 1) {
                    gameInfo.ipProtection = true;
                    GameInfoProgressView.Companion.getProtectedPackages().add(appInfo.packageName);
                } else {
                    gameInfo.ipProtection = false;
                }
                gameInfo.black = appInfo.black == null ? null : new CopyOnWriteArrayList<>(appInfo.black);
                result.add(gameInfo);
                // hasCanSpeed becomes true if any entry has speed 1. After the loop it is stored
                // as is_has_game_hw in sp_total_info.
                if (appInfo.speed == 1) {
                    hasCanSpeed = true;
                }
            }
            SpUtils.getInstance2(context, "sp_total_info")
                    .putBoolean("is_has_game_hw", hasCanSpeed);
            long endTime = System.currentTimeMillis();
            new StringBuilder().append("success total time =  ").append(endTime - beginTime);
            return result;
        } else {
            long endTime = System.currentTimeMillis();
            new StringBuilder().append("fail total time =  ").append(endTime - beginTime);
            return null;
        }
    }

    /**
     * 获取不在游戏列表中的本地非系统应用
     */
    public static List<GameInfo> getLocalUnlistedGames(Context context) {
        // Mode 5 collects the visible, installed games from the database, and their package names
        // are excluded below.
        ArrayList<GameInfo> rankingList = new GameListQuery()
                .setMode(5)
                .loadGames(context);
        HashSet<String> groupGameList = new HashSet<>();
        for (GameInfo gameInfo : rankingList) {
            groupGameList.add(gameInfo.packageName);
        }
        PackageManager pm = context.getPackageManager();
        Map<String, PackageInfo> listPackages = AppInfoUtils.getInstalledPackages(pm, context, false);
        List<PackageInfo> packages = new ArrayList<>();
        String myPackage = context.getPackageName();
        // 过滤非系统应用
        for (PackageInfo pkgInfo : listPackages.values()) {
            // Keeps apps without FLAG_SYSTEM and drops any app whose name contains this app's
            // package name or is contained in it. Example: with own package x.y, the packages x.y,
            // x and x.y.plugin are all dropped.
            if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0
                    && !myPackage.contains(pkgInfo.packageName)
                    && !pkgInfo.packageName.contains(myPackage)) {
                packages.add(pkgInfo);
            }
        }
        List<GameInfo> gameInfos = new ArrayList<>();
        for (PackageInfo packageInfo : packages) {
            if (groupGameList.contains(packageInfo.packageName)) {
                continue;
            }
            // Each remaining app becomes a GameInfo through createGameInfo, which may write its
            // icon to disk.
            GameInfo gameInfo = createGameInfo(packageInfo, context);
            gameInfos.add(gameInfo);
        }
        return gameInfos;
    }
}
