/*
 * Sets up the statistics SDK at startup: it settles a stored client id first, then configures the
 * SDK with product data, upload endpoints, common extras and a default control map. The client id
 * lives in two places, a shared preference and a file handled by GameUtilBuild, and initClientId
 * keeps them in step, creating a new id only when both are empty. initStatics must run before any
 * event is built, since it supplies the manager class name and the basic info the SDK uses.
 */
package com.galtenor.kxqp.statistics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.util.info.PhoneInfo;
import com.galtenor.staticslio.StatisticsManager;
import com.galtenor.staticslio.use.StaticSdk;
import com.galtenor.staticslio.use.StatisticsBuilder;

import java.util.Random;

public class StaticLoader {
    private static final String TAG = "StaticLoader";

    /**
     * Runs initClientId first so the stored client id is settled before the SDK is configured and
     * the cqid extra is attached below.
     */
    public static void initStatics(Context context) {
        initClientId(context);
        StatisticsBuilder.init("com.galtenor.staticslio.StatisticsManager");
        Intent intent = new Intent();
        // Starts SmtServService by its explicit class name within this app's own package.
        intent.setClassName(context, SmtServService.class.getName());
        context.startService(intent);
        int active = 0;
        String packageName = context.getPackageName();
        // The provider authority is the app package plus the STATICS_AUTHORITY suffix, so for
        // package p it is p.staticslioprovider.
        String authors = packageName + StaticsInfo.STATICS_AUTHORITY;
        // On API 11 and above the preferences open in multi-process mode, so values written by
        // another process are reloaded; older releases fall back to private mode.
        SharedPreferences sp = context.getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // active is 1 when the gameCenterFirstStart flag is true or absent, and 0 only when it was
        // stored as false; this method reads the flag but never writes it.
        active = sp.getBoolean("gameCenterFirstStart", true) ? 1 : 0;
        StatisticsManager manager = StaticSdk.getInstance(context)
                .initBasicInfo(StaticsInfo.productID,
                        packageName,
                        authors, StaticsInfo.channel,
                        active, StaticsInfo.isPay, false);
        StatisticsManager.setBehaveNewUrl("https://statis.stats-host.example/behavecount");
        StatisticsManager.setBasicDataUrl("https://statis.stats-host.example/userdata");
        manager.putExtra_common_info("uqid", GameUtilBuild.getUqId(context));
        manager.putExtra_common_info("cqid", GameUtilBuild.getCliendId(context));
        manager.putExtra_common_info("imei", "");

        // The default control map is a ctrl_info array whose entries share the same appid, behav,
        // valid_time and upload_cycle and differ only in stat_id.
        String ctrl = "{\"ctrl_info\":[{\"stat_id\":\"7000\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"6100\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"4001\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"3001\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"4002\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"5100\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"8000\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"7000\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"4000\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"3000\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"6000\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"}]}";
        manager.setDefaultCtrlMap(ctrl);
    }

    /**
     * Picks one client id, with shared preferences taking precedence over the file. If prefs are
     * empty and the file has a value, the file value is copied into prefs. If prefs have a value
     * and the file is empty, the prefs value is written to the file. If both are set, both are
     * left alone even if they differ. If both are empty, a new id is generated.
     */
    private static void initClientId(Context context) {
        String cqid = context.getSharedPreferences("hello", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getString("statistics_cqid", "");
        String file_calid = GameUtilBuild.getIntance().getInfoFromFile(context, "cqid");

        if (TextUtils.isEmpty(cqid)) {
            if (!TextUtils.isEmpty(file_calid))
                context.getSharedPreferences("hello", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                    .edit().putString("statistics_cqid", file_calid).commit();
            cqid = file_calid;
        }

        // A new id is built only when no id was stored and the Android id has at least six
        // characters; otherwise nothing is written and the id stays empty until a later run.
        if (TextUtils.isEmpty(cqid)) {
            String androidId = PhoneInfo.getAndroidId(context);
            if (androidId != null && androidId.length() > 5) {
                StringBuilder cqid_sb = new StringBuilder();

                // Example: Android id a1b2c3d4e5f6 gives prefix a1b and suffix 5f6, and a clock
                // ending in 1234 adds 1234, so the id starts a1b5f61234; ten random characters
                // then make it twenty long. The six-character minimum keeps the prefix and suffix
                // from overlapping.
                String id_pre = androidId.substring(0, 3);
                String id_endstr = androidId.substring(androidId.length() - 3, androidId.length());
                String timestamp = String.valueOf(System.currentTimeMillis());
                String time_endstr = timestamp.substring(timestamp.length() - 4, timestamp.length());

                cqid_sb.append(id_pre).append(id_endstr).append(time_endstr);
                // ten random characters from [0-9a-z]
                Random ran = new Random();
                for (int i = 0; i < 10; i++) {
                    int index = ran.nextInt(36);
                    // Indices 10 to 35 map to the letters a to z, so 12 gives c; indices 0 to 9
                    // are appended as their decimal digit.
                    if (index > 9) {
                        char abc = (char)(index - 10 + 97);
                        cqid_sb.append(abc);
                    } else {
                        cqid_sb.append(index);
                    }
                }

                // The new id is written to both stores, so either one can restore it on a later
                // run.
                context.getSharedPreferences("hello", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                        .edit().putString("statistics_cqid", cqid_sb.toString()).commit();
                GameUtilBuild.getIntance().saveInfoToFile(context, "cqid", cqid_sb.toString());
            }
        } else if (TextUtils.isEmpty(file_calid)) {
            GameUtilBuild.getIntance().saveInfoToFile(context, "cqid", cqid);
        }
    }
}
