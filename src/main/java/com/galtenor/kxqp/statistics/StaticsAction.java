/*
 * Reports user actions in the app as statistics events through one shared builder chain. Each
 * public method sets a description, a numeric primary key that identifies the event, and a
 * payload, then sends the event with buildImmediate. The payload is either the empty int key or a
 * string key carrying JSON built by the private helpers. One instance keeps the first Context it
 * receives. Two package maps link the download methods: DOWNLOAD_CLICK marks a package as clicked,
 * and DOWNLOAD_START reports only marked packages it has not reported before, so a start is
 * counted at most once per package for the life of the instance.
 */
package com.galtenor.kxqp.statistics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.support.GlobalGameInfoManager;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.util.AppInfoUtils;
import com.galtenor.staticslio.use.StatisticsBuilder;
import proxy.AccelerationManager;
import com.galtenor.kxqp.gs.util.FileUtil2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticsAction {

    Context mContext;

    private static StaticsAction instance;
    /**
     * Packages whose download start has already been reported; this class only adds entries here
     * and never removes them.
     */
    HashMap<String, Integer> downMap = new HashMap<>();
    /**
     * Packages the user clicked download or update on; DOWNLOAD_START reports nothing unless the
     * package has an entry here.
     */
    HashMap<String, Integer> clickDownMap = new HashMap<>();

    private StaticsAction(Context context) {
        mContext = context;
    }

    /**
     * Lazily creates the single instance; the context from the first call is kept, and contexts
     * passed on later calls are ignored.
     */
    public static StaticsAction getInstance(Context context) {
        if (instance == null) {
            instance = new StaticsAction(context);
        }
        return instance;
    }

    private static final String TAG = "StaticsAction";

    /**
     * 进入主页
     */
    public void INTER_MAIN_PAGE() {
        StatisticsBuilder.getInstance().builder()
                .setDescription("进入主页")
                .setPriKey1(2000)
                .setIntKey0()
                .buildImmediate(mContext);
    }

    /**
     * 进入游戏库
     */
    public void INTER_GAME_LIBRARY_PAGE() {
        StatisticsBuilder.getInstance().builder()
                .setDescription("进入游戏库")
                .setPriKey1(3000)
                .setIntKey0()
                .buildImmediate(mContext);
    }

    /**
     * 进入我的
     */
    public void INTER_ME_PAGE() {
        StatisticsBuilder.getInstance().builder()
                .setDescription("进入我的")
                .setPriKey1(4000)
                .setIntKey0()
                .buildImmediate(mContext);
    }

    /**
     * 点击登录注册
     */
    public void CLICK_LOGIN_REIGSTER() {
        StatisticsBuilder.getInstance().builder()
                .setDescription("点击登录注册")
                .setPriKey1(5000)
                .setIntKey0()
                .buildImmediate(mContext);
    }

    /**
     * 登录成功
     */
    public void LOGIN_SUCCESS() {
        StatisticsBuilder.getInstance().builder()
                .setDescription("登录成功")
                .setPriKey1(6000)
                .setIntKey0()
                .buildImmediate(mContext);
    }

    /**
     * 点击切换游戏库分类信息
     */
    public void SWITCH_GAME_LIBRARY_INFO(String gid, String value) {
        StatisticsBuilder.getInstance().builder()
                .setDescription("点击切换游戏库分类信息")
                .setPriKey1(7000)
                .setStringKey1(game_category_info(gid, value))
                .buildImmediate(mContext);
    }

    /**
     * 点击下载
     */
    public void DOWNLOAD_CLICK(String packageName) {
        // Marks the click before reporting, so a later DOWNLOAD_START for this package is accepted
        // whether it is a fresh download or an update.
        clickDownMap.put(packageName, 1);
        boolean isExist = AppInfoUtils.isExist(mContext, packageName);
        // An already installed package means the click is an update, reported as 18000; otherwise
        // it is a first download, reported as 8000.
        if (isExist) {
            StatisticsBuilder.getInstance().builder()
                    .setDescription("点击更新")
                    .setPriKey1(18000)
                    .setStringKey1(pkgInfo(packageName))
                    .buildImmediate(mContext);
        } else {
            StatisticsBuilder.getInstance().builder()
                    .setDescription("点击下载")
                    .setPriKey1(8000)
                    .setStringKey1(pkgInfo(packageName))
                    .buildImmediate(mContext);
        }
    }

    /**
     * 开始下载
     */
    public void DOWNLOAD_START(String packageName) {
        // Example: a click followed by two start callbacks for the same package reports one start,
        // and a start with no prior click reports nothing.
        if (!downMap.containsKey(packageName) && clickDownMap.containsKey(packageName)) {
            downMap.put(packageName, 1);
            StatisticsBuilder.getInstance().builder()
                    .setDescription("开始下载")
                    .setPriKey1(9000)
                    .setStringKey1(pkgInfo(packageName))
                    .buildImmediate(mContext);
        }
    }

    /**
     * 下载完成
     */
    public void DOWNLOAD_SUCCESSS(String packageName) {
        // Reported on every call, with no click or start check, unlike DOWNLOAD_START.
        StatisticsBuilder.getInstance().builder()
                .setDescription("下载成功")
                .setPriKey1(10000)
                .setStringKey1(pkgInfo(packageName))
                .buildImmediate(mContext);
    }

    /**
     * 安装完成
     */
    public void INSTALL_SUCCESSS(String packageName) {
        GameInfo gameInfo = GlobalGameInfoManager.Companion.getGameInfo(mContext, packageName);
        // Nothing is reported unless the game record says it exists in the database.
        if (gameInfo.existIndb) {
            // A higher pending version means this install was an update: updateVersionCode 12
            // against versionCode 10 reports 19000, while equal or lower codes report a plain
            // install, 11000.
            if (gameInfo.updateVersionCode > gameInfo.versionCode) {
                StatisticsBuilder.getInstance().builder()
                        .setDescription("更新完成")
                        .setPriKey1(19000)
                        .setStringKey1(pkgInfo(packageName))
                        .buildImmediate(mContext);
            } else {
                StatisticsBuilder.getInstance().builder()
                        .setDescription("安装成功")
                        .setPriKey1(11000)
                        .setStringKey1(pkgInfo(packageName))
                        .buildImmediate(mContext);
            }
        }
    }

    /**
     * 点击加速
     */
    public void ACCELERATE_CLICK(String packageName) {
        StatisticsBuilder.getInstance().builder()
                .setDescription("点击加速")
                .setPriKey1(12000)
                .setStringKey1(pkgInfo(packageName))
                .buildImmediate(mContext);
    }

    public void SHOW_OURPLAY_DIALOG() {
        StatisticsBuilder.getInstance().builder()
                .setDescription("提示下载OurPlay弹框")
                .setPriKey1(13000)
                .setIntKey0()
                .buildImmediate(mContext);
    }

    public void DOWNLOAD_OURPLAY() {
        StatisticsBuilder.getInstance().builder()
                .setDescription("下载OurPlay")
                .setPriKey1(14000)
                .setIntKey0()
                .buildImmediate(mContext);
    }

    /**
     * 加速成功
     */
    public void ACCELERATE_SUCCESS(String packageName) {
        StatisticsBuilder.getInstance().builder()
                .setDescription("加速成功")
                .setPriKey1(15000)
                .setStringKey1(pkgInfo(packageName))
                .buildImmediate(mContext);
    }

    /**
     * 停止加速
     */
    public void ACCELERATE_CANCEL(String packageName) {
        String ret = pkg_timeInfo(packageName);
        // No event is sent when the payload could not be built; the log line is then the only
        // trace.
        if (TextUtils.isEmpty(ret)) {
            Log.e(TAG, "ACCELERATE_CANCEL: ");
            return;
        }
        StatisticsBuilder.getInstance().builder()
                .setDescription("停止加速信息")
                .setPriKey1(16000)
                .setStringKey1(ret)
                .buildImmediate(mContext);
    }

    public void HAVE_NEED_UPDATE_GAME(String packageName) {
        StatisticsBuilder.getInstance().builder()
                .setDescription("存在更新")
                .setPriKey1(17000)
                .setStringKey1(pkgInfo(packageName))
                .buildImmediate(mContext);
    }

    public void LAUNCH_APP_FROM_CLICK(String packageName) {
        StatisticsBuilder.getInstance().builder()
                .setDescription("从加速界面点击图标启动应用")
                .setPriKey1(20000)
                .setStringKey1(pkgInfo(packageName))
                .buildImmediate(mContext);
    }

    /**
     * The position is sent as its decimal string, so 3 becomes "3".
     */
    public void CLICK_BANNER_IN_ACC(int position) {
        StatisticsBuilder.getInstance().builder()
                .setDescription("加速页面点击banner")
                .setPriKey1(21000)
                .setStringKey1(String.valueOf(position))
                .buildImmediate(mContext);
    }

    public void CLICK_BIGPLAYERS_IN_ACC(int position) {
        StatisticsBuilder.getInstance().builder()
                .setDescription("加速页面item下方bigplayers点击")
                .setPriKey1(22000)
                .setStringKey1(String.valueOf(position))
                .buildImmediate(mContext);
    }

    public void CLICK_APPLY_ACC() {
        StatisticsBuilder.getInstance().builder()
                .setDescription("右上角申请加速加号点击")
                .setPriKey1(24000)
                .setIntKey0()
                .buildImmediate(mContext);
    }

    public void SHOW_ACC_GAME(int acc_game_count) {
        // Both game-count events share primary key 23000. priKey2 tells them apart, 1 for all
        // accelerable games and 2 for overseas ones, and the count goes in priKey3.
        StatisticsBuilder.getInstance().builder()
                .setDescription("进入时可加速游戏数量上报")
                .setPriKey1(23000)
                .setPriKey2(1)
                .setPriKey3(acc_game_count)
                .setIntKey0()
                .buildImmediate(mContext);
    }

    public void SHOW_OVERSEA_ACC_GAME(int oversea_game_count) {
        StatisticsBuilder.getInstance().builder()
                .setDescription("进入时可加速海外游戏数量上报")
                .setPriKey1(23000)
                .setPriKey2(2)
                .setPriKey3(oversea_game_count)
                .setIntKey0()
                .buildImmediate(mContext);
    }

    public void STORAGE_SPACE_INFO() {
        try {
            JSONObject json = new JSONObject();
            // Free space is converted from bytes to whole MiB by two integer divisions, so
            // 5,368,709,120 bytes becomes 5120 and anything under 1 MiB becomes 0.
            long dataSize = FileUtil2.getDataAvailableSpace();
            long sdSize = FileUtil2.getSdCardAvailableSpace();
            json.put("dataSize", dataSize / 1024 / 1024);
            json.put("sdSize", sdSize / 1024 / 1024);
            // This event carries its JSON in string key 2, while the package events use string key
            // 1.
            StatisticsBuilder.getInstance().builder()
                    .setDescription("存储空间信息")
                    .setPriKey1(25000)
                    .setStringKey2(json.toString())
                    .buildImmediate(mContext);
        } catch (Exception e) {
            // Any failure, whether in the space queries or the JSON, drops the event and only
            // prints the stack trace.
            e.printStackTrace();
        }
    }

    public void RANK_DOWNLOAD_SUCCESS() {
        StatisticsBuilder.getInstance().builder()
                .setDescription("排行榜中成功下载一款游戏")
                .setPriKey1(26000)
                .setIntKey0()
                .buildImmediate(mContext);
    }

    public void RANK_INSTALL_SUCCESS() {
        StatisticsBuilder.getInstance().builder()
                .setDescription("排行榜中成功安装一款游戏")
                .setPriKey1(27000)
                .setIntKey0()
                .buildImmediate(mContext);
    }

    public void SEARCH_DOWNLOAD_SUCCESS() {
        StatisticsBuilder.getInstance().builder()
                .setDescription("搜索中成功下载一款游戏")
                .setPriKey1(28000)
                .setIntKey0()
                .buildImmediate(mContext);
    }

    public void SEARCH_INSTALL_SUCCESS() {
        StatisticsBuilder.getInstance().builder()
                .setDescription("搜索中成功安装一款游戏")
                .setPriKey1(29000)
                .setIntKey0()
                .buildImmediate(mContext);
    }

    public void CATEGORY_DOWNLOAD_SUCCESS() {
        StatisticsBuilder.getInstance().builder()
                .setDescription("分类中成功下载一款游戏")
                .setPriKey1(30000)
                .setIntKey0()
                .buildImmediate(mContext);
    }

    public void CATEGORY_INSTALL_SUCCESS() {
        StatisticsBuilder.getInstance().builder()
                .setDescription("分类中成功安装一款游戏")
                .setPriKey1(31000)
                .setIntKey0()
                .buildImmediate(mContext);
    }

    public void PAUSE_GAME() {
        StatisticsBuilder.getInstance().builder()
                .setDescription("启动一款游戏的暂停")
                .setPriKey1(32000)
                .setIntKey0()
                .buildImmediate(mContext);
    }

    public void GAME_UPDATE() {
        StatisticsBuilder.getInstance().builder()
                .setDescription("更新一款游戏")
                .setPriKey1(33000)
                .setIntKey0()
                .buildImmediate(mContext);
    }

    /**
     * Builds the stop-acceleration payload with the seconds elapsed since the package's connect
     * start time; with no recorded start, the time is 0. Example: a start at 1,000,000 ms and a
     * current time of 1,065,500 ms give 65 seconds, with the remainder truncated.
     */
    private String pkg_timeInfo(String packageName) {
        Long connectedTime = AccelerationManager.connectStartTimes.get(packageName);
        long time = 0L;
        if (connectedTime != null)
            time = (System.currentTimeMillis() - connectedTime.longValue()) / 1000;

        // uid is always 0, and name comes from the game record looked up by package; the method
        // returns null if building the JSON fails.
        try {
            return new JSONObject().put("pkg", packageName)
                    .put("uid", 0)
                    .put("name", GlobalGameInfoManager.Companion.getGameInfo(mContext, packageName).name)
                    .put("time",  time)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Common package payload of pkg, a fixed uid of 0 and the game name; it returns null on a JSON
     * failure, and callers pass that result on as the string key.
     */
    private String pkgInfo(String packageName) {
        try {
            return new JSONObject().put("pkg", packageName)
                    .put("uid", 0)
                    .put("name", GlobalGameInfoManager.Companion.getGameInfo(mContext, packageName).name)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Category payload that pairs the category id with its display name.
     */
    private String game_category_info(String gid, String value) {
        try {
            return new JSONObject().put("id", gid)
                    .put("name", value)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
