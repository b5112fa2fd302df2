/*
 * Finishes downloads of type "jar". On completion it reads the jar id and version from the
 * download's JSON extra, saves the file as that jar's update through HackManager, and sets the
 * "haveJarToUpdate" preference when the loaded version is older. JarDownloadInfo builds that extra
 * from an UpdateInfo2 and parses it back from a plain DownInfo, so both sides rely on the keys
 * "id", "ver" and "force".
 */
package app.download2;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.qualavik.UpdateInfo2;
import app.download3.DownBean;
import app.download3.DownDecorator;
import app.download3.DownInfo;
import check.Module;
import com.galtenor.use.HackManager;
import download.DownloadManager2;
import log.Logger;

public class JarDecorator extends DownDecorator {

    public Context context;

    public JarDecorator(Context context) {
        super();
        this.context = context;
    }


    @Override
    public void onComplete(DownBean downBean) {
        super.onComplete(downBean);
        new StringBuilder().append("whenDownLoadCompleted: ").append(downBean);
        JarDownloadInfo jarDownloadInfo = new JarDownloadInfo(downBean.downInfo);
        HackManager.saveUpdate(context, HackManager.getStrogeInfo(),
                jarDownloadInfo.jarId, jarDownloadInfo.jarVersion, jarDownloadInfo.filePath);
        // Compares the version currently loaded with the one just saved, e.g. loaded 3 against
        // downloaded 4 sets the flag.
        int local = HackManager.getStrogeInfo().getVersion(context, jarDownloadInfo.jarId, HackManager.StrogeInfo.LOADED);
        if (local < jarDownloadInfo.jarVersion) {
            new StringBuilder().append("whenDownLoadCompleted: ").append(local).append("\t").append(jarDownloadInfo.jarVersion);
            // commit() writes the flag synchronously; this class only sets it to true and never
            // clears it.
            context.getSharedPreferences("platform", Context.MODE_PRIVATE).edit().putBoolean("haveJarToUpdate", true).commit();
        }
    }

    @Override
    public String getType() {
        return "jar";
    }

    @Override
    public void onError(DownloadManager2 manager, DownBean downBean) {
        super.onError(manager, downBean);
        Log.e("DownDecorate", "whenError: " + downBean);
    }

    public static class JarDownloadInfo extends DownInfo {

        public boolean forced;
        public String jarId;
        public int jarVersion;

        /**
         * Jar records use priority 2, unlike game records with 1.
         */
        public JarDownloadInfo() {
            type = "jar";
            priority = 2;
        }

        public JarDownloadInfo(Context context, UpdateInfo2 updateInfo2) {
            this();
            initialize(context, updateInfo2);
        }

        public void initialize(Context context, UpdateInfo2 updateInfo2) {

            JSONObject jsonObject = new JSONObject();
            try {
                // Removes a trailing "_jar" from the update type, e.g. "x_jar" becomes the id "x".
                jarId = updateInfo2.type.replaceAll("_jar$", "");
                // A non-numeric version or size throws NumberFormatException, which the
                // JSONException catch does not handle, so it reaches the caller.
                jarVersion = Integer.valueOf(updateInfo2.version);
                forced = updateInfo2.force;
                jsonObject.put("id", jarId);
                jsonObject.put("ver", jarVersion);
                jsonObject.put("force", forced);
                extra = jsonObject.toString();
                downloadUrl = updateInfo2.url;
                checkMethod = new Module().getCheckMethod();
                size = Long.valueOf(updateInfo2.size);
                checkData = updateInfo2.md5;
                // The target path is the jar's CURRENT storage slot; onComplete saves the update
                // from this path.
                filePath = HackManager.getStrogeInfo().getFilePath(context, jarId, HackManager.StrogeInfo.CURRENT);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * getBoolean, getString and getInt throw on missing keys. Since "force" is read first, a
         * record without it also leaves jarId null and jarVersion 0, and the error is only logged.
         */
        public JarDownloadInfo(DownInfo downInfo) {
            downInfo.copyTo(this);
            try {
                JSONObject jsonObject = new JSONObject(downInfo.extra);
                this.forced = jsonObject.getBoolean("force");
                this.jarId = jsonObject.getString("id");
                this.jarVersion = jsonObject.getInt("ver");

            } catch (JSONException e) {
                Logger.fatal("JarDownloadInfo", "extar error : " + e);
            }
        }
    }

}
