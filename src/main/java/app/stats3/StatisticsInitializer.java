/*
 * Prepares the statistics stack: a persistent client id (cqid), the statistics service, and a
 * StatisticsManager set up with server URLs and common info. ensureCqid keeps the cqid consistent
 * between a multi-process SharedPreferences file and a value saved through GameUtilBuild, and
 * generates one when neither store has it. initStatistics calls ensureCqid first, then names the
 * implementation class, starts SmtServService and builds the configured manager.
 */
package app.stats3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.staticslio.StatisticsManager;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.support.oaid.OaidUtil;
import com.galtenor.staticslio.use.StatisticsBuilder;

import app.info.DeviceInfo;

import app.stats4.StatisticBuilder;
import app.stats4.StatisticsHelper;

import app.util.ServerUrls;

import java.util.Random;

/**
 * 统计模块初始化器
 * <p>
 * 封装 CQID 管理、SmtServService 启动及统计管理器参数设置。
 */
public class StatisticsInitializer {

    /**
     * 确保 CQID（Client ID）存在并写入本地
     */
    public static void ensureCqid(Context context) {
        // The prefs copy is primary. The file copy fills it when it is empty, and whichever copy
        // exists is mirrored to the other store.
        SharedPreferences sp = context.getSharedPreferences("hello", Context.MODE_MULTI_PROCESS);
        String sharedCqid = sp.getString("statistics_cqid", "");
        String cqidLocal = GameUtilBuild.getIntance().getInfoFromFile(context, "cqid");
        if (TextUtils.isEmpty(sharedCqid)) {
            if (!TextUtils.isEmpty(cqidLocal)) {
                sp.edit().putString("statistics_cqid", cqidLocal).commit();
            }
            // When both copies are empty, sharedCqid stays empty and the generation branch below
            // runs.
            sharedCqid = cqidLocal;
        }

        if (TextUtils.isEmpty(sharedCqid)) {
            String androidId = DeviceInfo.getDeviceId(context);
            // A null device id, or one of 5 characters or fewer, leaves no cqid stored at all, so
            // the next call tries again.
            if (androidId != null && androidId.length() > 5) {
                StringBuilder cqidB = new StringBuilder();
                String head = androidId.substring(0, 3); // 前三位
                String tail = androidId.substring(androidId.length() - 3, androidId.length()); // 后三位
                String middle = String.valueOf(System.currentTimeMillis());
                String mid = middle.substring(middle.length() - 4, middle.length()); // 末尾4位
                // Example: id "a1b2c3d4e5" with millis ending in 1234 gives the prefix
                // "a1b4e51234", followed by 10 random characters, 20 in total.
                cqidB.append(head).append(tail).append(mid);
                Random random = new Random();
                for (int i = 0; i < 10; i++) {
                    // Values 0 to 9 are appended as digits, and 10 to 35 map to 'a' through 'z'.
                    int data = random.nextInt(36);
                    if (data > 9) {
                        char param = (char) ('a' + (data - 10));
                        cqidB.append(param);
                    } else {
                        cqidB.append(data);
                    }
                }
                String cqidString = cqidB.toString();
                // commit writes synchronously rather than queueing the way apply does.
                sp.edit().putString("statistics_cqid", cqidString).commit();
                GameUtilBuild.getIntance().saveInfoToFile(context, "cqid", cqidString);
            }
        } else {
            // The prefs held a value, so the file copy is written only when it is missing; an
            // existing file value is left as is even if it differs.
            if (TextUtils.isEmpty(cqidLocal)) {
                GameUtilBuild.getIntance().saveInfoToFile(context, "cqid", sharedCqid);
            }
        }
    }

    /**
     * 初始化统计模块
     */
    public static void initStatistics(Context context) {
        // 确保cqid有效
        ensureCqid(context);

        // Both builders are pointed at the same implementation class name before the manager is
        // created.
        StatisticBuilder.setStatisticsClass("com.android.staticslio.StatisticsManager");
        StatisticsBuilder.init("com.android.staticslio.StatisticsManager");
        Intent intent = new Intent();
        intent.setClassName(context, SmtServService.class.getName());
        // startService can throw, for instance IllegalStateException when a background start is
        // refused; the error is printed and setup continues.
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String pkgName = context.getPackageName();
        // 1 when the flag is absent or true, 0 once it has been stored as false.
        int firstStart = context.getSharedPreferences("extractInfo", Context.MODE_MULTI_PROCESS).
                getBoolean("gameCenterFirstStart", true) ? 1 : 0;
        // The provider authority is the package name followed by ".staticslioprovider".
        StatisticsManager statisticsManager = StatisticsHelper.
                getInstance(context).createManager(7000, pkgName, pkgName + ".staticslioprovider",
                        "200", firstStart, false, false);
        StatisticsManager.setBehaveNewUrl(ServerUrls.behaveCountUrl);
        StatisticsManager.setBasicDataUrl(ServerUrls.userDataUrl);
        StatisticsManager.setCtrlUrl(ServerUrls.ctrlUrl);
        StatisticsManager.setAdvCtrlInfoUrl(ServerUrls.multiAdCtrlUrl);
        statisticsManager.putExtra_common_info("uqid", GameUtilBuild.getUqId(context));
        statisticsManager.putExtra_common_info("cqid", GameUtilBuild.getCliendId(context));
        statisticsManager.putExtra_common_info("imei", "");
        String oaid = OaidUtil.getOaid(context);
        // oaid is added only when it is non-empty.
        if (!TextUtils.isEmpty(oaid)) {
            statisticsManager.putExtra_common_info("oaid", oaid);
        }
        // The control map is one literal JSON string, so changing any entry means editing this
        // text.
        statisticsManager.setDefaultCtrlMap("{\"ctrl_info\":[{\"stat_id\":\"7000\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"6100\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"4001\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"3001\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"4002\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"5100\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"8000\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"7000\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"4000\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"3000\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"6000\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"}]}");
    }
}
