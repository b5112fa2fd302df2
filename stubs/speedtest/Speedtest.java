/*
 * Stand-in for the Cloudflare speed-test library (outside code that no registry serves). It tests
 * the addresses that the given URL's host resolves to: a connect to each on the URL's port, within the
 * time limit "tl" in ms, and gives them fastest first as the library's result list.
 */
package speedtest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class Speedtest {

    private Speedtest() {
    }

    public static String speedTest(String config) throws Exception {
        JSONObject json = new JSONObject(config);
        URL url = new URL(json.getString("url"));
        int limit = json.optInt("tl", 1000);
        List<JSONObject> results = new ArrayList<>();
        for (InetAddress address : InetAddress.getAllByName(url.getHost())) {
            long start = System.currentTimeMillis();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address, url.getPort() > 0 ? url.getPort() : url.getDefaultPort()), limit);
            } catch (Exception e) {
                continue;
            }
            long delay = System.currentTimeMillis() - start;
            if (delay <= limit) {
                results.add(new JSONObject().put("IP", new JSONObject().put("IP", address.getHostAddress()))
                        .put("Delay", delay).put("DownloadSpeed", 0).put("Sended", 1).put("Received", 1));
            }
        }
        results.sort((a, b) -> Long.compare(a.optLong("Delay"), b.optLong("Delay")));
        return new JSONArray(results).toString();
    }
}
