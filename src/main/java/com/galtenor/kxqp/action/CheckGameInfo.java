/*
 * Sends a JSON list of package names and version codes to a remote endpoint, decrypts the reply
 * and copies each reported gms value into the shared GameInfo record, saving it. setPkgInfos must
 * be called before exec, which otherwise logs and returns. A static flag guarded by the class lock
 * lets only one request run at a time across all instances. When the reply is empty or cannot be
 * decrypted, the instance registers with NetWorkListener. Its onAvailable then re-runs exec on the
 * IO pool the next time a network appears.
 */
package com.galtenor.kxqp.action;

import android.content.Context;
import android.net.Network;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.support.GlobalGameInfoManager;
import com.galtenor.kxqp.thpool.ThreadPool;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.repository.RankingRepository;
import com.galtenor.kxqp.util.NetUtils;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckGameInfo extends RankingRepository.Builder implements NetWorkListener.Changed {
    Context mContext;
    /**
     * Used as the key in NetWorkListener's handler map, so every instance shares one slot and a
     * later registration replaces an earlier one.
     */
    private String id = "CheckGameInfo";
    private static final String TAG = "CheckGameInfo";
    JSONArray pkgInfos;

    public static final String key_need = "checkGame";
    public static final String SP_NAME = "checkGame";

    @Override
    public String id() {
        return id;
    }

    /**
     * Keeps the application context when there is one, because the instance can sit in
     * NetWorkListener's static map after the caller is gone.
     */
    public CheckGameInfo(Context context) {
        if (context.getApplicationContext() != null) {
            mContext = context.getApplicationContext();
        } else {
            mContext = context;
        }
    }

    @Override
    public void onAvailable(Network network) {
        // exec waits for the POST reply on the calling thread, so it is moved off the connectivity
        // callback thread.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                exec();
            }
        });
    }

    @Override
    public void onLost(Network network) {

    }

    public CheckGameInfo setPkgInfos(JSONArray pkgInfos) {
        this.pkgInfos = pkgInfos;
        return this;
    }

    /**
     * Each game becomes {"pkgname", "vc", "productId": 2}; a game whose put throws is logged and
     * left out, while the rest are still sent.
     */
    public CheckGameInfo setPkgInfos(Collection<GameInfo> pkgInfos) {
        JSONArray jsonArray = new JSONArray();
        for (GameInfo info : pkgInfos) {
            JSONObject object1 = new JSONObject();
            try {
                object1.put("pkgname", info.packageName);
                object1.put("vc", info.versionCode);
                object1.put("productId", 2);
                jsonArray.put(object1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setPkgInfos(jsonArray);
        return this;
    }

    /**
     * Static, so the single-request rule spans every instance, not just this one.
     */
    private static boolean requesting = false;

    public void exec() {
        if (pkgInfos == null) {
            LogUtil.fatal(mContext.getPackageName(), TAG + "\tplease sure to use setPkgInfos!!");
            return;
        }
        // Check and set happen under one lock so two threads cannot both see false and send at
        // once.
        synchronized (CheckGameInfo.class) {
            if (requesting) {
                Log.d(TAG, "exec: requesting");
                return;
            }
            requesting = true;
        }

        String url = "https://sdk.service.example/checkcpuinfo.php";
        String value = NetUtils.post(url, pkgInfos.toString());
        String decodeResult = null;
        // A null or empty reply skips decryption, leaving decodeResult null, which takes the retry
        // branch below.
        if (!TextUtils.isEmpty(value)) {
            decodeResult = PayUtil.decrypt(value, "YOUR_DECRYPT_KEY", "utf-8");
        }
        LogUtil.d(TAG, "getCheckcpuinfo result: " + value + "-----decodeResult:" + decodeResult);
        if (TextUtils.isEmpty(decodeResult)) {
            // Retries once on the next network availability; NetWorkListener removes the handler
            // after calling it.
            NetWorkListener.addHandle(this);
        } else {
            try {
                // Expected shape is {"pkgs":[{"pkg":..., "gms":...}]}; entries with no gms read as
                // -1 and leave their GameInfo unchanged.
                JSONArray array = new JSONObject(decodeResult).optJSONArray("pkgs");
                if (array != null) {
                    for (int i = 0, length = array.length(); i < length; i++) {
                        JSONObject data = array.optJSONObject(i);
                        String pkgName2 = data.optString("pkg");
                        int gms = data.optInt("gms", -1);
                        if (gms != -1) {
                            LogUtil.d(TAG, "nbox_gms" + pkgName2 + " gms:" + gms);
                            GameInfo info = GlobalGameInfoManager.Companion.getGameInfo(mContext, pkgName2);
                            info.gms = gms;
                            info.update(mContext);
                        }
                    }
                } else {
                    LogUtil.d(TAG, "nbox_gms empty");
                }
            } catch (Exception e) {
                LogUtil.d(TAG, "nbox_gms exception");
                e.printStackTrace();
            }
        }

        // Cleared at the end so a later exec, including the network retry, can send again.
        synchronized (CheckGameInfo.class) {
            requesting = false;
        }
    }

}
