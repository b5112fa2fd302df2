/*
 * Stand-in for the VPN core's service (outside code: the tunnel and the proxy engine can't be had
 * here). It takes the app's requests (CONFIG_URL_KEY, pkg, add, mock), keeps which games go
 * through it, and reports them connected as the core does, with the broadcast
 * "<package>.act.vpn.connected.info" whose "info" is {"pkg": connected-since-ms, ...}. As the core
 * does, it hands each request to the app's ProxyAppManager, which fills the profile and the core's
 * selection (AccelerationManager's proxyApps and mockApps); a request whose config doesn't parse
 * connects nothing. No traffic is carried.
 */
package com.github.shadowsocks.bg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONObject;

import proxy.AccelerationManager;
import proxy.ProxyAppManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class VpnService extends Service {

    /** The games that go through the core now, with the time each connected. */
    public static final Map<String, Long> connected = new LinkedHashMap<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String pkg = intent == null ? null : intent.getStringExtra("pkg");
        if (pkg != null && !pkg.isEmpty()) {
            boolean add = intent.getBooleanExtra("add", true);
            if (add) {
                AccelerationManager.INSTANCE.setCurrentPkg(pkg);
            }
            boolean applied;
            try {
                applied = ProxyAppManager.INSTANCE.handlePackageAction(this, intent);
            } catch (Exception e) {
                applied = false;
            }
            if (add && applied) {
                connected.put(pkg, System.currentTimeMillis());
            } else if (!add) {
                connected.remove(pkg);
            }
            AccelerationManager.INSTANCE.getCurrentApps().retainAll(connected.keySet());
            AccelerationManager.INSTANCE.getCurrentApps().addAll(connected.keySet());
        }
        sendBroadcast(new Intent(getPackageName() + ".act.vpn.connected.info")
                .setPackage(getPackageName()).putExtra("info", new JSONObject(connected).toString()));
        if (connected.isEmpty()) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        connected.clear();
        AccelerationManager.INSTANCE.getCurrentApps().clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
