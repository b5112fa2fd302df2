/*
 * Posts package names and version codes to the CPU-info check endpoint, and writes the value
 * returned for each package into its cached GameInfo's gms field. Callers fill the request with
 * buildRequest or setPkgInfos, then call runCheck. A static running flag allows one check at a
 * time across all instances. When the response is empty or cannot be decoded, the task registers
 * itself with NetworkListener, and runCheck runs again on an IO thread at the next
 * network-available event.
 */
package app.update;

import android.content.Context;
import android.net.Network;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.ui.data.model.GameInfo;

import app.util.NetworkUtils;
import app.util.ServerUrls;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

import app.download5.GameInfoCache;
import app.repository.GameRepository;
import codec.FingerprintProvider;
import log.Logger;

public class CheckGameInfoTask extends GameRepository.ExtraParams implements NetworkListener.NetworkCallbackListener {
    /**
     * Static, so every instance shares it. It is read and written only under the class lock.
     */
    public static boolean running;
    public String tag = "CheckGameInfo";
    public Context context;
    public JSONArray pkgInfos;

    /**
     * Keeps the application context when there is one, because the task may stay registered in
     * NetworkListener's static map long after the caller's context is gone.
     */
    public CheckGameInfoTask(Context context) {
        if (context.getApplicationContext() != null) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
    }

    @Override
    public void onLost2(Network network) {

    }

    /**
     * NetworkListener calls this while holding its map lock and iterating. runCheck may call
     * addCallback again, so running it on an IO thread makes that call wait for the lock instead
     * of changing the map during the iteration.
     */
    @Override
    public void onAvailable2(Network network) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                runCheck();
            }
        });
    }

    /**
     * The tag is the map key in NetworkListener. All instances share one slot, so a newer waiting
     * instance replaces an older one.
     */
    @Override
    public String getKey() {
        return tag;
    }

    public void runCheck() {
        // With no request body there is nothing to send. The method logs and returns before it
        // takes the running flag.
        if (pkgInfos == null) {
            Logger.fatal(context.getPackageName(), "CheckGameInfo\tplease sure to use setPkgInfos!!");
            return;
        }
        // The check and the set happen under one lock, so a second call made while a check is in
        // flight returns at once instead of posting twice.
        synchronized (CheckGameInfoTask.class) {
            if (running) {
                return;
            }
            running = true;
        }
        String checkcpuinfo = NetworkUtils.postAuto(ServerUrls.checkCpuInfoUrl, pkgInfos.toString());
        String decodeResult = null;
        if (!TextUtils.isEmpty(checkcpuinfo)) {
            decodeResult = FingerprintProvider.decode(checkcpuinfo, "", "utf-8");
        }
        Logger.d("CheckGameInfo", "getCheckcpuinfo result: " + checkcpuinfo + "-----decodeResult:" + decodeResult);
        // An empty response and a failed decode are treated alike: the task waits for the next
        // network-available event to retry.
        if (TextUtils.isEmpty(decodeResult)) {
            NetworkListener.addCallback(this);
        } else {
            try {
                JSONObject jo = new JSONObject(decodeResult);
                JSONArray ja = jo.optJSONArray("");
                if (ja != null) {
                    // Entries whose value is missing get -1 from optInt and are skipped. For
                    // example, an entry for package p with value 1 sets p's cached gms to 1 and
                    // saves it through update.
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject ii = ja.optJSONObject(i);
                        String pkgname = ii.optString("pkg");
                        int gms = ii.optInt("", -1);
                        if (gms == -1) {
                            continue;
                        }
                        Logger.d("CheckGameInfo", "" + pkgname + "" + gms);
                        GameInfo gameInfo = GameInfoCache.Companion.getGameInfo(context, pkgname);
                        gameInfo.gms = gms;
                        gameInfo.update(context);
                    }
                } else {
                    Logger.d("CheckGameInfo", "");
                }
            } catch (Exception e) {
                Logger.d("CheckGameInfo", "");
                e.printStackTrace();
            }
        }
        // Cleared after both the retry registration and the parse paths, so a later onAvailable
        // can start a new check.
        synchronized (CheckGameInfoTask.class) {
            running = false;
        }
    }

    public CheckGameInfoTask setPkgInfos(JSONArray pkgInfos) {
        this.pkgInfos = pkgInfos;
        return this;
    }

    /**
     * Each entry carries the package name, its version code and a fixed productId of 2. An item
     * that fails to build is printed and left out. The result replaces any earlier pkgInfos, and
     * this is returned for chaining.
     */
    public CheckGameInfoTask buildRequest(Collection<GameInfo> infos) {
        JSONArray pkgInfos = new JSONArray();
        for (GameInfo app : infos) {
            JSONObject item = new JSONObject();
            try {
                item.put("pkgname", app.packageName);
                item.put("", app.versionCode);
                item.put("productId", 2);
                pkgInfos.put(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setPkgInfos(pkgInfos);
        return this;
    }

}
