/*
 * Drives the accelerated-game list: loadData, normally run on an IO thread through reload, first
 * shows games already stored in the local database (or a top-games list when none are stored),
 * then fetches the full list from the server, writes installed entries back, hides stored games
 * the server no longer lists and redisplays from the database. displayCheckedApps sorts the stored
 * list, merges any recommended games and posts displayAccelerateApps to the main thread, which
 * sets BigWord visibility before handing the list to AccelerateView. Real-name state comes from
 * the "sp_total_info" preferences, and a change to either real-name key triggers reload(3).
 * Banners load separately through loadBannersAsync.
 */
package accelerate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mibelor.na.R;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.gs.util.XorCipher;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.data.model.BannerInfo;
import com.galtenor.kxqp.ui.data.model.BigWord;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.data.model.RecommendGameList;
import com.galtenor.kxqp.ui.data.model.ResponseData;
import com.galtenor.kxqp.ui.fragment.AccelerateFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import account.dialog.UserManager;

import abtest.AbUtil;

import app.actions.GameUpdateAction;
import app.info.ApkInfo;
import app.repository.GameListQuery;
import app.repository.GameRepository;
import app.share2.MiniProgramJumper;
import app.stats3.BiLoader;
import app.storage2.HanzifyManager;
import app.util.AppInfoUtils;
import app.util.ConnectionChecker;
import app.util.GameInfoUtil;
import app.util.NetworkUtils;
import app.util.ServerUrls;
import app.util.SmartAppHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import permission.PermissionChecker;

import presenter.AccelerateBasePresenter;

public class AcceleratePresenter implements AccelerateBasePresenter, SharedPreferences.OnSharedPreferenceChangeListener {

    public Context context;
    public AccelerateView view;
    /**
     * Cleared by the first loadData call, so the cached or top-games preview is shown at most once
     * per presenter.
     */
    public boolean firstLoad = true; // 标记是否首次加载
    /**
     * Volatile because it may be written on one thread (constructor, preference listener) and read
     * on another when BigWord visibility is decided.
     */
    public volatile boolean realNameVerified = false; // 实名状态

    /**
     * Replaced by each loadData whose type is not 3; while still null, displayCheckedApps neither
     * merges recommendations nor applies excludedPackages.
     */
    public RecommendGameList recommendGameList;
    public SharedPreferences prefs = null;
    public List<String> excludedPackages = new ArrayList<>();

    /**
     * Reads the real-name state without reloading, then registers for preference changes;
     * unregisterPrefListener undoes the registration.
     */
    public AcceleratePresenter(Context context, AccelerateView view) {
        this.context = context;
        this.view = view;
        updateRealNameState(false);

        prefs = SpUtils.getInstance(context, "sp_total_info").getSp();
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Orders by startCount ascending using Float.compare, so counts 3.0 and 5.0 give a negative
     * result and the 3.0 game sorts first.
     */
    public static int compareByStartCount(GameInfo o1, GameInfo o2) {
        return Float.compare(o1.startCount, o2.startCount);
    }

    /**
     * Runs on the main thread via displayCheckedApps. An empty list still reaches showAppList
     * after the message, so the view is cleared as well as told why.
     */
    private void displayAccelerateApps(ArrayList<GameInfo> gameInfos, boolean isCache) {
        if (gameInfos.size() == 0) {
            if (ConnectionChecker.isNetworkAvailable(context)) {
                view.showMessage(R.string.prompt_acc_empty);
            } else {
                view.showMessage(R.string.prompt_net_error_empty);
            }
        }
        // Entries with link_type 3 are shown only while this permission is missing.
        boolean disabledNotification =
                !PermissionChecker.hasPermission(context, "android.permission.NOTIFICATION_SERVICE");

        // 更新自动翻译包名
        HanzifyManager.INSTANCE.getEnabledPackages().clear();
        //更新列表
        for (GameInfo gameInfo : gameInfos) {
            // Enabled packages were cleared just above, so after this loop the manager holds only
            // packages from this list that have a link_type 4 entry it can enable.
            List<BigWord> bigWords = gameInfo.bigWords;
            if (bigWords == null || bigWords.isEmpty()) continue;
            for (int i = bigWords.size() - 1; i >= 0; i--) {
                BigWord bigWord = bigWords.get(i);
                if (bigWord != null && bigWord.link_type == 3) {
                    bigWord.visible = disabledNotification;
                }
                // Runs after the link_type 3 rule, so an unverified user never sees a proxy-charge
                // entry even when the permission is missing.
                if (bigWord != null && bigWord.isProxyCharge() && !realNameVerified) {
                    bigWord.visible = false;
                }
                // A link_type 4 entry either registers its game's package with the manager or is
                // hidden when the manager cannot enable it.
                if (bigWord != null && bigWord.link_type == 4) {
                    HanzifyManager manager = HanzifyManager.INSTANCE;
                    if (manager.canHanzify()) {
                        manager.getEnabledPackages().put(gameInfo.packageName, true);
                    } else {
                        bigWord.visible = false;
                    }
                }
            }
        }
        Logger.i("AcceleratePresenter", "displayCheckedAccelerateAppList setData result size =" + gameInfos.size());
        view.showAppList(gameInfos, isCache);
        // Starts the update service only while the shared flag is false, then sets it, so later
        // list refreshes do not start it again.
        if (MainActivity.splashShownFlag == false) {
            GameUpdateAction.startUpdateService(context);
            MainActivity.splashShownFlag = true;
        }
    }

    private void showNoData() {
        view.showMessage(-1);
    }

    private void showPermissionPrompt() {
        view.showMessage(R.string.prompt_click_to_get_acc_game_permission);
    }

    // 后台加载所有游戏数据
    public void loadData(int type) {
        // Blocking; reload runs it on an IO thread. Each early return below leaves the current
        // list on screen unchanged.
        Logger.i("AcceleratePresenter", "initData loadType=" + type);
        if (context == null) {
            Log.e("AcceleratePresenter", "initData runnable context is null");
            return;
        }
        // AB测试数据判断，是否需要加载服务器的列表数据
        if (!BiLoader.abConfigReady && !view.isLoggedIn(context)
                && !AbUtil.isAbConfigured("") && ConnectionChecker.isNetworkAvailable(context)) {
            // Defers loading until the AB configuration is available, recording that a load is
            // pending.
            AccelerateFragment.pendingAbInfoLoad = true;
            Logger.i("AcceleratePresenter", "AccelerateFragment.pendingList true");
            return;
        }
        // The permission prompt is posted to the main thread because this method runs off it.
        if (!AbUtil.isAvEnabled()
                && !view.hasGamePermission(context, false)) {
            ThreadPool.mainThread(() -> showPermissionPrompt());
            return;
        }
        // The games already stored locally; used both for the first preview and to hide entries
        // the server drops.
        ArrayList<GameInfo> checkedDatabaseList = new GameListQuery().setMode(5).loadGames(context);
        Logger.i("AcceleratePresenter", "TYPE_HAVE_CHECKED gameInfos size =" + checkedDatabaseList.size());
        // 首次加载显示本地缓存游戏列表
        if (firstLoad) {
            firstLoad = false;
            // Type 2 never shows the stored preview; when nothing is stored, or the type is 2, the
            // top-games list is tried if the AB check passes.
            if (type != 2 && checkedDatabaseList.size() > 0) {
                displayCheckedApps(true);
            } else if(AbUtil.isAbEffective("", 2)) {
                // 没有缓存显示前1000游戏列表
                displayTopGames();
            }
        }
        // 更新本地应用状态的上报参数
        updateLocalAppFlags();
        // 从接口获取游戏列表
        Logger.d("AcceleratePresenter", "load all games");
        // Types 2 and 4 ask getLocalPackageInfos for its cached package data.
        boolean isCache = type == 2
                || type == 4;
        Map<String, PackageInfo> localPackageInfos = AppInfoUtils.getLocalPackageInfos(context, isCache);
        List<GameInfo> accGameList = GameRepository.fetchTotalList(context, localPackageInfos);
        HashSet<String> accPkgNames = new HashSet<>();
        // Installed games are written back to the database; every returned package name is
        // collected for the visibility pass below.
        if (accGameList != null) {
            Logger.i("AcceleratePresenter", "accGameList size =" + accGameList.size());
            for (GameInfo gameInfo : accGameList) {
                if (gameInfo.isInstalled()) {
                    gameInfo.update(context);
                }
                accPkgNames.add(gameInfo.packageName);
            }
        } else if (!checkedDatabaseList.isEmpty()) {
            // 接口未返回数据且数据库有数据时不做数据重置
            return;
        }

        // The stored count is 0 when the fetch returned null and no games were stored.
        SpUtils.getInstance(context, "sp_total_info")
                .commitInt("SP_KEY_ACC_GAME_COUNT", accPkgNames.size());
        // 以接口为准更新数据库数据
        if (checkedDatabaseList.size() > 0) {
            // Stored games absent from the server list are set to GONE and saved, so the final
            // database query hides them.
            for (GameInfo databaseGame : checkedDatabaseList) {
                if (!accPkgNames.contains(databaseGame.packageName)) {
                    // 不在列表的游戏设为不可见
                    databaseGame.visibility = View.GONE;
                    databaseGame.update(context);
                }
            }
        }
        // Type 3 comes from a real-name change and reuses the recommendation list already held.
        if (type != 3) {
            recommendGameList = GameRepository.fetchRecommendList(context);
        }
        // 从数据库获取最终展示列表
        displayCheckedApps(false);

    }

    @Override
    public void reload(int type) {
        // Types 2 and 3 keep the current list visible while loading; other types first empty it
        // and show the no-data message.
        if (type != 2
                && type != 3) {
            view.showAppList(new ArrayList<GameInfo>(0), true);
            ThreadPool.mainThread(() -> showNoData());
        }
        // Loading always happens off the calling thread.
        ThreadPool.io(() -> loadData(type));
    }

    // 提取广告坑位
    public final void extractAdBanner(List<BannerInfo> bannerList) {
        // Only the first ad banner is taken; its original index is saved in position before
        // removal, so [A, Ad, B] yields position 1 and a remaining list [A, B].
        BannerInfo adBanner = null;
        for (int i = 0; i < bannerList.size(); i++) {
            BannerInfo banner = bannerList.get(i);
            if (banner.isAd()) {
                adBanner = banner;
                adBanner.position = i;
                break;
            }
        }
        // When no ad is found the list is left untouched and showAdBanner is not called.
        if (adBanner != null) {
            // 移出广告坑位
            bannerList.remove(adBanner);
            view.showAdBanner(adBanner, bannerList);
        }
    }

    public void unregisterPrefListener() {
        // After this, real-name preference changes no longer trigger reloads.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Queries the database on the calling thread and posts only the display step to the main
     * thread, so callers on either thread work.
     */
    public final void displayCheckedApps(boolean isCache) {
        ArrayList<GameInfo> gameInfos = new GameListQuery().setMode(
                5).loadGames(context);
        Logger.i("AcceleratePresenter", "displayCheckedAccelerateAppList gameInfos size =" + gameInfos.size());
        // Sorting happens before the merge, so recommended games keep wherever mergeRecommended
        // places them.
        Collections.sort(gameInfos, (o1, o2) -> compareByStartCount(o1, o2));
        // Exclusions are applied only inside this branch, i.e. only once a recommendation list
        // exists.
        if (recommendGameList != null) {
            gameInfos = (ArrayList<GameInfo>) GameInfoUtil.mergeRecommended(context, gameInfos, recommendGameList.getGameList());
            Iterator<GameInfo> iterator = gameInfos.iterator();
            while (iterator.hasNext()) {
                GameInfo gameInfo = iterator.next();
                if (excludedPackages.contains(gameInfo.packageName)) {
                    iterator.remove(); // 过滤被排除的游戏
                }
            }
        }
        final ArrayList<GameInfo> finalCheckedGames = gameInfos;
        ThreadPool.mainThread(() -> displayAccelerateApps(finalCheckedGames, isCache));
    }

    /**
     * 首次加载显示前1000名游戏列表
     */
    public final void displayTopGames() {
        //登录后跳过
        if (view.isLoggedIn(context)) {
            return;
        }
        // Skipped when logged in or when none of the top games are installed; a null fetch shows
        // nothing.
        Map<String, PackageInfo> localPackageInfos = SmartAppHelper.getInstalledTopGames(context);
        if (localPackageInfos.isEmpty()) {
            return;
        }
        List<GameInfo> accGameList = GameRepository.fetchTotalList(context, localPackageInfos);
        if (accGameList != null) {
            Logger.i("AcceleratePresenter", "displayTop1000 accGameList size =" + accGameList.size());
            for (GameInfo gameInfo : accGameList) {
                if (gameInfo.isInstalled()) {
                    gameInfo.update(context);
                }
            }
            // The fetched games were written to the database above, so this display reads them
            // back from there.
            displayCheckedApps(true);
        }
    }

    public void loadBannersAsync(final Context context) {
        // Banner loading and its view callbacks run on the IO thread.
        ThreadPool.io(() -> loadBanners(context));
    }

    // 后台加载轮播数据
    private void loadBanners(Context context) {
        // Builds the request body on top of the common POST parameters.
        JSONObject object = NetworkUtils.buildPostParams(context);
        try {
            object.put("pkgName", context.getPackageName());
            object.put("", ApkInfo.getApkVersionCode(context));
            object.put("mainchid", 1120022);
            object.put("subchid", "" + ApkInfo.getSubChannel(context));
        } catch (JSONException e) {
            // A failed put leaves the body partially filled; the request is still sent.
            e.printStackTrace();
        }

        String content = object.toString();
        new StringBuilder()
                .append("run: content:")
                .append(content);
        // An empty or null result ends the load with no banner shown.
        String result = NetworkUtils.postAuto(ServerUrls.BANNER_URL, content);
        new StringBuilder()
                .append("run: result::")
                .append(result);
        if (!TextUtils.isEmpty(result)) {
            // The response body is decoded before JSON parsing; Gson maps it into ResponseData
            // holding a banner list.
            String decodeResult = XorCipher.xorDecodeUtf8(result, "utf-8");
            Logger.d("AcceleratePresenter", "banner----decodeResult:" + decodeResult);
            Gson gson = new Gson();
            ResponseData<List<BannerInfo>> responseData = gson.fromJson(decodeResult, new TypeToken<ResponseData<List<BannerInfo>>>() {
            }.getType());
            // A response without data or with an empty list shows nothing.
            if (responseData != null && responseData.data != null && responseData.data.size() > 0) {
                // Must run before showBanners, because it removes the ad from the same list that
                // showBanners receives.
                extractAdBanner(responseData.data);
                view.showBanners(responseData.data);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // Either key triggers a refresh; updateRealNameState then reads only the key that matches
        // the current login state.
        if (TextUtils.equals(key, "SP_KEY_ACCOUNT_REAL_NAME_STATE") ||
                TextUtils.equals(key, "SP_KEY_DEV_REAL_NAME_STATE")) {
            updateRealNameState(true);
        }
    }

    public void updateRealNameState(boolean needRefresh) {
        // A logged-in user's state comes from the account key, otherwise from the device key; both
        // default to false.
        if (UserManager.isLoggedIn(context)) {
            realNameVerified = SpUtils.getInstance(context, "sp_total_info").
                    getBoolean("SP_KEY_ACCOUNT_REAL_NAME_STATE", false);
        } else {
            realNameVerified = SpUtils.getInstance(context, "sp_total_info").
                    getBoolean("SP_KEY_DEV_REAL_NAME_STATE", false);
        }
        // reload(3) keeps the current list visible and skips refetching recommendations.
        if (needRefresh) {
            reload(3);
        }
    }

    public final void updateLocalAppFlags() {
        // Sets two installation flags as public preset parameters for BiLoader reports; called
        // once per loadData before the server fetch.
        Boolean isWeChatInstalled = MiniProgramJumper.isWeChatInstalled(context);
        Boolean isPUBGInstalled = AppInfoUtils.isInstalledCompat(context, "");
        BiLoader.setPublicPresetParam("is_local_wechat", isWeChatInstalled ? "" : "");
        BiLoader.setPublicPresetParam("is_local_pubg", !isPUBGInstalled ? "" : "");
    }

    /**
     * Duplicates are kept; the exclusion takes effect on the next displayCheckedApps that has a
     * recommendation list.
     */
    public void excludePackage(String pkg) {
        excludedPackages.add(pkg);
    }

    /**
     * Implemented by the screen; message calls receive a string resource id, or -1 from
     * showNoData.
     */
    public interface AccelerateView {

        void showMessage(int resId);

        void showBanners(List<BannerInfo> bannerNewInfoList);

        boolean isLoggedIn(Context context);

        /**
         * loadData passes false for the second argument.
         */
        boolean hasGamePermission(Context context, boolean recheck);

        void showAdBanner(BannerInfo banner, List<BannerInfo> bannerList);

        void showAppList(ArrayList<GameInfo> gameInfos, boolean isCache);
    }
}
