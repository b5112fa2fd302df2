/*
 * Sends the events of "zip" downloads out on three LiveDataBus channels: progress as a whole
 * percent, the finished bean, and the failed bean, each after the base DownDecorator has handled
 * the event. The nested HanzifyDownInfo describes such a task. Its constructor fixes the type so
 * this decorator's getType matches it, and fillDownInfo copies the url, size, checksum and version
 * from a HanzifyBean, packs version and pkg into the extra JSON, and creates the folder of the
 * target path.
 */
package app.download2;

import android.content.Context;
import android.util.Log;

import com.galtenor.user.account.data.HanzifyBean;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import app.qualavik.LiveDataBus;
import app.download3.DownBean;
import app.download3.DownDecorator;
import app.download3.DownInfo;
import download.DownloadManager2;
import check.Module;

/**
 * Forwards download events of "zip" tasks as the hanzify download events of LiveDataBus.
 */
public class HanzifyDecorate extends DownDecorator {

    public Context context;

    public HanzifyDecorate(Context context) {
        this.context = context;
    }

    @Override
    public void onProgress(DownBean bean, long currentSize) {
        super.onProgress(bean, currentSize);
        // Multiplication comes first to keep integer precision, and the size must be nonzero.
        // Example: 512 of 2048 gives 51200 / 2048 = 25.
        int progress = (int) (currentSize * 100 / bean.downInfo.size);
        LiveDataBus.get().with("EVENT_HANZIFY_DOWNLOAD").post(progress);
    }

    @Override
    public void onComplete(DownBean bean) {
        super.onComplete(bean);
        new StringBuilder().append("whenDownLoadCompleted: ").append(bean);
        LiveDataBus.get().with("EVENT_HANZIFY_DOWNLOAD_FINISHED").post(bean);
    }

    @Override
    public String getType() {
        // Must equal the type set in HanzifyDownInfo for this decorator to match those tasks.
        return "zip";
    }

    @Override
    public void onError(DownloadManager2 manager, DownBean bean) {
        super.onError(manager, bean);
        Log.e("DownDecorate", "whenError: " + bean);
        LiveDataBus.get().with("EVENT_HANZIFY_DOWNLOAD_ERROR").post(bean);
    }

    public static class HanzifyDownInfo extends DownInfo {

        public long version;
        public String pkg;

        public HanzifyDownInfo() {
            // The same "zip" that getType returns.
            type = "zip";
            priority = 2;
        }

        public void fillDownInfo(Context context, String pkg, HanzifyBean bean, String filePath) {
            version = bean.getVersionCode();
            JSONObject jsonObj = new JSONObject();
            try {
                this.pkg = pkg;
                jsonObj.put("ver", version);
                jsonObj.put("pkg", pkg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Assigned even when a put failed, in which case the JSON holds only the keys written
            // before the failure.
            extra = jsonObj.toString();

            downloadUrl = bean.getUrl();
            checkMethod = new Module().getCheckMethod();
            size = bean.getSize();
            checkData = bean.getMd5();
            this.filePath = filePath;
            // Creates any missing parent folders so the download can write its file at filePath.
            new File(this.filePath).getParentFile().mkdirs();
        }
    }
}
