package app.util;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

import app.download3.DownBean;
import download.DownloadManager2;

public class DownloadPoolHelper {

    /** The packages of the game downloads that the manager holds (running or paused). */
    public static Set<String> getDownloadedValues(DownloadManager2 manager) {
        Set<String> packages = new HashSet<>();
        for (DownBean bean : manager.getTasks().values()) {
            try {
                String pkg = new JSONObject(bean.downInfo.extra).optString("pkg");
                if (TextUtils.equals("game", bean.downInfo.type) && !TextUtils.isEmpty(pkg)) {
                    packages.add(pkg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return packages;
    }
}
