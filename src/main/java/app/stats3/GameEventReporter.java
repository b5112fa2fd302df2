/*
 * Sends the app's numbered statistics events through StatisticBuilder. Each call builds a fresh
 * event with an id, a description and either no parameters, a parameter string or extra info, then
 * sends it with the stored context. One instance is shared through getInstance. Package-level
 * events carry the JSON string built by buildPkgJson, which takes the game's name from
 * GameInfoCache. The two maps on the instance back the send-once rule of reportOnceCandidate and
 * last only as long as that instance.
 */
package app.stats3;

import android.content.Context;

import com.galtenor.kxqp.gs.util.FileUtil2;
import com.galtenor.kxqp.ui.data.model.GameInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.download5.GameInfoCache;
import app.stats4.StatisticBuilder;

/**
 * 游戏统计上报器。
 */
public class GameEventReporter {

    /**
     * Context taken from the first getInstance call and used for every send.
     */
    public Context context;
    /**
     * Package names already sent by reportOnceCandidate; only the keys are checked, and each
     * stored value is 1.
     */
    public HashMap<String, Integer> sentOnceKeys = new HashMap<>();
    /**
     * Packages eligible for reportOnceCandidate; a package must be present here to be reported at
     * all.
     */
    public HashMap<String, Integer> candidateKeys = new HashMap<>();
    public static GameEventReporter instance;

    public GameEventReporter(Context context) {
        this.context = context;
    }

    /**
     * Lazy creation with no locking; contexts passed on later calls are ignored.
     */
    public static GameEventReporter getInstance(Context context) {
        if (instance == null) {
            instance = new GameEventReporter(context);
        }
        return instance;
    }

    public void reportEvent2000() {
        StatisticBuilder.getInstance().newEvent().setDescription("")
                .setEventId(2000).setNoParams().send(context);
    }

    public void reportEvent3000() {
        StatisticBuilder.getInstance().newEvent().setDescription("")
                .setEventId(3000).setNoParams().send(context);
    }

    public void reportEvent4000() {
        StatisticBuilder.getInstance().newEvent().setDescription("")
                .setEventId(4000).setNoParams().send(context);
    }

    public void reportEvent5000() {
        StatisticBuilder.getInstance().newEvent().setDescription("")
                .setEventId(5000).setNoParams().send(context);
    }

    public void reportEvent24000() {
        StatisticBuilder.getInstance().newEvent().setDescription("")
                .setEventId(24000).setNoParams().send(context);
    }

    /**
     * Event 9000 goes out only for a candidate package that was not sent before. The name is
     * recorded before sending, so a second call for the same package on this instance sends
     * nothing.
     */
    public void reportOnceCandidate(String packageName) {
        // 仅上报一次
        if (!sentOnceKeys.containsKey(packageName) && candidateKeys.containsKey(packageName)) {
            sentOnceKeys.put(packageName, 1);
            StatisticBuilder.getInstance().newEvent().setDescription("")
                    .setEventId(9000)
                    .setParams(buildPkgJson(packageName)).send(context);
        }
    }

    /**
     * Assumes getGameInfo returns a non-null object. Packages missing from the database send
     * nothing. Otherwise a higher update code sends 19000 and anything else sends 11000:
     * versionCode 5 with updateVersionCode 7 gives 19000, and equal codes give 11000.
     */
    public void reportUpdateAvailable(String packageName) {
        GameInfo info = GameInfoCache.Companion.getGameInfo(context, packageName);
        boolean existIndb = info.existIndb;
        if (existIndb) {
            boolean outdate = info.updateVersionCode > info.versionCode;
            if (outdate) {
                StatisticBuilder.getInstance().newEvent().setDescription("")
                        .setEventId(19000)
                        .setParams(buildPkgJson(packageName)).send(context);
            } else {
                StatisticBuilder.getInstance().newEvent().setDescription("")
                        .setEventId(11000)
                        .setParams(buildPkgJson(packageName)).send(context);
            }
        }
    }

    public void reportEvent10000(String packageName) {
        StatisticBuilder.getInstance().newEvent().setDescription("")
                .setEventId(10000)
                .setParams(buildPkgJson(packageName)).send(context);
    }

    public void reportEvent12000(String packageName) {
        StatisticBuilder.getInstance().newEvent().setDescription("")
                .setEventId(12000)
                .setParams(buildPkgJson(packageName)).send(context);
    }

    public void reportEvent15000(String packageName) {
        StatisticBuilder.getInstance().newEvent().setDescription("")
                .setEventId(15000)
                .setParams(buildPkgJson(packageName)).send(context);
    }

    public void reportEvent17000(String packageName) {
        StatisticBuilder.getInstance().newEvent().setDescription("")
                .setEventId(17000)
                .setParams(buildPkgJson(packageName)).send(context);
    }

    // ========== 搜索 ==========

    public void reportSearchDownloadSuccess() {
        StatisticBuilder.getInstance().newEvent().setDescription("\u641c\u7d22\u4e2d\u6210\u529f\u4e0b\u8f7d\u4e00\u6b3e\u6e38\u620f")
                .setEventId(28000).setNoParams().send(context);
    }

    public void reportSearchInstallSuccess() {
        StatisticBuilder.getInstance().newEvent().setDescription("\u641c\u7d22\u4e2d\u6210\u529f\u5b89\u88c5\u4e00\u6b3e\u6e38\u620f")
                .setEventId(29000).setNoParams().send(context);
    }

    // ========== 加速页面 ==========

    public void reportBannerClick(int position) {
        // The position is sent as a plain decimal string, not as JSON; reportBigPlayersClick does
        // the same.
        StatisticBuilder.getInstance().newEvent().setDescription("\u52a0\u901f\u9875\u9762\u70b9\u51fbbanner")
                .setEventId(21000)
                .setParams(String.valueOf(position)).send(context);
    }

    public void reportBigPlayersClick(int position) {
        StatisticBuilder.getInstance().newEvent().setDescription("\u52a0\u901f\u9875\u9762item\u4e0b\u65b9bigplayers\u70b9\u51fb")
                .setEventId(22000)
                .setParams(String.valueOf(position)).send(context);
    }

    public void reportLaunchFromAccel(String packageName) {
        StatisticBuilder.getInstance().newEvent().setDescription("\u4ece\u52a0\u901f\u754c\u9762\u70b9\u51fb\u56fe\u6807\u542f\u52a8\u5e94\u7528")
                .setEventId(20000)
                .setParams(buildPkgJson(packageName)).send(context);
    }

    public void reportLaunchPause() {
        StatisticBuilder.getInstance().newEvent().setDescription("\u542f\u52a8\u4e00\u6b3e\u6e38\u620f\u7684\u6682\u505c")
                .setEventId(32000).setNoParams().send(context);
    }

    // ========== 下载/安装 ==========

    public void reportDownloadSuccess() {
        StatisticBuilder.getInstance().newEvent().setDescription("\u5206\u7c7b\u4e2d\u6210\u529f\u4e0b\u8f7d\u4e00\u6b3e\u6e38\u620f")
                .setEventId(30000).setNoParams().send(context);
    }

    public void reportInstallSuccess() {
        StatisticBuilder.getInstance().newEvent().setDescription("\u5206\u7c7b\u4e2d\u6210\u529f\u5b89\u88c5\u4e00\u6b3e\u6e38\u620f")
                .setEventId(31000).setNoParams().send(context);
    }

    public void reportUpdateSuccess() {
        StatisticBuilder.getInstance().newEvent().setDescription("\u66f4\u65b0\u4e00\u6b3e\u6e38\u620f")
                .setEventId(33000).setNoParams().send(context);
    }

    public void reportRankDownloadSuccess() {
        StatisticBuilder.getInstance().newEvent().setDescription("\u6392\u884c\u699c\u4e2d\u6210\u529f\u4e0b\u8f7d\u4e00\u6b3e\u6e38\u620f")
                .setEventId(26000).setNoParams().send(context);
    }

    public void reportRankInstallSuccess() {
        StatisticBuilder.getInstance().newEvent().setDescription("\u6392\u884c\u699c\u4e2d\u6210\u529f\u5b89\u88c5\u4e00\u6b3e\u6e38\u620f")
                .setEventId(27000).setNoParams().send(context);
    }

    // ========== 存储 ==========

    public void reportStorageSizes() {
        // Any failure is printed and no event is sent.
        try {
            JSONObject jsonObject = new JSONObject();
            // Each reading is divided by 1024 twice, so 3221225472 becomes 3072.
            jsonObject.put("dataSize", FileUtil2.getDataAvailableSpace() / 1024L / 1024L);
            jsonObject.put("sdSize", FileUtil2.getSdCardAvailableSpace() / 1024L / 1024L);
            // The sizes travel as extra info rather than as params.
            StatisticBuilder.getInstance().newEvent().setDescription("")
                    .setEventId(25000)
                    .setExtraInfo(jsonObject.toString()).send(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a string with pkg, a uid that is always 0 and the cached game name. If building
     * throws, it returns null, and that null is what setParams receives.
     */
    public final String buildPkgJson(String packageName) {
        try {
            return new JSONObject()
                    .put("pkg", packageName)
                    .put("uid", 0)
                    .put("name", GameInfoCache.Companion.getGameInfo(context, packageName).name)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
