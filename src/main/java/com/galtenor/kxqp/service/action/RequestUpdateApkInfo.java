/*
 * Checks the installed games for updates when asked. request() starts SmtServService with the
 * package-prefixed ".act.update" action. onStartCommand then runs exce on the IO pool, stores the
 * pull time in the "gameUpdate" preferences and clears the static handing flag. exce loads the
 * type-1 games, gets their download info from the server, marks each one that has a newer version
 * and broadcasts their package names.
 */
package com.galtenor.kxqp.service.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.na.R;
import com.galtenor.compontent.action.ServiceAction;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.download.handle.GameDecorate;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.statistics.StaticsAction;
import com.galtenor.kxqp.support.GlobalGameInfoManager;
import com.galtenor.kxqp.thpool.ThreadPool;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.intercept.SubscribeInterceptor;
import com.galtenor.kxqp.ui.repository.MyGameRepository;
import com.galtenor.kxqp.util.AppInfoUtils;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.GameInfoUtil;
import com.galtenor.kxqp.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <p>功能描述：</p>
 * 检查游戏更新
 */
public class RequestUpdateApkInfo extends ServiceAction {
    private static final String TAG = "RequestUpdateApkInfo";

    /**
     * This class only clears the flag, after each run finishes.
     */
    public static boolean handing;
    public static final String ACT = ".act.update";
    Context context;
    private String packageName;

    public static void request(Context context) {
        Intent i = new Intent(context.getPackageName() + ACT);
        i.setClass(context, SmtServService.class);
        context.startService(i);
    }

    public void exce() {
        Log.d(TAG, "requstUpdate");

        ArrayList<GameInfo> builder = new MyGameRepository.Builder().setType(1).build(context);
        List<GameDecorate.Info> downInfos = new GameInfoUtil.QueryDownloadInfoBuild().setUpdateInfos(context, builder).buildToDownInfo(context);
        // A null list means the query failed, so a toast is shown and nothing is processed; the
        // pull time is still stored afterwards by onStartCommand.
        if (downInfos == null) {
            ToastUtil.showToast(context, R.string.prompt_net_error_empty);
            Log.i(TAG, "requstUpdate connection failed");
        }else{
            Iterator<GameDecorate.Info> iterator = downInfos.iterator();
            ArrayList<String> updateInfos = new ArrayList<>();
            Set<String> alreadySuccess = SubscribeInterceptor.getAlreadySuccess(context);
            while (iterator.hasNext()) {
                GameDecorate.Info info = iterator.next();
                // Entries flagged isMulti are skipped entirely, including the subscription cleanup
                // below.
                if (info.isMulti) {
                    continue;
                }
                GameInfo gameInfo = GlobalGameInfoManager.Companion.getGameInfo(context, info.getPackageName());
                // The saved subscription-success mark for a package is dropped whenever that
                // package appears in the results, whether or not it has a newer version.
                if (alreadySuccess.contains(gameInfo.packageName)) {
                    alreadySuccess.remove(gameInfo.packageName);
                    SubscribeInterceptor.setSubscribeSuccess(context, alreadySuccess);
                }
                // Example: server version 120 against installed 118 stores 120 as
                // updateVersionCode, saves it and adds the package to the broadcast list.
                if (info.getVer() > gameInfo.versionCode) {
                    gameInfo.updateVersionCode = info.getVer();
                    gameInfo.update(context);
                    updateInfos.add(info.getPackageName());

                    final String apkPath = GameInfoUtil.getApkCachePath(context, gameInfo.packageName);
                    File tempFile = new File(apkPath);
                    // With a target of 120, a cached apk of version 119 is deleted, while a cached
                    // 120 is kept for reuse.
                    if (tempFile.exists() && AppInfoUtils.getApplicationByPath(context, apkPath).versionCode != gameInfo.updateVersionCode) {
                        FileUtil.deleteFile(apkPath);
                    }

                    StaticsAction.getInstance(context).HAVE_NEED_UPDATE_GAME(gameInfo.packageName);
                }
            }

            // The update broadcast is sent only when at least one game has a newer version.
            if (!updateInfos.isEmpty()) {
                GameDecorate.sendAppUpdate(context, updateInfos);
            }

        }
    }

    @Override
    public void onCreate(Context context) {
        this.context = context;
        packageName = context.getPackageName();
    }

    @Override
    public boolean onStartCommand(Intent intent, String action, int flags) {
        boolean action1;
        if (TextUtils.equals(action, packageName + ACT)) {
            action1 = true;
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    // The time is recorded after exce returns, so it marks the end of the pull
                    // rather than its start.
                    exce();
                    resetLastPullTime(context, System.currentTimeMillis());
                    handing = false;
                }
            });
        } else {
            action1 = false;
        }
        return action1;
    }

    @Override
    public void onStartCommandInit() {

    }

    /**
     * Stores the time in milliseconds under "lastRequestTime" in the "gameUpdate" preferences.
     */
    public static void resetLastPullTime(Context context, long time) {
        SpUtils.getInstance(context, "gameUpdate").putLong("lastRequestTime", time);
    }

    @Override
    public void onDestroy() {

    }
}
