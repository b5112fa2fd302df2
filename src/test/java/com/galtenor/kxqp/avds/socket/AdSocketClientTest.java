package com.galtenor.kxqp.avds.socket;

import android.app.Application;

import com.android.admodule.prefs.PreferenceHelper;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.network.AdFrequencyCallback;
import com.galtenor.kxqp.network.ApiSeverice;
import com.galtenor.kxqp.network.AppIdConfigCallback;
import com.galtenor.kxqp.network.AutoPubCountCallback;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import standin.AdEndpoints;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdSocketClientTest {

    /**
     * The ad configuration pulled from the server (app ids, show days, shake, the ad periods,
     * the client constants) is kept where the ad code reads it, and the ad socket answers a
     * session with the ad settings of its ad type and position, which the client parses; when the
     * socket server can't be reached, the last session's settings serve.
     */
    @Test
    public void configurationAndSocketGiveTheAdSettings() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        DataInfo.setApplicationContext(app);
        // ApiSeverManager's calls on its Retrofit service, their replies handed to its callbacks
        ApiSeverice api = new Retrofit.Builder().baseUrl("https://api.booster.example/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiSeverice.class);
        deliver(api.pullAdAppIdConfig(), new AppIdConfigCallback(app));
        deliver(api.pullAdFrequencyConfig(1L, 25), new AdFrequencyCallback(app));
        deliver(api.getAutoPubCnt(), new AutoPubCountCallback(app));
        assertEquals("gdt-app-1001", AdConfig.getAppId(app, 17));
        assertEquals(30, AdConfig.getAdTimeBean(app).getSplash().getTime());
        assertEquals(2, AdConfig.getAdShowDayBeanList(app, true).size());
        assertEquals(500, AdConfig.getShakeBeanMap(app).get(17).get(0).getHot());
        assertEquals(6000, AdAutoPubCntUtil.getAdPullOutTime(app));

        List<ParallelAdBean> sdkAds = new CopyOnWriteArrayList<>();
        AdSocketClient client = newClient(sdkAds);
        assertTrue(client.connect(app));
        for (int i = 0; i < 100 && (sdkAds.isEmpty() || !new AdConfigCache(app).checkHasSdkCacheConfig("insert", "main")); i++) {
            Thread.sleep(50);
        }
        client.destroy();
        assertEquals("insert", AdEndpoints.sessions.get(AdEndpoints.sessions.size() - 1).get("ad_ty").getAsString());
        assertEquals(1, sdkAds.size());
        assertEquals(17, sdkAds.get(0).getAdPlat());
        assertEquals("gdt-insert-main", sdkAds.get(0).getAdId());
        assertEquals(350, sdkAds.get(0).getPrice());
        assertEquals("insert_main_a", client.getAd_tag());
        assertEquals("v2", client.ty);

        // the configured socket server can't be reached: the last session's settings are used
        PreferenceHelper.putString(app, "ad_client_config", "ad_client_config",
                "{\"strConf\":{\"tcp_server_v2\":\"" + System.getProperty("standin.addr") + ":1\"}}");
        List<ParallelAdBean> cached = new CopyOnWriteArrayList<>();
        AdSocketClient offline = newClient(cached);
        assertTrue(offline.connect(app));
        assertTrue(offline.isUseCacheConfig());
        assertEquals(1, cached.size());
        assertEquals("gdt-insert-main", cached.get(0).getAdId());
        offline.destroy();
    }

    /**
     * A socket server that closes the connection, before its "ok" or after it, ends the
     * client's read: the client reports the disconnect instead of reading on.
     */
    @Test
    public void serverClosingTheConnectionIsReported() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        DataInfo.setApplicationContext(app);
        for (String reply : new String[]{"", "ok"}) {
            try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(System.getProperty("standin.addr")))) {
                new Thread(() -> {
                    try (Socket socket = server.accept()) {
                        socket.getOutputStream().write(reply.getBytes(StandardCharsets.US_ASCII));
                    } catch (IOException ignored) {
                    }
                }).start();
                PreferenceHelper.putString(app, "ad_client_config", "ad_client_config", "{\"strConf\":{\"tcp_server_v2\":\""
                        + System.getProperty("standin.addr") + ":" + server.getLocalPort() + "\"}}");
                List<String> disconnects = new CopyOnWriteArrayList<>();
                AdSocketClient client = newClient(new CopyOnWriteArrayList<>(), disconnects);
                assertTrue(client.connect(app));
                try {
                    for (int i = 0; i < 40 && disconnects.isEmpty(); i++) {
                        Thread.sleep(50);
                    }
                    assertEquals(reply, 1, disconnects.size());
                } finally {
                    client.destroy();
                }
            }
        }
    }

    private static AdSocketClient newClient(List<ParallelAdBean> sdkAds) {
        return newClient(sdkAds, new CopyOnWriteArrayList<>());
    }

    private static AdSocketClient newClient(List<ParallelAdBean> sdkAds, List<String> disconnects) {
        AdSocketClient client = new AdSocketClient();
        client.setAd_type("insert");
        client.setAd_position(ClientParams.getAdPosition(1));
        client.setOnSocketClientListener(new AdSocketClient.OnSocketClientListener() {
            public void onConnectServerSuccess() {
            }

            public void onGetSessionId() {
            }

            public void onDisconnect() {
                disconnects.add("disconnect");
            }

            public void onAdApiDone(List<ParallelAdBean> beans) {
            }

            public void onAdSdkDone(List<ParallelAdBean> beans) {
                sdkAds.addAll(beans);
            }

            public void onTimeOut() {
            }
        });
        return client;
    }

    private static <T> void deliver(Call<T> call, retrofit2.Callback<T> callback) throws Exception {
        callback.onResponse(call, call.execute());
    }
}
