/*
 * Sends games' package names and version codes to a server and saves the per-package gms value it
 * returns into each cached GameInfo. Callers must set the request body with setPkgInfos or
 * setGameInfos before requestCheck, which otherwise logs and returns. A static flag lets only one
 * request run at a time across all instances. When the decrypted reply is empty, the checker
 * registers itself with NetworkListener, and onAvailable2 reruns requestCheck on a background
 * thread once a network is available.
 */
package com.galtenor.kxqp.action;

import android.content.Context;
import android.net.Network;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.executor.BackgroundExecutor;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.pay.crypto.CryptoUtil;
import com.galtenor.kxqp.support.GameInfoCache;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.repository.RankingRepository;
import com.galtenor.kxqp.util.NetUtils;
import com.galtenor.kxqp.util.ServerUrls;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameInfoChecker extends RankingRepository.RequestParams implements NetworkListener.NetworkTask {
    private String logTag = "CheckGameInfo";
    /**
     * Shared by all instances and guarded by the class lock; a call that finds it true returns at
     * once and is not queued.
     */
    private static boolean requesting;
    Context context;

    JSONArray pkgInfos;

    public GameInfoChecker(Context context) {
        // Keeps the application context, since the checker may outlive the caller while registered
        // for a retry.
        if (context.getApplicationContext() != null) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
    }

    @Override
    public String getKey() {
        return logTag;
    }

    @Override
    public void onAvailable2(Network network) {
        // requestCheck blocks on a network post, so the retry runs on BackgroundExecutor.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                requestCheck();
            }
        });
    }

    @Override
    public void onLost2(Network network) {

    }

    public GameInfoChecker setPkgInfos(JSONArray pkgInfos) {
        this.pkgInfos = pkgInfos;
        return this;
    }

    public GameInfoChecker setGameInfos(Collection<GameInfo> list) {
        JSONArray jsonArray = new JSONArray();
        // Each game becomes {"pkgname", "vc", "productId": 2}; an entry that throws is skipped, so
        // the array can be shorter than the list.
        for (GameInfo gameInfo : list) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pkgname", gameInfo.packageName);
                jsonObject.put("vc", gameInfo.versionCode);
                jsonObject.put("productId", 2);
                jsonArray.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return setPkgInfos(jsonArray);
    }


    //上报游戏版本信息，并用返回的 gms 值更新本地游戏信息；请求失败时等网络可用后重试
    public void requestCheck() {
        if (pkgInfos == null) {
            LogUtil2.fatal(context.getPackageName(), logTag + "\tplease sure to use setPkgInfos!!");
            return;
        }
        synchronized (GameInfoChecker.class) {
            if (requesting) {
                android.util.Log.d(logTag, "exec: requesting");
                return;
            }
            requesting = true;
        }
        String url = ServerUrls.checkCpuInfoUrl;
        String result = NetUtils.post(url, pkgInfos.toString());
        String decodeResult = null;
        if (!TextUtils.isEmpty(result)) {
            decodeResult = CryptoUtil.decrypt(result, "YOUR_DECRYPT_KEY", "utf-8");
        }
        LogUtil2.d(logTag, "getCheckcpuinfo result: " + result + "-----decodeResult:" + decodeResult);

        // An empty reply or failed decryption both register this checker to retry when a network
        // becomes available.
        if (TextUtils.isEmpty(decodeResult)) {
            NetworkListener.register(this);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(decodeResult);
                JSONArray result_pkgs = jsonObject.optJSONArray("pkgs");
                if (result_pkgs != null) {
                    for (int i = 0; i < result_pkgs.length(); i++) {
                        final JSONObject object = result_pkgs.optJSONObject(i);
                        final String pkg = object.optString("pkg");
                        // -1 marks a missing gms: for {"pkg":"a","gms":1} game a gets gms 1 and is
                        // saved, while an entry without gms leaves its game unchanged.
                        final int gms = object.optInt("gms", -1);
                        if (gms != -1) {
                            LogUtil2.d(logTag, "nbox_gms" + pkg + " gms:" + gms);
                            GameInfo gameInfo = GameInfoCache.Companion.getGameInfo(context, pkg);
                            gameInfo.gms = gms;
                            gameInfo.update(context);
                        }
                    }
                } else {
                    LogUtil2.d(logTag, "nbox_gms empty");
                }
            } catch (Exception e) {
                LogUtil2.d(logTag, "nbox_gms exception");
                e.printStackTrace();
            }
        }
        // Cleared after both branches so a later call, including the network retry, can run.
        synchronized (GameInfoChecker.class) {
            requesting = false;
        }
    }



}
